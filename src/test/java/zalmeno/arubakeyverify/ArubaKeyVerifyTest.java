/*
 * Starts the verifier as separate Java processes in a temporary root and judges them only by exit
 * codes, the merged output in out.txt, files in the work folder and its log. The first test covers
 * a whole run: a first instance comes up, a second start with a document ends with 0 while the
 * first keeps running, and a --kill_process start ends the first. The second test covers the exit
 * codes of command line errors.
 */
package zalmeno.arubakeyverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArubaKeyVerifyTest {

    @TempDir
    File root;

    private String log() throws Exception {
        return Files.readString(new File(root, ".ArubaKey/log/ArubaKey.log").toPath());
    }

    @Test
    void startsTakesFilesFromASecondStartAndEndsOnKill() throws Exception {
        String base = new File(root, "app/bin").getPath();
        new File(base).mkdirs();
        Files.copy(new File("stubs/bin/cert.cdb").toPath(), new File(base, "cert.cdb").toPath());
        Files.copy(new File("stubs/bin/RootUpdater.exe").toPath(), new File(base, "RootUpdater.exe").toPath());
        File doc = new File(root, "doc.txt");
        Files.writeString(doc.toPath(), "text");

        // The log line about ARMP or the licence refusal shows that start() has got past the cert
        // DB and root updater steps.
        Process first = TestFiles.start(root, ArubaKeyVerify.class.getName(), "--basedir", base, doc.getPath());
        TestFiles.waitFor(() -> {
            try {
                return log().contains("ARMP") || log().contains("Licenza disattivata");
            } catch (Exception notYet) {
                return false;
            }
        });
        // By now initCertDB has put the cert DB into the work folder's TSL folder.
        assertTrue(new File(root, ".ArubaKey/TSL/cert.cdb").exists());
        // The root updater rewrites the cert DB as soon as it starts; the update control reloads it.
        TestFiles.waitFor(() -> {
            try {
                return log().contains("Cert DB reloaded");
            } catch (Exception notYet) {
                return false;
            }
        });
        // A second start with the same document must end by itself with 0 within 60 seconds while
        // the first instance stays alive.
        Process second = TestFiles.start(root, ArubaKeyVerify.class.getName(), "--basedir", base, doc.getPath());
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        assertTrue(first.isAlive());

        // The kill start asks the running instance to end; the first process must then exit with
        // 0.
        Process kill = TestFiles.start(root, ArubaKeyVerify.class.getName(), "--basedir", base, "--kill_process");
        assertTrue(kill.waitFor(60, TimeUnit.SECONDS));
        assertTrue(first.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, first.exitValue());
    }

    @Test
    void commandLineErrorsEndTheProgram() throws Exception {
        Process help = TestFiles.start(root, ArubaKeyVerify.class.getName(), "--help");
        assertTrue(help.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, help.exitValue());
        // The help text is read from out.txt, where TestFiles.start sends both output and errors.
        assertTrue(Files.readString(new File(root, "out.txt").toPath()).contains("-ll,--loglevel <arg>"));

        Process bogus = TestFiles.start(root, ArubaKeyVerify.class.getName(), "--bogus");
        assertTrue(bogus.waitFor(60, TimeUnit.SECONDS));
        // An unknown option ends the program with exit code 1.
        assertEquals(1, bogus.exitValue());

        // The config name points at a folder under the work folder, which cannot be read as a
        // config file, so the program ends with 255 and writes its reason to verify.error in the
        // working folder.
        new File(root, ".ArubaKey/folder").mkdirs();
        new File(root, "app/bin").mkdirs();
        Process config = TestFiles.start(root, ArubaKeyVerify.class.getName(),
                "--basedir", new File(root, "app/bin").getPath(), "--config", "folder");
        assertTrue(config.waitFor(60, TimeUnit.SECONDS));
        assertEquals(255, config.exitValue());
        assertTrue(Files.readString(new File(root, "verify.error").toPath()).contains("unable to read"));
    }
}
