// Stand-in of the crypto API's language codes.
package it.actalis.ellips.capi.core.msg;

public enum LanguagesCode {
    EN, IT, DE
}
