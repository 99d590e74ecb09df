// Stand-in of the GUI library's server properties (working replacement).
package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

public enum ServerProperties implements Property {

    TSA_SERVER_ADDRESS, TSA_ACCOUNT, TSA_PASSWORD, TSA_POLICY, TSA_ALTERNATIVE_SERVER_ADDRESS, TSA_ALTERNATIVE_ACCOUNT,
    TSA_ALTERNATIVE_PASSWORD, REMOTE_SIGNATURE_SERVER_1, REMOTE_SIGNATURE_SERVER_2, REMOTE_SIGNATURE_USERLIST,
    REMOTE_SIGNATURE_DOMAIN, USE_DSD, DSD_SERVER_1, DSD_SERVER_2, DSD_USER, DSD_PSW;

    /**
     * The key is the constant's name in lower case, dotted, under "server.".
     */
    @Override
    public String getValue() {
        return "server." + name().toLowerCase().replace('_', '.');
    }
}
