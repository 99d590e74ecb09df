// Stand-in of the GUI library's add-signature hook.
package zalmeno.crypto.gui.validation.addsignature;

import zalmeno.crypto.gui.validation.panels.DocumentTreeElement;
import zalmeno.desktop.dom.Tree;
import zalmeno.desktop.dom.TreeNode;
import zalmeno.desktop.observable.ObservableObject;

public interface SignatureInterface {

    int addSignature(ObservableObject<DocumentTreeElement> selectedDocument, ObservableObject<TreeNode> selectedSignature,
            Tree signaturesTree);

    int addCounterSignature(ObservableObject<DocumentTreeElement> selectedDocument,
            ObservableObject<TreeNode> selectedSignature, Tree signaturesTree);

    void undo();
}
