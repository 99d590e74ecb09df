// Stand-in of the crypto API's logger levels (hands on to log4j 2).
package it.actalis.ellips.capi.logging;

import org.apache.logging.log4j.Level;

public enum LoggerLevel {
    NONE(Level.OFF), TRACE(Level.TRACE), DEBUG(Level.DEBUG), INFO(Level.INFO), WARN(Level.WARN), ERROR(Level.ERROR);

    private final Level level;

    LoggerLevel(Level level) {
        this.level = level;
    }

    Level toLog4j() {
        return level;
    }

    static LoggerLevel of(Level level) {
        for (LoggerLevel value : values()) {
            if (value.level.equals(level)) {
                return value;
            }
        }
        return INFO;
    }
}
