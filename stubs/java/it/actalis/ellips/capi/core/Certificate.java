// Stand-in of the crypto API's certificate: an X.509 certificate.
package it.actalis.ellips.capi.core;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Certificate {

    private final X509Certificate certificate;

    public Certificate(byte[] encoded) throws CapiException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException ex) {
            throw new CapiException(ex.getMessage(), 4002);
        }
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    public X509Certificate getInternalCert() {
        return certificate;
    }
}
