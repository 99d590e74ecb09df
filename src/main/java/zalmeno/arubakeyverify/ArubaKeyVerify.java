/*
 * Starts the desktop signature-verification app: it applies the command line, sets up logging, UI
 * resources and the certificate database, then opens the validation window only if this process
 * wins a file lock. main does this setup on the calling thread and hands off to start on the UI
 * thread, which wires the window, the handler for argument lists passed on by the IPC thread, the
 * root updater process, certificate update control and a background licence check. The static
 * controller and validationView are shared between main, start and those callbacks.
 */
package zalmeno.arubakeyverify;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.addsignature.SignatureAdditionAK;
import zalmeno.arubakeyverify.cmdline.ArubaKeyCmdLineParser;
import zalmeno.arubakeyverify.utils.ArubaKeyConstants;
import zalmeno.arubakeyverify.utils.ClientUtils;
import zalmeno.crypto.gui.cmdline.CmdLine;
import zalmeno.crypto.gui.functionality.ValidationFacade;
import zalmeno.crypto.gui.model.DocumentsToValidate;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.service.theme.ThemeURLStreamHandlerFactory;
import zalmeno.crypto.gui.utils.GUIUtils;
import zalmeno.crypto.gui.utils.lock.IPCFileThread;
import zalmeno.crypto.gui.utils.rootupdater.CertDBUpdater;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.crypto.gui.validation.ValidationFormController;
import zalmeno.desktop.Event;
import zalmeno.desktop.Region;
import zalmeno.desktop.ResUtils;
import zalmeno.desktop.View;
import zalmeno.desktop.ViewBuilder;
import zalmeno.desktop.swt.SWTView;
import zalmeno.validator.ValidatorConfig;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.ellips.capi.logging.LoggerConfig;
import it.actalis.ellips.capi.logging.LoggerLevel;
import it.actalis.ellips.capi.tsl.rootupdater.UpdateMode;
import it.actalis.ellips.capi.tsl.rootupdater.config.RootUpdaterConfigFile;
import it.arubapec.armpclient.ARMPClient;
import it.arubapec.armpclient.ARMPClientBuilder;
import it.arubapec.armpclient.exception.ArubaLicensingException;
import it.arubapec.ca.utils.ApplicationUtils;
import it.arubapec.ca.utils.ConfigParameter;

import java.awt.SplashScreen;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import secretstoreutils.SecretStore;

public class ArubaKeyVerify {

    /**
     * Stays null until main assigns it, either as the fallback error logger or the regular client
     * logger.
     */
    private static EllipsLogger logger = null;

    private static final I18N i18n
            = I18N.getInstance("zalmeno/crypto/gui/validation/i18n/i18n");
    /**
     * Width and height of the window's view area, passed to the Region built in start.
     */
    private static final int WIDTH = 1020;
    private static final int HEIGHT = 690;
    /**
     * Assigned in main before start runs and read later by the certificate database loader lambda.
     */
    private static ValidationFormController controller;

    /**
     * Set in start and read by the IPC behaviour, which closes it when asked to end the process.
     */
    private static View validationView;

