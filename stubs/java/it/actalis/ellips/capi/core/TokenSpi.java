// Stand-in of the crypto API's token: plain stand-in of the device, a card seen by javax.smartcardio.
package it.actalis.ellips.capi.core;

import javax.smartcardio.CardTerminal;

public class TokenSpi {

    private final CardTerminal terminal;

    public TokenSpi(CardTerminal terminal) {
        this.terminal = terminal;
    }

    public String getName() {
        return terminal.getName();
    }
}
