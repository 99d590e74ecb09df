// Stand-in of the desktop framework's resource settings.
package zalmeno.desktop;

import java.util.HashMap;
import java.util.Map;

public class ResUtils {

    private static final Map<String, String> cssVariables = new HashMap<>();

    /**
     * Set as CSS custom properties --name on each page.
     */
    public static synchronized void setCssVariables(Map<String, String> variables) {
        cssVariables.putAll(variables);
    }

    static synchronized Map<String, String> getCssVariables() {
        return new HashMap<>(cssVariables);
    }
}
