// Stand-in of the GUI library's validation entry point (plain stand-in of the validation engine).
package zalmeno.crypto.gui.functionality;

import zalmeno.crypto.gui.utils.GUIUtils;
import zalmeno.validator.ValidatorConfig;
import zalmeno.validator.bean.ValidatedDocument;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

public class ValidationFacade {

    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);

    private static Runnable certDBLoader;

    public static void setCertDBLoader(Runnable loader) {
        certDBLoader = loader;
    }

    /**
     * Loads the cert DB of the validator config; when it does not load, runs the reload action.
     * CertDB then watches the file.
     */
    public static void loadValidator() {
        ValidatorConfig config = GUIUtils.getValidatorConfig();
        try {
            KeyStore certDB = loadCertDB(config);
            logger.info("Cert DB loaded: " + config.getCertDBFile() + " (" + certDB.size() + " entries)");
        } catch (Exception ex) {
            logger.error("Cert DB not loaded: " + ex.getMessage());
            if (certDBLoader != null) {
                certDBLoader.run();
            }
        }
        CertDB.setCertDB(config.getCertDBFile(), certDBLoader);
    }

    /**
     * The cert DB: a PKCS12 keystore under the cdb password.
     */
    public static KeyStore loadCertDB(ValidatorConfig config) throws Exception {
        KeyStore certDB = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(config.getCertDBFile())) {
            certDB.load(in, config.getCertDBPassword().toCharArray());
        }
        return certDB;
    }

    public static ValidatedDocument validate(File file) {
        return new ValidatedDocument(file);
    }
}
