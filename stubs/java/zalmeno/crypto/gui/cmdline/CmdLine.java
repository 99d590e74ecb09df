// Stand-in of the GUI library's parsed command line (working replacement).
package zalmeno.crypto.gui.cmdline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdLine {

    private final Options options;
    private final Map<Option, String> values = new HashMap<>();
    private final List<String> noOptionArgs = new ArrayList<>();

    public CmdLine() {
        this(new Options());
    }

    CmdLine(Options options) {
        this.options = options;
    }

    void put(Option option, String value) {
        values.put(option, value);
    }

    void addNoOptionArg(String arg) {
        noOptionArgs.add(arg);
    }

    public boolean hasOption(String name) {
        Option option = options.find(name);
        return option != null && values.containsKey(option);
    }

    public String getOptionValue(String name) {
        Option option = options.find(name);
        return option == null ? null : values.get(option);
    }

    public List<String> getNoOptionArgs() {
        return noOptionArgs;
    }
}
