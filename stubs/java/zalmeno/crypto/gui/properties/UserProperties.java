// Stand-in of the GUI library's user properties (working replacement).
package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

public enum UserProperties implements Property {

    LANGUAGE, TIME_ZONE, LOG_LEVEL, SHOW_FEA, DEFAULT_PDF_FORMAT;

    /**
     * The key is the constant's name in lower case, dotted, under "user.".
     */
    @Override
    public String getValue() {
        return "user." + name().toLowerCase().replace('_', '.');
    }
}
