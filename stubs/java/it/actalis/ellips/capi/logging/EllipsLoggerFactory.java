// Stand-in of the crypto API's logger factory (hands on to log4j 2).
package it.actalis.ellips.capi.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class EllipsLoggerFactory {

    /**
     * A logger that writes with the log4j pattern to the file and/or the console at the level.
     */
    public static synchronized EllipsLogger createLogger(String name, String pattern, LoggerLevel level, LoggerConfig config) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        PatternLayout layout = PatternLayout.newBuilder().withPattern(pattern).withConfiguration(configuration).build();
        org.apache.logging.log4j.core.config.LoggerConfig loggerConfig
                = new org.apache.logging.log4j.core.config.LoggerConfig(name, level.toLog4j(), false);
        if (config.getFileAppender() != null) {
            addAppender(configuration, loggerConfig, FileAppender.newBuilder().setName(name + "-file")
                    .withFileName(config.getFileAppender().getAbsolutePath()).setLayout(layout).build());
        }
        if (config.isConsoleAppender()) {
            addAppender(configuration, loggerConfig,
                    ConsoleAppender.newBuilder().setName(name + "-console").setLayout(layout).build());
        }
        configuration.removeLogger(name);
        configuration.addLogger(name, loggerConfig);
        context.updateLoggers();
        return new EllipsLogger(name);
    }

    private static void addAppender(Configuration configuration,
            org.apache.logging.log4j.core.config.LoggerConfig loggerConfig, Appender appender) {
        appender.start();
        configuration.addAppender(appender);
        loggerConfig.addAppender(appender, null, null);
    }

    public static EllipsLogger getLogger(String name) {
        return new EllipsLogger(name);
    }

    /**
     * From now on every logger that was not created here writes through the master's appenders at
     * its level.
     */
    public static synchronized void setMasterLogger(String name) throws InterruptedException {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        org.apache.logging.log4j.core.config.LoggerConfig master = configuration.getLoggerConfig(name);
        org.apache.logging.log4j.core.config.LoggerConfig root = configuration.getRootLogger();
        for (String appender : root.getAppenders().keySet()) {
            root.removeAppender(appender);
        }
        for (Appender appender : master.getAppenders().values()) {
            root.addAppender(appender, null, null);
        }
        root.setLevel(master.getLevel());
        context.updateLoggers();
    }
}
