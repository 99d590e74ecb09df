// Stand-in of the desktop framework's paragraph.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class Paragraph extends DOMElement {

    public Paragraph(String id, View view, boolean create) {
        super(id, view, create);
    }

    public void setInnerHTML(String html) {
        setInnerHTML(id, html, view);
    }
}
