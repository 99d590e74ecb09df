// Stand-in of the GUI library's helpers.
package zalmeno.crypto.gui.utils;

import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.validator.ValidatorConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GUIUtils {

    /**
     * The validator settings of ClientProperties: cert DB file and password, network settings.
     */
    public static ValidatorConfig getValidatorConfig() {
        ClientProperties properties = ClientProperties.getInstance();
        ValidatorConfig config = new ValidatorConfig();
        config.setCertDB(new File(properties.get(AppProperties.CDB_FILE, "")), properties.get(AppProperties.CDB_PSW, ""));
        config.setNetConfiguration(properties.getNetworkConfig());
        return config;
    }

    /**
     * Copies when src exists and dst is missing or empty.
     */
    public static void copyIfNeeded(File src, File dst) {
        if (!src.exists() || (dst.exists() && dst.length() > 0)) {
            return;
        }
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
