// Stand-in of the desktop framework's tray icon (hands on to java.awt.TrayIcon).
package zalmeno.desktop;

import zalmeno.desktop.swt.ToolTip;

import java.awt.AWTException;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class TrayItem {

    private final TrayIcon trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public TrayItem(Tray tray, int style) throws AWTException {
        trayIcon.setImageAutoSize(true);
        tray.systemTray.add(trayIcon);
    }

    public void setImage(InputStream image) throws IOException {
        trayIcon.setImage(ImageIO.read(image));
    }

    public void setTooltipText(String text) {
        trayIcon.setToolTip(text);
    }

    /**
     * The icon's action, which a double-click fires.
     */
    public void onDoubleClick(Runnable action) {
        trayIcon.addActionListener(evt -> action.run());
    }

    public void setTooltip(ToolTip tip) {
    }
}
