// Stand-in of the crypto API's checked exception.
package it.actalis.ellips.capi.core;

public class CapiException extends Exception {

    public CapiException(String message, int code) {
        super(message + " (" + code + ")");
    }
}
