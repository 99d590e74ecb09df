/*
 * ClientUtils.createLogger writes to log/ArubaKey.log under the work folder at the level chosen by
 * --loglevel. With error, info lines are dropped, while errors from this logger and from the
 * library logger named by Constants.CAPI_LOGGER_NAME both reach the file.
 */
package zalmeno.arubakeyverify.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zalmeno.arubakeyverify.TestFiles;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientUtilsTest {

    @TempDir
    File root;

    @Test
    void logFileGetsPatternAndChosenLevel() throws Exception {
        TestFiles.apply(root, "--loglevel", "error");
        EllipsLogger logger = ClientUtils.createLogger("ArubaKey");
        logger.info("an info line");
        logger.error("an error line");
        EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME).error("a library line");

        String log = Files.readString(new File(root, ".ArubaKey/log/ArubaKey.log").toPath());
        assertFalse(log.contains("an info line"), log);
        // Each line carries the level in brackets, the calling class, method, file and line, then
        // "- " and the message.
        assertTrue(log.contains("[ERROR] ClientUtilsTest.logFileGetsPatternAndChosenLevel(ClientUtilsTest.java:"), log);
        assertTrue(log.contains("- an error line"), log);
        assertTrue(log.contains("- a library line"), log);
    }
}
