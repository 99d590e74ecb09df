// Stand-in of the card library's card service: plain stand-in of the device, on javax.smartcardio.
package it.arubapec.ca.pkcs11.card;

import it.actalis.ellips.capi.core.TokenSpi;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.bouncycastle.util.encoders.Hex;

public class CardService {

    private static final CardService instance = new CardService();

    public static CardService getInstance() {
        return instance;
    }

    /**
     * The cards in the readers that javax.smartcardio sees; none without a reader.
     */
    public List<Card> retrieveCardList() {
        List<Card> cards = new ArrayList<>();
        try {
            for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list()) {
                if (terminal.isCardPresent()) {
                    javax.smartcardio.Card card = terminal.connect("*");
                    cards.add(new Card(new TokenSpi(terminal), Hex.toHexString(card.getATR().getBytes())));
                    card.disconnect(false);
                }
            }
        } catch (CardException | RuntimeException noReader) {
            return cards;
        }
        return cards;
    }
}
