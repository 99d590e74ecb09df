/*
 * Checks what ArubaKeyCmdLineParser leaves behind after apply: values in the ClientProperties
 * singleton, the JVM default Locale and the DocumentsToValidate list. Every case goes through
 * TestFiles.apply, so the base folder is root/app/bin. Besides options, the parser reads proxy
 * settings from default.conf and the language from lang.ini in the base folder. The state is
 * global, so each test reads it right after its own apply.
 */
package zalmeno.arubakeyverify.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import zalmeno.arubakeyverify.TestFiles;
import zalmeno.crypto.gui.model.DocumentsToValidate;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.NetworkProperties;
import zalmeno.crypto.gui.properties.UserProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArubaKeyCmdLineParserTest {

    @TempDir
    File root;

    /**
     * The cast lets keys from AppProperties, UserProperties and NetworkProperties share one
     * helper.
     */
    private static String get(Object property) {
        return ClientProperties.getInstance().get((zalmeno.crypto.gui.utils.Property) property);
    }

    @Test
    void appliesFoldersLevelLanguageAndFiles() throws Exception {
        File docs = new File(root, "docs");
        File inside = new File(docs, "a.txt");
        new File(docs, "sub").mkdirs();
        Files.writeString(inside.toPath(), "a");
        File spaced = new File(root, "My Doc.txt");
        Files.writeString(spaced.toPath(), "b");
        File massive = new File(root, "massive.txt");
        Files.writeString(massive.toPath(), "c");

        // The path "My Doc.txt" is passed as two arguments, and a.txt is named both through
        // --rootdir and directly.
        TestFiles.apply(root, "--workdir", "work", "--logdir", "logs", "--logfile", "x.log", "--loglevel", "debug",
                "--lang", "it_IT", "--tsldir", "tsl", "--cdb", "my.cdb", "--cdbpwd", "pw", "--crl", "crls",
                "--rootdir", docs.getPath(), "--massive-input", massive.getPath(),
                root.getPath() + "/My", "Doc.txt", inside.getPath());

        File work = new File(root, "work").getCanonicalFile();
        // The relative names come out under the work folder: logs/x.log, tsl/my.cdb and crls.
        assertEquals(work, new File(get(AppProperties.WORK_FOLDER)).getCanonicalFile());
        assertEquals(new File(work, "logs/x.log"), new File(get(AppProperties.LOG_FILE)).getCanonicalFile());
        assertEquals(new File(work, "tsl/my.cdb"), new File(get(AppProperties.CDB_FILE)).getCanonicalFile());
        assertEquals(new File(work, "crls"), new File(get(AppProperties.CRL_FOLDER)).getCanonicalFile());
        // The default cert DB stays cert.cdb in the base folder whatever --cdb says.
        assertEquals(new File(root, "app/bin/cert.cdb").getCanonicalFile(),
                new File(get(AppProperties.CDB_DEFAULT_FILE)).getCanonicalFile());
        assertEquals("pw", get(AppProperties.CDB_PSW));
        // The level is upper-cased, and it_IT gives the language "IT" and the Italian default
        // locale.
        assertEquals("DEBUG", get(UserProperties.LOG_LEVEL));
        assertEquals("IT", get(UserProperties.LANGUAGE));
        assertEquals(Locale.ITALY, Locale.getDefault());
        // Each file appears once, the empty sub folder adds nothing, and the two split arguments
        // are found as one file.
        assertEquals(List.of(inside, massive, spaced), DocumentsToValidate.getInstance().getFiles());
    }

    /**
     * Produces a password in the form default.conf stores it: the bytes padded with ISO 7816-4 to
     * a multiple of 8, encrypted with RC2 in ECB mode and hex-encoded. For "s3cret pass", 11 bytes
     * give one 16-byte block pair; an 8-byte password would still get a whole extra block.
     */
    private static String encrypt(String password) throws Exception {
        byte[] plain = password.getBytes();
        byte[] block = new byte[(plain.length / 8 + 1) * 8];
        System.arraycopy(plain, 0, block, 0, plain.length);
        new ISO7816d4Padding().addPadding(block, plain.length);
        Cipher rc2 = Cipher.getInstance("RC2/ECB/NoPadding");
        rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode("3145323430"), "RC2"));
        return Hex.toHexString(rc2.doFinal(block));
    }

    @Test
    void readsProxiesFromDefaultConfAndSavesThem() throws Exception {
        File base = new File(root, "app/bin");
        base.mkdirs();
        // noproxy=false with an address gives manual mode, with the URL split into host, port and
        // type; noproxy=true gives direct.
        Files.writeString(new File(base, "default.conf").toPath(), "[proxy]\nnoproxy=false\n"
                + "address=http://proxy.local:3128\nusername=alice\npassword=" + encrypt("s3cret pass") + "\n"
                + "[ldap_proxy]\nnoproxy=true\naddress=socks://ldap.local:1080\n");
        TestFiles.apply(root);

        assertEquals("proxy.local", get(NetworkProperties.PROXY_GENERIC_HOST));
        assertEquals("3128", get(NetworkProperties.PROXY_GENERIC_PORT));
        assertEquals("http", get(NetworkProperties.PROXY_GENERIC_TYPE));
        assertEquals("alice", get(NetworkProperties.PROXY_GENERIC_USER));
        assertEquals("s3cret pass", get(NetworkProperties.PROXY_GENERIC_PSW));
        assertEquals("manual", get(NetworkProperties.PROXY_GENERIC_MODE));
        assertEquals("direct", get(NetworkProperties.PROXY_LDAP_MODE));
        // The applied settings are saved to ArubaKey.properties in the work folder with the
        // password decrypted.
        String saved = Files.readString(new File(root, ".ArubaKey/ArubaKey.properties").toPath());
        assertEquals(true, saved.contains("network.proxy.generic.psw=s3cret pass"), saved);
    }

    @Test
    void readsLanguageFromLangIniAndLangPath() throws Exception {
        File base = new File(root, "app/bin");
        base.mkdirs();
        File other = new File(root, "other.ini");
        Files.writeString(other.toPath(), "[lang]\nlang=it_IT\n");
        // langpath sends the lookup to another ini file, whose lang value is then used.
        Files.writeString(new File(base, "lang.ini").toPath(), "[lang]\nlangpath=" + other.getPath() + "\n");
        TestFiles.apply(root);
        assertEquals(Locale.ITALY, Locale.getDefault());

        // A lang value written straight in lang.ini is used too, and en_US is expected to give the
        // UK locale.
        Files.writeString(new File(base, "lang.ini").toPath(), "[lang]\nlang=en_US\n");
        TestFiles.apply(root);
        assertEquals(Locale.UK, Locale.getDefault());
    }
}
