/*
 * ConfigurationTranslator.translate turns a legacy asign.ini into ArubaKey.properties keys,
 * converting values on the way. It returns true only when it wrote something. Keys it does not
 * know, and values it cannot convert, are dropped. The helper writes the ini, requires true and
 * loads the output back for checking.
 */
package zalmeno.arubakeyverify.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTranslatorTest {

    @TempDir
    File dir;

    private Properties translate(String legacy) throws Exception {
        File ini = new File(dir, "asign.ini");
        Files.writeString(ini.toPath(), legacy);
        File out = new File(dir, "ArubaKey.properties");
        assertTrue(ConfigurationTranslator.translate(out, ini));

        Properties props = new Properties();
        try (InputStream in = new FileInputStream(out)) {
            props.load(in);
        }
        return props;
    }

    @Test
    void translatesTheLegacyKeys() throws Exception {
        // The section header is ignored, and the "\:" escapes in the TSA address come out as plain
        // colons.
        Properties props = translate("[general]\n"
                + "ArFDTsaUrl=https\\://tsa.test\\:8443/tsa\n"
                + "ArFDProxyName=http://proxy.test\n"
                + "ArFDSocks5Name=ftp://socks.test\n"
                + "autoProxy=S\n"
                + "preferOCSP=D\n"
                + "cacheCRL=a=b\n"
                + "ArFDTsaUser=\n"
                + "loggerLevel=2\n"
                + "timeZone=CEST\n"
                + "lang=it\n"
                + "unknownKey=x\n");
        assertEquals("https://tsa.test:8443/tsa", props.getProperty("server.tsa.server.address"));
        assertEquals("proxy.test", props.getProperty("network.proxy.generic.host"));
        assertEquals("http", props.getProperty("network.proxy.generic.type"));
        assertEquals("socks.test", props.getProperty("network.proxy.ldap.host"));
        assertEquals(null, props.getProperty("network.proxy.ldap.type"));
        assertEquals("automatic", props.getProperty("network.proxy.generic.mode"));
        assertEquals("CRLONLY", props.getProperty("app.prefer.ocsp"));
        assertEquals("DEBUG", props.getProperty("user.log.level"));
        assertEquals("UTC+2", props.getProperty("user.time.zone"));
        assertEquals("it", props.getProperty("user.language"));
        assertEquals("a=b", props.getProperty("app.cache.crl"));
        // Eleven legacy keys give ten properties: the empty ArFDTsaUser and unknownKey are
        // dropped, and the proxy name yields both host and type.
        assertEquals(10, props.size(), props.toString());
    }

    @Test
    void keepsProxyHostsWithoutScheme() throws Exception {
        // Hosts without a scheme are kept as they are and get no type, so only two properties come
        // out.
        Properties props = translate("ArFDProxyName=proxy.test\nArFDSocks5Name=socks.test\n");
        assertEquals("proxy.test", props.getProperty("network.proxy.generic.host"));
        assertEquals("socks.test", props.getProperty("network.proxy.ldap.host"));
        assertEquals(2, props.size(), props.toString());
    }

    @Test
    void missingOrUselessFileGivesNoConfig() throws Exception {
        File out = new File(dir, "ArubaKey.properties");
        // A missing file gives false; a file holding only an unknown key and the unmapped
        // loggerLevel 7 also gives false and leaves no output file.
        assertFalse(ConfigurationTranslator.translate(out, new File(dir, "missing.ini")));
        File ini = new File(dir, "asign.ini");
        Files.writeString(ini.toPath(), "unknownKey=x\nloggerLevel=7\n");
        assertFalse(ConfigurationTranslator.translate(out, ini));
        assertFalse(out.exists());
    }
}
