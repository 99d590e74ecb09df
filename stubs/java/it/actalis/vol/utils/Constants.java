// Stand-in of the crypto API's constants.
package it.actalis.vol.utils;

public class Constants {

    public static final String CAPI_LOGGER_NAME = "capi";
}
