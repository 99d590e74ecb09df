// Stand-in of the crypto API's trust list update mode.
package it.actalis.ellips.capi.tsl.rootupdater;

public enum UpdateMode {
    ATSL
}