    public static void main(String[] args) {
        // URL.setURLStreamHandlerFactory throws an Error if a factory is already installed, so the
        // catch lets startup continue in that case.
        try {
            URL.setURLStreamHandlerFactory(
                    new ThemeURLStreamHandlerFactory());
        } catch (Error | Exception e) {
        }
        // Parsing and applying the arguments comes first because the logger and properties used
        // below depend on them.
        try {
            CmdLine cl = ArubaKeyCmdLineParser.parse(args);
            ArubaKeyCmdLineParser.apply(cl, true);
        } catch (CapiException ex) {
            // The regular logger does not exist yet here, so a separate debug logger writes to
            // verify.error in the working directory and the console before the process exits with
            // -1.
            LoggerConfig config = new LoggerConfig();

            config.setFileAppender(new File(System.getProperty("user.dir") + File.separator + "verify.error"));
            config.setConsoleAppender(true);
            logger = EllipsLoggerFactory.createLogger("ArubaKey", "%d [%t] [%p] %C{1}.%M(%F:%L) - %m%n", LoggerLevel.DEBUG, config);
            logger.error(
                    ex.getMessage(), ex);
            System.exit(-1);
        }

        logger = ClientUtils.createLogger("ArubaKey");
        logger.info("\n-------------------------\n"
                + "Validation - start logger"
                + "\n-------------------------");

        ClientUtils.logInfo(logger, args);

        // CSS variables that the UI resources read for sizing.
        Map<String, String> variables = new HashMap<>();
        variables.put("max-height", "680px");
        variables.put("max-width", "970px");
        variables.put("min-height", "681px");
        variables.put("min-width", "971px");
        ResUtils.setCssVariables(variables);

        List<String> javascript = new ArrayList<>();
        javascript.add("/zalmeno/crypto/gui/utils/jquery/jquery-ui.js");
        javascript.add("/zalmeno/crypto/gui/form/common/cg-base.js");

        // The controller must exist before the loader below is registered, because that lambda
        // reads the static field when it is invoked.
        controller = new ValidationFormController(null, "validationForm_body", javascript,
                new SignatureAdditionAK());

        // Decides whether the certificate database needs updating before any validator is loaded.
        initCertDB();
        ValidationFacade.setCertDBLoader(() -> {
            ValidatorConfig validatorConfig = GUIUtils.getValidatorConfig();
            validatorConfig.setProxyAuthenticator(ClientProperties
                    .getInstance()
                    .getNetworkConfig()
                    .getProxyauthenticator());
            validatorConfig.setNetConfiguration(ClientProperties
                    .getInstance()
                    .getNetworkConfig());
            controller.reloadCorruptedCdb(validatorConfig);
        });

        File ipcFolder;

        // On macOS the IPC folder is the .ArubaKey folder in the user home, created if missing,
        // and the CRL folder is moved under it with command-line priority; other platforms use the
        // work folder.
        if (Platform.isMac()) {
            ipcFolder = new File(System.getProperty("user.home")
                    + File.separator + ".ArubaKey");
            if (!ipcFolder.exists()) {
                ipcFolder.mkdir();
            }

            ClientProperties.getInstance().set(AppProperties.CRL_FOLDER, ipcFolder + File.separator + "crl", ClientProperties.Priority.CMD_LINE);
        } else {
            ipcFolder
                    = new File(ClientProperties.getInstance().get(AppProperties.WORK_FOLDER, ""));
        }
        File lockFile
                = new File(ipcFolder + File.separator + "ArubaKey_use.lck");

        File ipcFile = new File(ipcFolder + File.separator + "ArubaKeyIpc");

        IPCFileThread th;

        // Only when tryLock returns a thread does this process load the validator and open the
        // window; otherwise main returns without starting the UI.
        if ((th = IPCFileThread.tryLock(lockFile, ipcFile, args)) != null) {
            ValidationFacade.loadValidator();
            SWTView.startUIThread(() -> {
                start(th);
            });
        }

    }

