// Stand-in of the validation engine's settings.
package zalmeno.validator;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;

import java.io.File;
import java.net.Authenticator;

public class ValidatorConfig {

    private File certDBFile;
    private String certDBPassword;
    private Authenticator proxyAuthenticator;
    private NetworkConfig netConfiguration;

    public void setCertDB(File file, String password) {
        this.certDBFile = file;
        this.certDBPassword = password;
    }

    public File getCertDBFile() {
        return certDBFile;
    }

    public String getCertDBPassword() {
        return certDBPassword;
    }

    public void setProxyAuthenticator(Authenticator proxyAuthenticator) {
        this.proxyAuthenticator = proxyAuthenticator;
    }

    public void setNetConfiguration(NetworkConfig netConfiguration) {
        this.netConfiguration = netConfiguration;
    }
}
