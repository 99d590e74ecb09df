/*
 * Static startup helpers: choosing the platform classifier that Version matches against registry
 * file names, building the file logger from configured properties and making it the master logger,
 * and writing a startup summary to a given logger. The summary covers arguments, user settings,
 * folders, OS, Java, proxies and JVM memory. logInfo calls Version.getVersion, so it also triggers
 * the registry lookup when no version is cached yet.
 */
package zalmeno.arubakeyverify.utils;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.updater.utility.Version;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.NetworkProperties;
import zalmeno.crypto.gui.properties.UserProperties;
import zalmeno.desktop.swt.OsCheck;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.ellips.capi.logging.LoggerConfig;
import it.actalis.ellips.capi.logging.LoggerLevel;
import it.arubapec.armpclient.update.bean.Classifier;

import java.io.File;
import java.util.Arrays;

public class ClientUtils {

    public static Classifier getClassifier() {
        // Any platform that is neither Mac nor Linux gets the Windows x86 classifier; the
        // processor architecture is not checked.
        if (Platform.isMac()) 
            return Classifier.MACOS_X64;
        else if (Platform.isLinux())
            return Classifier.LINUX_X64;
        else
            return Classifier.WIN_X86;
    }

    public static EllipsLogger createLogger(String loggerName) {
        ClientProperties properties = ClientProperties.getInstance();
    
        LoggerConfig config = new LoggerConfig();
        // The log file path is read with no default, so ClientProperties must already hold it.
        config.setFileAppender(new File(properties.get(AppProperties.LOG_FILE)));
        
        LoggerLevel logLevel = LoggerLevel.INFO;
        // Falls back to INFO when no level is configured; a configured value must exactly match a
        // LoggerLevel constant name, since valueOf throws IllegalArgumentException otherwise.
        if (properties.get(UserProperties.LOG_LEVEL) != null) {
            logLevel = LoggerLevel.valueOf(properties.get(UserProperties.LOG_LEVEL));
        }
        
        // The pattern writes date, thread, level, simple class name, method, file and line before
        // each message.
        EllipsLogger logger = EllipsLoggerFactory.createLogger("ArubaKeyUpdater", "%d [%t] [%p] %C{1}.%M(%F:%L) - %m%n", logLevel, config);
        
        // An interrupt while registering the master logger is reported on standard error, and the
        // logger is still returned.
        try {
            EllipsLoggerFactory.setMasterLogger(logger.getName());
        } catch (InterruptedException ex) {
            System.err.println("unable to set master logger");
            ex.printStackTrace();
        }

        return logger;
    }

    public static void logInfo(EllipsLogger logger, String[] args) {
        ClientProperties properties = ClientProperties.getInstance();
        OsCheck.OSInfo info = OsCheck.getOperatingSistemInfo();

        logger.info("=================");
        logger.info("ARUBASIGN STARTUP");
        logger.info("=================");
        logger.info("Input arguments: " + Arrays.deepToString(args));
        logger.info("---- configuration setup ----");
        logger.info("Language: " + properties.get(UserProperties.LANGUAGE, "auto"));
        logger.info("TimeZone: " + properties.get(UserProperties.TIME_ZONE, "UTC"));
        logger.info("Software version: " + Version.getVersion());
        logger.info("Configuration folder: " + properties.get(AppProperties.WORK_FOLDER, ""));
        logger.info("Application folder: " + properties.get(AppProperties.BASE_FOLDER, ""));
        logger.info("OS name: " + System.getProperty("os.name"));
        logger.info("OS Version: " + System.getProperty("os.version"));
        logger.info("OS Version_2: " + info.getVersion());
        logger.info("OS Platform: " + info.getPlatformName());
        logger.info("OS architecture: " + System.getProperty("os.arch"));
        logger.info("Java home: " + System.getProperty("java.home"));
        logger.info("Java version: " + System.getProperty("java.version"));
        
        // Each proxy block is logged only when its host property is set; both read the same
        // NetworkConfig, the second through its LDAP getters.
        if (properties.get(NetworkProperties.PROXY_GENERIC_HOST) != null) {
            NetworkConfig config = properties.getNetworkConfig();
            logger.info("Proxy host " + config.getProxy());
            logger.info("Proxy port " + config.getProxyPort());
            logger.info("Proxy mode " + config.getProxyType());   
        }
        
        if (properties.get(NetworkProperties.PROXY_LDAP_HOST) != null) {
            NetworkConfig config = properties.getNetworkConfig();
            logger.info("Proxy host " + config.getLdapProxy());
            logger.info("Proxy port " + config.getLdapProxyPort());
            logger.info("Proxy mode " + config.getLdapProxyType());   
        }
        
        Runtime runtimeEnv = Runtime.getRuntime();

        // Values are raw byte counts reported by the Runtime.
        logger.info( String.format( "JVM free memory: %d", runtimeEnv.freeMemory() ) );
        logger.info( String.format( "JVM total memory: %d", runtimeEnv.totalMemory() ) );
        logger.info( String.format( "JVM max usable memory: %d", runtimeEnv.maxMemory() ) );
       
    }    
}
