// Stand-in of the GUI library's network properties (working replacement).
package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

public enum NetworkProperties implements Property {

    PROXY_GENERIC_MODE, PROXY_GENERIC_HOST, PROXY_GENERIC_PORT, PROXY_GENERIC_TYPE, PROXY_GENERIC_USER, PROXY_GENERIC_PSW,
    PROXY_LDAP_MODE, PROXY_LDAP_HOST, PROXY_LDAP_PORT, PROXY_LDAP_TYPE, PROXY_LDAP_USER, PROXY_LDAP_PSW, CRL_PROXY_HOST, CRL_PROXY_PORT;

    /**
     * The key is the constant's name in lower case, dotted, under "network.".
     */
    @Override
    public String getValue() {
        return "network." + name().toLowerCase().replace('_', '.');
    }
}
