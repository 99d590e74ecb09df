// Stand-in of the desktop framework's div.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class DivContainer extends DOMElement {

    public DivContainer(String id, View view, boolean create) {
        super(id, view, create);
    }

    public void setVisible(boolean visible) {
        setStyle(id, "display", visible ? "" : "none", view);
    }

    public static void setStyle(String id, String property, String value, View view) {
        view.execute(element(id) + ".style.setProperty(" + View.quote(property) + ", " + View.quote(value) + ");");
    }
}
