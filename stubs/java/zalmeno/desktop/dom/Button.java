// Stand-in of the desktop framework's button.
package zalmeno.desktop.dom;

import zalmeno.desktop.Event;
import zalmeno.desktop.View;

import java.util.function.Consumer;

public class Button extends DOMElement {

    public Button(String id, View view, boolean create) {
        super(id, view, create);
    }

    public void onClick(Consumer<Event> handler) {
        view.onClick(id, handler);
    }
}
