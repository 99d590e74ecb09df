/*
 * Runs the verifier's private static start steps one at a time by reflection, without starting the
 * program, and checks their effects on the trust list folder, the root updater config and the log.
 * setUp applies the command line to a fresh temporary root, puts a cert DB into the base folder
 * and sets the verifier's static logger. Each test relies on that shared setup. needUpdate wraps
 * initCertDB so that each call reports whether that run alone asked for a trust list update.
 */
package zalmeno.arubakeyverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zalmeno.arubakeyverify.utils.ClientUtils;
import zalmeno.crypto.gui.utils.rootupdater.CertDBUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start steps of the verifier that run after its window is up, called as start() calls them.
 */
class ArubaKeyVerifyCertDBTest {

    /**
     * A new temporary folder for each test; TestFiles.apply makes root/app/bin the base folder and
     * root/.ArubaKey the work folder.
     */
    @TempDir
    File root;

    private File base;
    private File tsl;

    @BeforeEach
    void setUp() throws Exception {
        base = TestFiles.apply(root);
        tsl = new File(root, ".ArubaKey/TSL");
        // The tests then expect initCertDB to leave a cert.cdb under the work folder's TSL folder.
        Files.copy(new File("stubs/bin/cert.cdb").toPath(), new File(base, "cert.cdb").toPath());
        // The steps write through the static logger field, which is normally filled during
        // start(); the tests never call start(), so it is filled here.
        Field logger = ArubaKeyVerify.class.getDeclaredField("logger");
        logger.setAccessible(true);
        logger.set(null, ClientUtils.createLogger("ArubaKey"));
    }

    /**
     * Looks up a no-argument method by name and invokes it with a null target, so the step must be
     * static; its own exceptions arrive wrapped in an InvocationTargetException.
     */
    private static void call(String step) throws Exception {
        Method method = ArubaKeyVerify.class.getDeclaredMethod(step);
        method.setAccessible(true);
        method.invoke(null);
    }

    /**
     * With null, the stamp file is left as it is: absent, or as an earlier call left it.
     */
    private boolean needUpdate(String lastUpdate) throws Exception {
        if (lastUpdate != null) {
            Files.writeString(new File(tsl, "atslLastUpd.txt").toPath(), lastUpdate + "\n");
        }
        // Clearing the flag first means a true result can only come from this initCertDB run.
        CertDBUpdater.setNeedUpdate(false);
        call("initCertDB");
        return CertDBUpdater.isNeedUpdate();
    }

    private String log() throws Exception {
        return Files.readString(new File(root, ".ArubaKey/log/ArubaKey.log").toPath());
    }

    @Test
    void decidesWhetherTheTrustListNeedsAnUpdate() throws Exception {
        // Worked cases: no stamp gives true on both calls, a stamp of now gives false, one 31 days
        // old gives true, and the unparsable "yesterday" gives true.
        assertTrue(needUpdate(null));
        assertTrue(new File(tsl, "cert.cdb").exists());
        assertTrue(needUpdate(null));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss zzz");
        assertFalse(needUpdate(format.format(new Date())));
        assertTrue(needUpdate(format.format(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000))));
        assertTrue(needUpdate("yesterday"));
    }

    @Test
    void writesTheRootUpdaterConfigAndStartsIt() throws Exception {
        call("startRootUpdater");
        // With no RootUpdater.exe in the base folder the step only logs the missing program.
        assertTrue(log().contains("RootUpdater.exe not found"));

        File exe = new File(base, "RootUpdater.exe");
        // The script writes the arguments it gets into args.txt beside itself, so the test can
        // read the command line the step built.
        Files.writeString(exe.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/args.txt\"\n");
        exe.setExecutable(true);
        call("startRootUpdater");
        File config = new File(root, ".ArubaKey/rootUpdater.properties");
        File args = new File(base, "args.txt");
        // The program runs on its own, so the test polls until the arguments have been written.
        TestFiles.waitFor(() -> args.length() > 0);
        String[] words = Files.readString(args.toPath()).trim().split(" ");
        assertEquals("-cdbConfig", words[0]);
        // Quotes around the config path are stripped and canonical paths compared, since the step
        // may quote the path and write it in another form.
        assertEquals(config.getCanonicalFile(), new File(words[1].replace("\"", "")).getCanonicalFile());
        assertEquals("-updaterModel zalmeno.crypto.gui.model.RootUpdaterModel -guiApp zalmeno.crypto.gui.RootUpdaterApp",
                words[2] + " " + words[3] + " " + words[4] + " " + words[5]);

        Properties props = new Properties();
        try (InputStream in = new FileInputStream(config)) {
            props.load(in);
        }
        // The config paths are relative, here to the work folder, and the password must be filled
        // in rather than left as the placeholder.
        assertEquals("TSL", props.getProperty("homeFolder"));
        assertEquals("TSL/cert.cdb", props.getProperty("certDBFile"));
        assertEquals("log/rootUpdater.log", props.getProperty("loggerFileAppender"));
        assertEquals("INFO", props.getProperty("loggerLevel"));
        assertFalse(props.getProperty("certDBPassword").isEmpty());
        assertNotEquals("CERTDB_PASSWORD_PLACEHOLDER", props.getProperty("certDBPassword"));
    }

    @Test
    void logsTheLicenceRefusal() throws Exception {
        // startARMP also runs on its own; reading the log fails until the file exists, which the
        // poll treats as not yet.
        call("startARMP");
        TestFiles.waitFor(() -> {
            try {
                return log().contains("Licenza disattivata cancellare i file MachineID.bin");
            } catch (Exception notYet) {
                return false;
            }
        });
    }
}
