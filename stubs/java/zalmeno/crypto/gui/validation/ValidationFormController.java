// Stand-in of the GUI library's validation form: lists the documents, shows the signature tree of
// the selected one and hands "Add signature" / "Add countersignature" to the SignatureInterface.
package zalmeno.crypto.gui.validation;

import zalmeno.crypto.gui.functionality.ValidationFacade;
import zalmeno.crypto.gui.model.DocumentsToValidate;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.CGController;
import zalmeno.crypto.gui.utils.rootupdater.CertDBUpdater;
import zalmeno.crypto.gui.utils.treeview.TreeItem;
import zalmeno.crypto.gui.validation.addsignature.SignatureInterface;
import zalmeno.crypto.gui.validation.panels.DocumentTreeElement;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.Tree;
import zalmeno.desktop.dom.TreeNode;
import zalmeno.desktop.observable.ObservableObject;
import zalmeno.validator.ValidatorConfig;
import zalmeno.validator.bean.ValidatedDocument;
import zalmeno.validator.bean.ValidatedSigner;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ValidationFormController extends CGController {

    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
    private static final String PAGE = "/zalmeno/crypto/gui/validation/ValidationForm.html";

    private final SignatureInterface signatureInterface;
    private final List<ValidatedDocument> documents = new ArrayList<>();
    private final ObservableObject<DocumentTreeElement> selectedDocument = new ObservableObject<>(null);
    private final ObservableObject<TreeNode> selectedSignature = new ObservableObject<>(null);
    private Tree signaturesTree;
    private volatile boolean loaded;

    public ValidationFormController(String page, String bodyId, List<String> scripts, SignatureInterface signatureInterface) {
        super(page == null ? PAGE : page, scripts, bodyId);
        this.signatureInterface = signatureInterface;
        DocumentsToValidate.getInstance().addListener(file -> {
            synchronized (documents) {
                documents.add(ValidationFacade.validate(file));
            }
            refresh();
        });
        validateAll();
    }

    private void validateAll() {
        synchronized (documents) {
            documents.clear();
            for (File file : DocumentsToValidate.getInstance().getFiles()) {
                documents.add(ValidationFacade.validate(file));
            }
        }
    }

    @Override
    protected void documentOnLoad() {
        signaturesTree = new Tree("signatures", view, false);
        DOMElement.setInnerHTML("trustList", CertDBUpdater.isNeedUpdate()
                ? "The trust list needs an update" : "The trust list is up to date", view);
        new Button("addSignature", view, false).onClick(evt -> showResult("Add signature",
                signatureInterface.addSignature(selectedDocument, selectedSignature, signaturesTree)));
        new Button("addCounterSignature", view, false).onClick(evt -> showResult("Add countersignature",
                signatureInterface.addCounterSignature(selectedDocument, selectedSignature, signaturesTree)));
        loaded = true;
        refresh();
    }

    private void showResult(String action, int code) {
        DOMElement.setInnerHTML("result", action + ": " + code, view);
    }

    /**
     * Writes the list of documents into the page.
     */
    @Override
    public void refresh() {
        if (!loaded) {
            return;
        }
        List<ValidatedDocument> shown;
        synchronized (documents) {
            shown = new ArrayList<>(documents);
        }
        StringBuilder rows = new StringBuilder("<tr><th>Document</th><th>State</th><th>Signatures</th></tr>");
        for (int i = 0; i < shown.size(); i++) {
            ValidatedDocument doc = shown.get(i);
            rows.append("<tr class='document' id='document_").append(i).append("'><td>")
                    .append(doc.getShortName().replace("&", "&amp;").replace("<", "&lt;")).append("</td><td>")
                    .append(doc.isSigned() ? "Signed" : "Not signed").append("</td><td>")
                    .append(doc.getSigners().size()).append("</td></tr>");
        }
        DOMElement.setInnerHTML("documents", rows.toString(), view);
        for (int i = 0; i < shown.size(); i++) {
            ValidatedDocument doc = shown.get(i);
            String rowId = "document_" + i;
            new Button(rowId, view, false).onClick(evt -> selectDocument(rowId, doc));
        }
    }

    private void selectDocument(String rowId, ValidatedDocument doc) {
        view.execute("document.querySelectorAll('.document').forEach(function(r) { r.classList.remove('selected'); });"
                + "document.getElementById('" + rowId + "').classList.add('selected');");
        selectedDocument.setValue(new DocumentTreeElement(doc));
        selectedSignature.setValue(null);
        signaturesTree.getChildren().clear();
        for (ValidatedSigner signer : doc.getSigners()) {
            signaturesTree.getChildren().add(node(signer));
        }
        signaturesTree.render(selectedSignature::setValue);
    }

    private static TreeNode node(ValidatedSigner signer) {
        TreeNode node = new TreeNode(signer.getName(), new TreeItem(signer));
        for (ValidatedSigner counterSigner : signer.getCounterSigners()) {
            node.getChildren().add(node(counterSigner));
        }
        return node;
    }

    /**
     * When the cert DB does not load, puts the default one in its place and loads it; then
     * validates the listed documents again.
     */
    public void reloadCorruptedCdb(ValidatorConfig config) {
        try {
            ValidationFacade.loadCertDB(config);
        } catch (Exception corrupted) {
            logger.error("Cert DB " + config.getCertDBFile() + " not loaded, restoring the default one: "
                    + corrupted.getMessage());
            try {
                File defaultCdb = new File(ClientProperties.getInstance().get(AppProperties.CDB_DEFAULT_FILE, ""));
                Files.copy(defaultCdb.toPath(), config.getCertDBFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                ValidationFacade.loadCertDB(config);
            } catch (Exception ex) {
                logger.error("Default cert DB not loaded: " + ex.getMessage(), ex);
                return;
            }
        }
        logger.info("Cert DB reloaded: " + config.getCertDBFile());
        validateAll();
        refresh();
    }
}
