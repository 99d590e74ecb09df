// Stand-in of the GUI library's command line option (working replacement).
package zalmeno.crypto.gui.cmdline;

public class Option {

    private final String opt;
    private final String longOpt;
    private final boolean hasArg;
    private final String description;

    /**
     * An option whose value is optional.
     */
    public Option(String opt, String longOpt, String description) {
        this(opt, longOpt, true, description);
    }

    public Option(String opt, String longOpt, boolean hasArg, String description) {
        this(opt, longOpt, hasArg, description, null, false);
    }

    public Option(String opt, String longOpt, boolean hasArg, String description, String argName, boolean required) {
        this.opt = opt;
        this.longOpt = longOpt;
        this.hasArg = hasArg;
        this.description = description;
    }

    String getOpt() {
        return opt;
    }

    String getLongOpt() {
        return longOpt;
    }

    boolean hasArg() {
        return hasArg;
    }

    String getDescription() {
        return description;
    }
}
