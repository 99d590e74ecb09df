// Stand-in of the card library's card: plain stand-in of the device.
package it.arubapec.ca.pkcs11.card;

import it.actalis.ellips.capi.core.TokenSpi;

public class Card {

    public static class Atr {

        private final String message;

        Atr(String message) {
            this.message = message;
        }

        /**
         * The ATR in hex.
         */
        public String getMessage() {
            return message;
        }
    }

    private final TokenSpi token;
    private final Atr atr;

    Card(TokenSpi token, String atrHex) {
        this.token = token;
        this.atr = new Atr(atrHex);
    }

    public TokenSpi getToken() {
        return token;
    }

    public Atr getAtr() {
        return atr;
    }
}
