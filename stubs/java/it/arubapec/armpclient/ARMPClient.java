// Stand-in of the licensing client: a licence server, which the stand-in builder never reaches.
package it.arubapec.armpclient;

import it.arubapec.armpclient.exception.ArubaLicensingException;

public interface ARMPClient {

    String getMachineUUID() throws ArubaLicensingException;
}
