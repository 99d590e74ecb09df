// Stand-in of the desktop framework's page element: wraps the element with that id.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class DOMElement {

    protected final String id;
    protected final View view;

    public DOMElement(String id, View view, boolean create) {
        this.id = id;
        this.view = view;
    }

    static String element(String id) {
        return "document.getElementById(" + View.quote(id) + ")";
    }

    public static void setInnerHTML(String id, String html, View view) {
        view.execute(element(id) + ".innerHTML = " + View.quote(html) + ";");
    }
}
