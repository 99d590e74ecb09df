// Stand-in of the GUI library's app properties (working replacement).
package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

public enum AppProperties implements Property {

    CRL_FOLDER, WORK_FOLDER, BASE_FOLDER, TSL_FOLDER, LOG_FOLDER, LOG_FILE, TSL_LOG_FILE, CDB_FILE,
    CDB_DEFAULT_FILE, CDB_PSW, CACHE_CRL, PREFER_OCSP;

    /**
     * The key is the constant's name in lower case, dotted, under "app.".
     */
    @Override
    public String getValue() {
        return "app." + name().toLowerCase().replace('_', '.');
    }
}
