// Stand-in of the GUI library's property key (working replacement).
package zalmeno.crypto.gui.utils;

public interface Property {

    /**
     * The key in the properties file.
     */
    String getValue();
}
