// Stand-in of the GUI library's document entry of the validation form.
package zalmeno.crypto.gui.validation.panels;

import zalmeno.validator.bean.ValidatedDocument;

public class DocumentTreeElement {

    private final ValidatedDocument document;

    public DocumentTreeElement(ValidatedDocument document) {
        this.document = document;
    }

    public ValidatedDocument getDocument() {
        return document;
    }
}
