/*
 * Constants for the licensing voucher, overridable by system property, and the application name.
 */
package zalmeno.arubakeyverify.utils;

public class ArubaKeyConstants {

    public static final String ARUBAKEY_VOUCHER= System.getProperty("arubakey.licensing.voucher", "XXXX-XXXX-XXXX-XXXX");
    public static final String ARUBAKEY_APP = "arubakey";

}
