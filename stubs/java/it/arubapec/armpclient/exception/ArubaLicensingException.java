// Stand-in of the licensing client's exception.
package it.arubapec.armpclient.exception;

public class ArubaLicensingException extends Exception {

    private final String codeError;

    public ArubaLicensingException(String message, String codeError) {
        super(message);
        this.codeError = codeError;
    }

    public String getCodeError() {
        return codeError;
    }
}
