// Stand-in of the card library's launcher.
package it.arubapec.ca.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplicationUtils {

    /**
     * Starts exe with the parameters; waits for it when asked.
     */
    public static void launch(String exe, List<String> params, boolean wait) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(exe);
        command.addAll(params);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (wait) {
            try {
                process.waitFor();
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
        }
    }
}