    /**
     * Runs on the UI thread started in main, with the IPC thread returned by the lock.
     */
    private static void start(IPCFileThread th) {

        validationView = new ViewBuilder(controller)
                .setImage(ImageHandler.retrieveByteArrayImage("icon.png"))
                .setTitle(i18n.get("validation_form__title_no_file_tmpl"))
                .setViewArea(new Region(0, 0, WIDTH, HEIGHT))
                .build();
        validationView.centerOnScreen();
        // Closing the window ends the whole process with status 0, which also runs the shutdown
        // hook registered below.
        validationView.onClose((evt) -> System.exit(0));
        // The splash is removed only once the window is actually shown.
        validationView.onShow((evt) -> removeSplashScreen());
        validationView.show();
        validationView.forceActive();

        // Each argument list delivered through the IPC thread is parsed like a command line:
        // --kill_process closes the window, or exits at once if no view exists, and any files it
        // names are queued for validation.
        th.setBehaviour(args -> {
            CmdLine cl = ArubaKeyCmdLineParser.parse(args.toArray(new String[0]));
            if (cl.hasOption("--kill_process")) {
                if (validationView == null) {
                    System.exit(0);
                }
                validationView.close();
            }
            List<File> loaded = ArubaKeyCmdLineParser.retrieveCommandLineFiles(cl);
            if (!loaded.isEmpty()) {
                DocumentsToValidate.getInstance().addAll(loaded);
            }
        });
        // Written after the window is shown, so the updater process and the licence check never
        // delay the first display.
        startRootUpdater();
        CertDB.startUpdateControl();
        startARMP();
        // Stops certificate update control on JVM exit; an interruption while stopping is only
        // logged.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                CertDB.stopUpdateControl();
            } catch (InterruptedException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }));
    }

    private static void startARMP() {
        // Runs on its own thread so a slow licence check never blocks the UI.
        Thread armp = new Thread(() -> {
            double startTime = System.currentTimeMillis();
            try {
                ARMPClient licensing = new ARMPClientBuilder(
                        ClientProperties.getInstance().get(AppProperties.BASE_FOLDER, ""),
                        "arubakey")
                        .setVoucher(ArubaKeyConstants.ARUBAKEY_VOUCHER)
                        .setPingOnStart(true)
                        .setCheckLicenseOnPing(true)
                        .setCheckRevocation(false)
                        .setGraphometricSoftware(false)
                        .build();
                // Elapsed time is in milliseconds divided by 1000d, so 1500 ms is logged as 1.5 s.
                logger.info("ARMP license " + licensing.getMachineUUID()
                        + " checked in " + (System.currentTimeMillis() - startTime) / 1000d + " s");
            } catch (ArubaLicensingException ex) {
                // For the LICENSE_NOT_ACTIVE code an extra message tells the user to delete
                // MachineID.bin and MachineID.bin.sign to obtain a new licence; every licensing
                // error is then logged in full.
                if(ex.getCodeError() != null && ex.getCodeError().equalsIgnoreCase("LICENSE_NOT_ACTIVE")) {
                    logger.error("Licenza disattivata cancellare i file MachineID.bin e MachineID.bin.sign"
                            + " per tentare di recuperare una nuova licenza", ex);
                }
                logger.error(ex.getMessage(), ex);
            }
        });
        
        armp.start();
    }

    private static void removeSplashScreen() {
        // The splash screen belongs to AWT, so it is closed on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            logger.debug("Remove SplashScreen");

            // getSplashScreen returns null when the app was started without a splash image, so
            // nothing is closed then.
            final SplashScreen splashScreen = SplashScreen.getSplashScreen();

            if (splashScreen != null) {
                logger.debug("SplashScreen not null");

                try {

                    splashScreen.close();

                } catch (Throwable t) {
                    logger.error(t.getMessage(), t);
                }
            }
        });
    }

    private static void initCertDB() {
        ClientProperties properties = ClientProperties.getInstance();
        File cdb = new File(properties.get(AppProperties.WORK_FOLDER, "")
                + File.separator + "TSL" + File.separator + "cert.cdb");
        File atslLastUpdate = new File(properties.get(AppProperties.WORK_FOLDER, "") + File.separator + "TSL" + File.separator + "atslLastUpd.txt");

        // With no cert.cdb under the work folder's TSL directory, the default database is copied
        // and an update is forced, skipping the age check.
        if (!cdb.exists()) {
            GUIUtils.copyIfNeeded(
                    new File(properties.get(AppProperties.CDB_DEFAULT_FILE)),
                    new File(properties.get(AppProperties.CDB_FILE))
            );
            CertDBUpdater.setNeedUpdate(true); // no local cert DB: start from the default one and force an update
            return;
        }

        if (atslLastUpdate.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(atslLastUpdate))) {

                String line = br.readLine();
                // A missing first line becomes an empty string, which makes parse throw a
                // ParseException and so forces an update.
                Date lastUpdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss zzz").parse(line == null ? "" : line);
                // DAYS.convert truncates, so an update is flagged only from 31 whole days: an age
                // of 30 days and 23 hours converts to 30 and does not trigger one.
                if (TimeUnit.DAYS.convert((new Date().getTime() - lastUpdate.getTime()), TimeUnit.MILLISECONDS) > 30) {
                    CertDBUpdater.setNeedUpdate(true);
                }

            } catch (IOException | ParseException ex) {
                logger.error(ex.getMessage(), ex);
                CertDBUpdater.setNeedUpdate(true);
            }
        } else {
            // With no record of the last update, an update is always requested.
            CertDBUpdater.setNeedUpdate(true);
        }

    }

    private static void startRootUpdater() {
        ClientProperties properties = ClientProperties.getInstance();
        File configDir = new File(properties.get(AppProperties.WORK_FOLDER, ""));
        File configFile
                = new File(configDir + File.separator + "rootUpdater.properties");
        // configFolder is the same directory as configDir, so the relativized paths below are TSL,
        // TSL/cert.cdb and log/rootUpdater.log, relative to the config file's folder.
        File configFolder = new File(configFile.getParent());

        try {

            Path tslFolder = configFolder.toPath()
                    .relativize(configDir.toPath().resolve("TSL"));
            Path cdbFile = configFolder.toPath()
                    .relativize(configDir.toPath().resolve("TSL").resolve("cert.cdb"));
            Path logAppender = configFolder.toPath()
                    .relativize(configDir.toPath().resolve("log").resolve("rootUpdater.log")
                    );
            // Writes the updater's properties file: ATSL update mode, the app's network settings,
            // an encrypted database password and the same log level as this app's logger.
            RootUpdaterConfigFile.createConfigFile()
                    .withHomeFolder(tslFolder.toString())
                    .withCertDBFile(cdbFile.toString())
                    .withCertDBPassword(SecretStore.CryptByPassword(
                            ConfigParameter.USER_NAME,
                            "CERTDB_PASSWORD_PLACEHOLDER",
                            "CERTDB_SALT_PLACEHOLDER"))
                    .setNetworkConfig(properties.getNetworkConfig())
                    .setUpdateMode(UpdateMode.ATSL)
                    .setLoggerFileAppender(logAppender.toFile())
                    .setLoggerLevel(logger.getLevel()).save(configFile);
        } catch (IOException e) {
            // A failed write is only logged; the updater is still launched with whatever config
            // file exists.
            logger.error(e.getMessage(), e);
        }

        String rootUpdaterFile = "RootUpdater";
        // The executable is named RootUpdater.exe on Windows and Linux and RootUpdater elsewhere;
        // on macOS it sits in the MacOS subfolder, giving BASE_FOLDER/MacOS/RootUpdater.
        if (Platform.isWindows() || Platform.isLinux()) {
            rootUpdaterFile += ".exe";
        }
        String rootUpdaterExePath
                = properties.get(AppProperties.BASE_FOLDER, "") + File.separator;
        if (Platform.isMac()) {
            rootUpdaterExePath += "MacOS" + File.separator;
        }
        rootUpdaterExePath += rootUpdaterFile;
        File rootUpdaterExe = new File(rootUpdaterExePath);
        logger.info("RootUpdater path: " + rootUpdaterExe.getAbsolutePath());

        List<String> parameters = new ArrayList<>(6);
        parameters.add("-cdbConfig");
        // The config path is wrapped in quotes, so a path containing spaces stays a single
        // argument.
        parameters.add("\"" + configFile.getAbsolutePath() + "\"");
        parameters.add("-updaterModel");
        parameters.add("zalmeno.crypto.gui.model.RootUpdaterModel");
        parameters.add("-guiApp");
        parameters.add("zalmeno.crypto.gui.RootUpdaterApp");
        // If the executable is missing, the updater is not started and only an error is logged.
        if (rootUpdaterExe.exists()) {
            try {
                ApplicationUtils.launch(
                        rootUpdaterExe.getAbsolutePath(),
                        parameters, false);
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        } else {
            logger.error(rootUpdaterExe + " not found");
        }
    }

}
