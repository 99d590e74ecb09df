// Stand-in of the GUI library's command line parser (working replacement).
package zalmeno.crypto.gui.cmdline;

public class CmdLineParser {

    /**
     * An unknown option throws; an option that can take a value takes the next token unless it
     * starts with '-'; every other token is a no-option argument.
     */
    public CmdLine parse(Options options, String[] args) {
        CmdLine cmdLine = new CmdLine(options);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-") || arg.length() == 1) {
                cmdLine.addNoOptionArg(arg);
                continue;
            }
            Option option = options.find(arg);
            if (option == null) {
                throw new IllegalArgumentException("Unrecognized option: " + arg);
            }
            String value = null;
            if (option.hasArg() && i + 1 < args.length && !args[i + 1].startsWith("-")) {
                value = args[++i];
            }
            cmdLine.put(option, value);
        }
        return cmdLine;
    }
}
