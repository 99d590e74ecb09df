// Stand-in of the crypto API's document input.
package it.actalis.ellips.capi.datahandlers.inputs;

public interface InputHandler {
}
