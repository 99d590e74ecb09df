// Stand-in of the crypto API's logger settings (hands on to log4j 2).
package it.actalis.ellips.capi.logging;

import java.io.File;

public class LoggerConfig {

    private File fileAppender;
    private boolean consoleAppender;

    public void setFileAppender(File file) {
        this.fileAppender = file;
    }

    public void setConsoleAppender(boolean console) {
        this.consoleAppender = console;
    }

    File getFileAppender() {
        return fileAppender;
    }

    boolean isConsoleAppender() {
        return consoleAppender;
    }
}
