// Stand-in of the GUI library's client properties (working replacement).
package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings of the application: command line values first, then the user's (the config file),
 * then the defaults.
 */
public class ClientProperties {

    public enum Priority {
        CMD_LINE, USER
    }

    private static ClientProperties instance = new ClientProperties(new Properties(), null);

    private final Properties defaults;
    private final Properties user = new Properties();
    private final Properties cmdLine = new Properties();
    private final File file;
    private final NetworkConfig networkConfig = new NetworkConfig();

    private ClientProperties(Properties defaults, File file) {
        this.defaults = defaults == null ? new Properties() : defaults;
        this.file = file;
    }

    /**
     * Binds the single instance to the config file and loads it; a file that exists but cannot be
     * read throws.
     */
    public static synchronized ClientProperties getInstance(Properties defaults, File file) {
        ClientProperties properties = new ClientProperties(defaults, file);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.user.load(in);
            } catch (IOException ex) {
                throw new UncheckedIOException("unable to read " + file, ex);
            }
        }
        instance = properties;
        return instance;
    }

    public static synchronized ClientProperties getInstance() {
        return instance;
    }

    public String get(Property property) {
        return get(property, null);
    }

    public synchronized String get(Property property, String defaultValue) {
        String key = property.getValue();
        String value = cmdLine.getProperty(key, user.getProperty(key, defaults.getProperty(key)));
        return value == null ? defaultValue : value;
    }

    public synchronized void set(Property property, String value, Priority priority) {
        Properties target = priority == Priority.CMD_LINE ? cmdLine : user;
        if (value == null) {
            target.remove(property.getValue());
        } else {
            target.setProperty(property.getValue(), value);
        }
    }

    /**
     * Writes the user's values to the config file.
     */
    public synchronized void save() throws IOException {
        if (file == null) {
            throw new IOException("no config file");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            user.store(out, null);
        }
    }

    /**
     * The network settings, filled from the proxy properties at each call.
     */
    public NetworkConfig getNetworkConfig() {
        networkConfig.setProxy(get(NetworkProperties.PROXY_GENERIC_HOST), get(NetworkProperties.PROXY_GENERIC_PORT),
                get(NetworkProperties.PROXY_GENERIC_TYPE), get(NetworkProperties.PROXY_GENERIC_USER),
                get(NetworkProperties.PROXY_GENERIC_PSW));
        networkConfig.setLdapProxy(get(NetworkProperties.PROXY_LDAP_HOST), get(NetworkProperties.PROXY_LDAP_PORT),
                get(NetworkProperties.PROXY_LDAP_TYPE));
        return networkConfig;
    }
}
