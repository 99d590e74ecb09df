// Stand-in of the validation engine's signer (hands on to BouncyCastle bcpkix).
package zalmeno.validator.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Store;

/**
 * One CMS signer with its countersigners, nested.
 */
public class ValidatedSigner {

    private final String name;
    private final List<ValidatedSigner> counterSigners = new ArrayList<>();

    ValidatedSigner(SignerInformation signer, Store<X509CertificateHolder> certificates) {
        Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
        String cn = "?";
        if (!matches.isEmpty()) {
            RDN[] rdns = matches.iterator().next().getSubject().getRDNs(BCStyle.CN);
            cn = rdns.length > 0 ? IETFUtils.valueToString(rdns[0].getFirst().getValue()) : "?";
        }
        this.name = cn;
        for (SignerInformation counterSigner : signer.getCounterSignatures().getSigners()) {
            counterSigners.add(new ValidatedSigner(counterSigner, certificates));
        }
    }

    public List<ValidatedSigner> getCounterSigners() {
        return counterSigners;
    }

    /**
     * The CN of the signer's certificate.
     */
    public String getName() {
        return name;
    }
}
