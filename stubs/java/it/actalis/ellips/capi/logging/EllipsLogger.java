// Stand-in of the crypto API's logger (hands on to log4j 2).
package it.actalis.ellips.capi.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * Writes through the log4j logger of the same name; the caller's class, method and line are the
 * ones that called this wrapper.
 */
public class EllipsLogger {

    private static final String FQCN = EllipsLogger.class.getName();

    private final String name;

    EllipsLogger(String name) {
        this.name = name;
    }

    private void log(Level level, String message, Throwable t) {
        ((ExtendedLogger) LogManager.getLogger(name)).logIfEnabled(FQCN, level, null, message, t);
    }

    public void info(String message) {
        log(Level.INFO, message, null);
    }

    public void debug(String message) {
        log(Level.DEBUG, message, null);
    }

    public void error(String message) {
        log(Level.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    public boolean isDebugEnabled() {
        return LogManager.getLogger(name).isDebugEnabled();
    }

    public LoggerLevel getLevel() {
        return LoggerLevel.of(LogManager.getLogger(name).getLevel());
    }

    public String getName() {
        return name;
    }
}
