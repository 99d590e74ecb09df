// Stand-in of the GUI library's texts (working replacement on ResourceBundle).
package zalmeno.crypto.gui.service.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18N {

    private static Locale locale = Locale.getDefault();

    private final String baseName;

    private I18N(String baseName) {
        this.baseName = baseName;
    }

    public static I18N getInstance(String baseName) {
        return new I18N(baseName);
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    /**
     * The text of the bundle for the locale set at the time of the call.
     */
    public String get(String key) {
        return ResourceBundle.getBundle(baseName, locale, ResourceBundle.Control.getNoFallbackControl(
                ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
    }
}
