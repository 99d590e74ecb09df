// Stand-in of the crypto API's network settings (working replacement).
package it.actalis.ellips.capi.http.arubautils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class NetworkConfig {

    private String proxy;
    private String proxyPort;
    private String proxyType;
    private String proxyUser;
    private String proxyPassword;
    private String ldapProxy;
    private String ldapProxyPort;
    private String ldapProxyType;
    private String providerName;

    public void setProxy(String host, String port, String type, String user, String password) {
        this.proxy = host;
        this.proxyPort = port;
        this.proxyType = type;
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setLdapProxy(String host, String port, String type) {
        this.ldapProxy = host;
        this.ldapProxyPort = port;
        this.ldapProxyType = type;
    }

    public String getProxy() {
        return proxy;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyType() {
        return proxyType;
    }

    public String getLdapProxy() {
        return ldapProxy;
    }

    public String getLdapProxyPort() {
        return ldapProxyPort;
    }

    public String getLdapProxyType() {
        return ldapProxyType;
    }

    public void setProvidername(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Answers the proxy's requests for a password with the proxy user and password.
     */
    public Authenticator getProxyauthenticator() {
        final String user = proxyUser == null ? "" : proxyUser;
        final char[] password = proxyPassword == null ? new char[0] : proxyPassword.toCharArray();
        return new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                if (getRequestorType() != RequestorType.PROXY) {
                    return null;
                }
                return new PasswordAuthentication(user, password);
            }
        };
    }
}
