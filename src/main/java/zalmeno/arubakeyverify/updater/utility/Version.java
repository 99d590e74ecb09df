/*
 * Finds the installed version by parsing a file name in a .registry folder, in the parent of the
 * base folder on Windows and in its grandparent elsewhere, unless a system property overrides the
 * path. The first found version is cached in a static field and returned directly afterwards. Each
 * failure is logged and returns null, which is not cached, so the next call searches again.
 */
package zalmeno.arubakeyverify.updater.utility;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.utils.ClientUtils;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {

    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
    private static String version = null;

    public static String getVersion() {
        if (version != null)
            return version;
        
        String defaultRegistry;
        if (Platform.isWindows())
            defaultRegistry = ClientProperties.getInstance().get(AppProperties.BASE_FOLDER, "") + File.separator + ".." + File.separator + ".registry";
         else 
            defaultRegistry = ClientProperties.getInstance().get(AppProperties.BASE_FOLDER, "") + File.separator + ".." + File.separator + ".." + File.separator + ".registry";
        
        logger.debug("Registry path: " + defaultRegistry);
        String registryPath = System.getProperty("aruba.registry", defaultRegistry);
        File registry = new File(registryPath);
        if (!registry.exists()) {
            logger.error("Registry not found: " + registry.getAbsolutePath());
            return null;
        }

        File[] registryFiles = registry.listFiles();
        // listFiles gives null when the path is not a readable directory; an empty directory gives
        // an empty array and ends at "Main package not found" instead.
        if (registryFiles == null) {
            logger.error("Registry is empty");
            return null;
        }

        String mainPackageRegistryFileName = null;
        String classifier = ClientUtils.getClassifier().getValue();
        String mainPackage = System.getProperty("aruba.main.package", "ArubaKey");
        logger.debug("mainPackage: " + mainPackage);
        logger.debug("classifier: " + classifier);
        // The first name that starts with the main package name plus a dash and contains the
        // platform classifier is taken; listing order decides between several matches.
        for (File registryFile : registryFiles) {
            String fileName = registryFile.getName();
            logger.debug("Check registry file: " + fileName);
            if (fileName.startsWith(mainPackage + "-") && fileName.contains(classifier)) {
                mainPackageRegistryFileName = registryFile.getName();
                logger.debug("Found main package registry file: " + mainPackageRegistryFileName);
                break;
            }
        }

        if (mainPackageRegistryFileName == null || mainPackageRegistryFileName.isEmpty()) {
            logger.error("Main package not found");
            return null;
        }

        // The pattern matches three dash-terminated groups; for "Pkg-app-win32-1.2.3-Manifest" it
        // matches "Pkg-app-win32-", and the version is the text from there up to "-Manifest", here
        // "1.2.3".
        Pattern pattern = Pattern.compile("[a-zA-Z]+-[a-zA-Z]+-[a-zA-Z0-9]+-");
        Matcher matcher = pattern.matcher(mainPackageRegistryFileName);
        if (!matcher.find()) {
            logger.error("Version matcher not found");
            return null;
        }

        // If "-Manifest" is absent, indexOf returns -1 and substring throws.
        version = mainPackageRegistryFileName.substring(matcher.end(), mainPackageRegistryFileName.indexOf("-Manifest"));
        logger.debug("Extracted version: " + version);
        return version;
    }
}
