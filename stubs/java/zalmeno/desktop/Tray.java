// Stand-in of the desktop framework's tray (hands on to java.awt.SystemTray).
package zalmeno.desktop;

import java.awt.SystemTray;

public class Tray {

    final SystemTray systemTray;

    /**
     * Throws where the desktop has no tray.
     */
    public Tray(int style) {
        if (!SystemTray.isSupported()) {
            throw new UnsupportedOperationException("the desktop has no system tray");
        }
        systemTray = SystemTray.getSystemTray();
    }
}
