/*
 * Version.getVersion reads the version from a manifest file name in the .registry folder of the
 * root. With no folder, or with only the win-x86 ArubaKey and other products present, it returns
 * null. Adding ArubaKey-linux-x64-1.2.3-Manifest makes it return "1.2.3".
 */
package zalmeno.arubakeyverify.updater.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import zalmeno.arubakeyverify.TestFiles;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

    @TempDir
    File root;

    @Test
    void readsTheVersionOfTheMainPackage() throws Exception {
        TestFiles.apply(root);
        assertNull(Version.getVersion());

        File registry = new File(root, ".registry");
        registry.mkdirs();
        new File(registry, "ArubaKey-win-x86-1.0.0-Manifest").createNewFile();
        new File(registry, "Other-linux-x64-2.0.0-Manifest").createNewFile();
        assertNull(Version.getVersion());

        new File(registry, "ArubaKey-linux-x64-1.2.3-Manifest").createNewFile();
        assertEquals("1.2.3", Version.getVersion());
    }
}
