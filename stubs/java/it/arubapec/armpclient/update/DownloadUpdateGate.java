// Stand-in of the update client's gate before an update is downloaded.
package it.arubapec.armpclient.update;

public interface DownloadUpdateGate {

    boolean canDownload();
}
