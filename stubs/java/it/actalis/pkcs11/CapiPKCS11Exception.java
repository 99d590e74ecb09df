// Stand-in of the crypto API's PKCS#11 exception.
package it.actalis.pkcs11;

public class CapiPKCS11Exception extends Exception {
}
