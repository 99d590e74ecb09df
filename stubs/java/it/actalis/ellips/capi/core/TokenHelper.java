// Stand-in of the crypto API's token helper: plain stand-in of the device, with no PKCS#11 module.
package it.actalis.ellips.capi.core;

import it.actalis.pkcs11.CapiPKCS11Exception;

public class TokenHelper {

    public static void openPublicSession(TokenSpi token) throws CapiPKCS11Exception {
    }

    /**
     * No PKCS#11 module here: no objects.
     */
    public static String[] listObjects(TokenSpi token, String label, byte objectClass) throws CapiPKCS11Exception {
        return new String[0];
    }

    public static String getCertificate(TokenSpi token, String alias) throws CapiException {
        throw new CapiException("no PKCS#11 module to read " + alias + " on " + token.getName(), 4001);
    }
}
