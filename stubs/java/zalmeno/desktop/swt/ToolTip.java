// Stand-in of the desktop framework's tray balloon.
package zalmeno.desktop.swt;

import zalmeno.desktop.View;

public class ToolTip {

    private boolean autoHide;

    public ToolTip(View view, int style) {
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }
}
