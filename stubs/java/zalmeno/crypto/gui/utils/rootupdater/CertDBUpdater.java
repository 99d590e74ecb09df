// Stand-in of the GUI library's trust list update state.
package zalmeno.crypto.gui.utils.rootupdater;

public class CertDBUpdater {

    private static volatile boolean needUpdate;

    public static void setNeedUpdate(boolean need) {
        needUpdate = need;
    }

    public static boolean isNeedUpdate() {
        return needUpdate;
    }
}
