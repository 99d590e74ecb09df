// Stand-in of the licensing and update client: a licence server, so build() always refuses.
package it.arubapec.armpclient;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;
import it.arubapec.armpclient.exception.ArubaLicensingException;
import it.arubapec.armpclient.update.ApplyUpdateGate;
import it.arubapec.armpclient.update.DownloadUpdateGate;
import it.arubapec.armpclient.update.EndUpdateNotifier;
import it.arubapec.armpclient.update.ProgressIndicator;
import it.arubapec.armpclient.update.bean.Classifier;

public class ARMPClientBuilder {

    private final String folder;
    private final String app;

    public ARMPClientBuilder(String folder, String app) {
        this.folder = folder;
        this.app = app;
    }

    public ARMPClientBuilder setVoucher(String voucher) {
        return this;
    }

    public ARMPClientBuilder setPingOnStart(boolean ping) {
        return this;
    }

    public ARMPClientBuilder setCheckLicenseOnPing(boolean check) {
        return this;
    }

    public ARMPClientBuilder setCheckRevocation(boolean check) {
        return this;
    }

    public ARMPClientBuilder setGraphometricSoftware(boolean graphometric) {
        return this;
    }

    public ARMPClientBuilder setNetworkConfig(NetworkConfig config) {
        return this;
    }

    public ARMPClientBuilder setVersion(String version) {
        return this;
    }

    public ARMPClientBuilder setClassifier(Classifier classifier) {
        return this;
    }

    public ARMPClientBuilder setDownloadUpdateGate(DownloadUpdateGate gate) {
        return this;
    }

    public ARMPClientBuilder setApplyUpdateGate(ApplyUpdateGate gate) {
        return this;
    }

    public ARMPClientBuilder setTotalProgressIndicator(ProgressIndicator indicator) {
        return this;
    }

    public ARMPClientBuilder setCurrentProgressIndicator(ProgressIndicator indicator) {
        return this;
    }

    public ARMPClientBuilder setEndUpdateNotifier(EndUpdateNotifier notifier) {
        return this;
    }

    /**
     * The licence server is not here: the licence is always refused.
     */
    public ARMPClient build() throws ArubaLicensingException {
        throw new ArubaLicensingException("licence of " + app + " in " + folder + " not active", "LICENSE_NOT_ACTIVE");
    }
}
