// Stand-in of the update client's end-of-update notice.
package it.arubapec.armpclient.update;

public interface EndUpdateNotifier {

    void updateEnded(String endState);
}
