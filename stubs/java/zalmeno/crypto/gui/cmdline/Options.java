// Stand-in of the GUI library's option set (working replacement).
package zalmeno.crypto.gui.cmdline;

import java.util.ArrayList;
import java.util.List;

public class Options {

    private final List<Option> options = new ArrayList<>();

    /**
     * A later option with the same short name takes that short name.
     */
    public void addOption(Option option) {
        options.add(option);
    }

    /**
     * The option that a name (short or long, with or without dashes) stands for, or null.
     */
    Option find(String name) {
        String bare = name.replaceFirst("^-+", "");
        Option found = null;
        for (Option option : options) {
            if (bare.equals(option.getLongOpt())) {
                return option;
            }
            if (bare.equals(option.getOpt())) {
                found = option;
            }
        }
        return found;
    }

    public void printHelp() {
        printHelp(null);
    }

    public void printHelp(String footer) {
        for (Option option : options) {
            String names = "-" + option.getOpt() + ",--" + option.getLongOpt() + (option.hasArg() ? " <arg>" : "");
            System.out.println(String.format(" %-28s %s", names, option.getDescription()));
        }
        if (footer != null) {
            System.out.println(footer);
        }
    }
}
