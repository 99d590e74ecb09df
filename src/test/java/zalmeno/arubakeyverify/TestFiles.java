/*
 * Static helpers shared by the tests: apply runs the verifier's command-line parser against a
 * temporary root, waitFor polls a condition, start launches a separate Java process, and
 * signedFile writes a CMS signed file. signer and counterSign both append to the static
 * certificates list, and signedFile clears it at the start and embeds it at the end. The shared
 * list means only one signedFile call may run at a time.
 */
package zalmeno.arubakeyverify;

import static org.junit.jupiter.api.Assertions.assertTrue;

import zalmeno.arubakeyverify.cmdline.ArubaKeyCmdLineParser;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

/**
 * Test helpers: an application folder applied as the command line names it, a wait, and the test
 * files: a CMS signed file with two signatures, each with two countersigners.
 */
public class TestFiles {

    /**
     * Every certificate made by signer since the last signedFile began; six after one call, for
     * two signers and four countersigners.
     */
    private static final List<X509CertificateHolder> certificates = new ArrayList<>();

    /**
     * Applies the verifier's command line with root/app/bin as the base folder (work folder
     * root/.ArubaKey) and returns the base folder.
     */
    public static File apply(File root, String... args) throws Exception {
        File base = new File(root, "app/bin");
        base.mkdirs();
        // --basedir comes first and the caller's arguments follow, so callers can add options and
        // file names.
        List<String> all = new ArrayList<>(List.of("--basedir", base.getPath()));
        all.addAll(List.of(args));
        ArubaKeyCmdLineParser.apply(ArubaKeyCmdLineParser.parse(all.toArray(new String[0])), false);
        return base;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 checks 100 ms apart, about 30 s. The condition is checked once more in the
        // assertion, so one that turns true during the last sleep still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in 30 s");
    }

    /**
     * A program of this checkout started as the README says, in the folder dir.
     */
    public static Process start(File dir, String mainClass, String... args) throws Exception {
        String root = System.getProperty("user.dir");
        // The classpath is the compiled classes plus every jar in target/lib, taken from the test
        // JVM's working folder and joined with ':' as on Unix-like systems.
        List<String> command = new ArrayList<>(List.of("java", "-cp", root + "/target/classes:" + root + "/target/lib/*", mainClass));
        command.addAll(List.of(args));
        // Output and errors go to dir/out.txt, which each start in the same folder replaces, so
        // only the last program's output stays there.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
    }

    /**
     * Each signer gets a new EC key pair and a self-signed certificate, whose issuer is its
     * subject, with serial 1, valid from now for one day.
     */
    private static SignerInfoGenerator signer(String cn) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(new X500Name("CN=" + cn), BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + cn), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate()));
        certificates.add(cert);
        // The signer info signs with the same private key and names the new certificate as its
        // signer.
        return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate()), cert);
    }

    /**
     * generateCounterSigners signs the target's signature value; the returned store holds the one
     * new countersigner.
     */
    private static SignerInformationStore counterSign(SignerInformation target, String cn) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(signer(cn));
        return generator.generateCounterSigners(target);
    }

    public static File signedFile(File dir) throws Exception {
        certificates.clear();
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(signer("First"));
        generator.addSignerInfoGenerator(signer("Second"));
        // true puts the content inside the signed data, so the file carries "content" itself.
        CMSSignedData data = generator.generate(new CMSProcessableByteArray("content".getBytes()), true);
        // Copied into a mutable list so that each signer can be replaced by its countersigned
        // form.
        List<SignerInformation> signers = new ArrayList<>(data.getSignerInfos().getSigners());
        for (int i = 0; i < signers.size(); i++) {
            // Each signer gets two countersigners, for example "Counter 0A" and "Counter 0B" for
            // the signer at index 0.
            List<SignerInformation> counterSigners = new ArrayList<>(counterSign(signers.get(i), "Counter " + i + "A").getSigners());
            counterSigners.addAll(counterSign(signers.get(i), "Counter " + i + "B").getSigners());
            signers.set(i, SignerInformation.addCounterSigners(signers.get(i), new SignerInformationStore(counterSigners)));
        }
        // Both calls return new objects; the certificates are replaced by all six collected ones,
        // with no CRLs.
        data = CMSSignedData.replaceSigners(data, new SignerInformationStore(signers));
        data = CMSSignedData.replaceCertificatesAndCRLs(data, new CollectionStore<>(certificates), null, null);
        // The file name holds a space, so callers also pass a path with a space to the code under
        // test.
        File file = new File(dir, "signed doc.p7m");
        Files.write(file.toPath(), data.getEncoded());
        return file;
    }
}
