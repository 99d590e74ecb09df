// Stand-in of the crypto API's root updater configuration: a properties file of the values given.
package it.actalis.ellips.capi.tsl.rootupdater.config;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;
import it.actalis.ellips.capi.logging.LoggerLevel;
import it.actalis.ellips.capi.tsl.rootupdater.UpdateMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class RootUpdaterConfigFile {

    private final Properties values = new Properties();

    public static RootUpdaterConfigFile createConfigFile() {
        return new RootUpdaterConfigFile();
    }

    private RootUpdaterConfigFile set(String key, String value) {
        if (value != null) {
            values.setProperty(key, value);
        }
        return this;
    }

    public RootUpdaterConfigFile withHomeFolder(String homeFolder) {
        return set("homeFolder", homeFolder);
    }

    public RootUpdaterConfigFile withCertDBFile(String certDBFile) {
        return set("certDBFile", certDBFile);
    }

    public RootUpdaterConfigFile withCertDBPassword(String certDBPassword) {
        return set("certDBPassword", certDBPassword);
    }

    public RootUpdaterConfigFile setNetworkConfig(NetworkConfig config) {
        return set("proxyHost", config.getProxy()).set("proxyPort", config.getProxyPort())
                .set("proxyType", config.getProxyType());
    }

    public RootUpdaterConfigFile setUpdateMode(UpdateMode mode) {
        return set("updateMode", mode.name());
    }

    public RootUpdaterConfigFile setLoggerFileAppender(File file) {
        return set("loggerFileAppender", file.getPath());
    }

    public RootUpdaterConfigFile setLoggerLevel(LoggerLevel level) {
        return set("loggerLevel", level.name());
    }

    public void save(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        }
    }
}
