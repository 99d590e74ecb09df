// Stand-in of the desktop framework's system check: from the system properties.
package zalmeno.desktop.swt;

public class OsCheck {

    public static class OSInfo {

        public String getVersion() {
            return System.getProperty("os.version");
        }

        public String getPlatformName() {
            return System.getProperty("os.name") + " " + System.getProperty("os.arch");
        }
    }

    public static OSInfo getOperatingSistemInfo() {
        return new OSInfo();
    }
}
