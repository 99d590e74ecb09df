// Stand-in of the desktop framework's text area.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class TextArea extends DOMElement {

    public TextArea(String id, View view, boolean create) {
        super(id, view, create);
    }

    /**
     * Appends the text as a new line.
     */
    public void println(String text) {
        view.execute(element(id) + ".value += " + View.quote(text + "\n") + ";");
    }
}
