// Stand-in of the update client's gate before an update is applied.
package it.arubapec.armpclient.update;

public interface ApplyUpdateGate {

    boolean canApply();
}
