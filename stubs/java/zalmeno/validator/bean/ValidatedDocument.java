// Stand-in of the validation engine's document (hands on to BouncyCastle bcpkix).
package zalmeno.validator.bean;

import it.actalis.ellips.capi.datahandlers.inputs.FileHandler;
import it.actalis.ellips.capi.datahandlers.inputs.InputHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * A file: a CMS signed file (DER) gives one signer per CMS signer; any other file is not signed.
 */
public class ValidatedDocument {

    private final FileHandler handler;
    private final List<ValidatedSigner> signers = new ArrayList<>();

    public ValidatedDocument(File file) {
        this.handler = new FileHandler(file);
        try {
            CMSSignedData signedData = new CMSSignedData(Files.readAllBytes(file.toPath()));
            for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
                signers.add(new ValidatedSigner(signer, signedData.getCertificates()));
            }
        } catch (IOException | CMSException | RuntimeException notSigned) {
            signers.clear();
        }
    }

    public boolean isSigned() {
        return !signers.isEmpty();
    }

    public InputHandler getHandler() {
        return handler;
    }

    public String getShortName() {
        return handler.getFile().getName();
    }

    public List<ValidatedSigner> getSigners() {
        return signers;
    }
}
