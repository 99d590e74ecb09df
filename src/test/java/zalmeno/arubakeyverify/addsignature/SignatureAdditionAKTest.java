/*
 * Tests SignatureAdditionAK on a real signed file from TestFiles, with a sign.exe script in the
 * base folder that appends each argument line it gets to sign.log. select validates a file and
 * rebuilds the shared tree from its signers, so that tree positions follow signer and
 * countersigner indexes. signature holds the selected node, or null for none. The add methods
 * return 0 when the sign program was started and a negative code when they refuse.
 */
package zalmeno.arubakeyverify.addsignature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import zalmeno.arubakeyverify.TestFiles;
import zalmeno.crypto.gui.functionality.ValidationFacade;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.treeview.TreeItem;
import zalmeno.crypto.gui.validation.panels.DocumentTreeElement;
import zalmeno.desktop.dom.Tree;
import zalmeno.desktop.dom.TreeNode;
import zalmeno.desktop.observable.ObservableObject;
import zalmeno.validator.bean.ValidatedDocument;
import zalmeno.validator.bean.ValidatedSigner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureAdditionAKTest {

    @TempDir
    File base;

    private final SignatureAdditionAK addition = new SignatureAdditionAK();
    private final ObservableObject<TreeNode> signature = new ObservableObject<>(null);
    private final Tree tree = new Tree("signatures", null, false);
    private File signed;

    @BeforeEach
    void setUp() throws Exception {
        // The base folder is where the sign program and the signed file are placed.
        ClientProperties.getInstance().set(AppProperties.BASE_FOLDER, base.getPath(), ClientProperties.Priority.CMD_LINE);
        File signExe = new File(base, "sign.exe");
        // "$*" joins all arguments with spaces, so each run adds one line; the test reads sign.log
        // in the base folder.
        Files.writeString(signExe.toPath(), "#!/bin/sh\necho \"$*\" >> sign.log\n");
        signExe.setExecutable(true);
        signed = TestFiles.signedFile(base);
    }

    /**
     * Builds a node for the signer and, recursively, one child per countersigner in the order
     * getCounterSigners gives.
     */
    private static TreeNode node(ValidatedSigner signer) {
        TreeNode node = new TreeNode(signer.getName(), new TreeItem(signer));
        signer.getCounterSigners().forEach(counterSigner -> node.getChildren().add(node(counterSigner)));
        return node;
    }

    private ObservableObject<DocumentTreeElement> select(File file) {
        ValidatedDocument doc = ValidationFacade.validate(file);
        // Clearing first keeps a later select from stacking the new signers after the old ones.
        tree.getChildren().clear();
        doc.getSigners().forEach(signer -> tree.getChildren().add(node(signer)));
        return new ObservableObject<>(new DocumentTreeElement(doc));
    }

    /**
     * The sign program runs on its own, so this waits until the log holds exactly the expected
     * number of lines.
     */
    private List<String> signLog(int lines) throws Exception {
        File log = new File(base, "sign.log");
        TestFiles.waitFor(() -> log.exists() && log.length() > 0 && lines == readLines(log).size());
        return readLines(log);
    }

    /**
     * An empty list while the file cannot be read lets the wait simply try again.
     */
    private static List<String> readLines(File log) {
        try {
            return Files.readAllLines(log.toPath());
        } catch (Exception ex) {
            return List.of();
        }
    }

    @Test
    void startsTheSignProgramForSignatureAndCountersignature() throws Exception {
        ObservableObject<DocumentTreeElement> doc = select(signed);
        assertEquals(2, tree.getChildren().size());
        // Adding a signature needs no selected node and passes only the absolute file path.
        assertEquals(0, addition.addSignature(doc, signature, tree));
        assertEquals(List.of("--addsign " + signed.getAbsolutePath()), signLog(1));

        // The second countersigner of the first signer is addressed as "0.1", indexes joined with
        // dots from the top signer down.
        signature.setValue(tree.getChildren().get(0).getChildren().get(1));
        assertEquals(0, addition.addCounterSignature(doc, signature, tree));
        assertEquals("--countersign 0.1 " + signed.getAbsolutePath(), signLog(2).get(1));

        signature.setValue(tree.getChildren().get(1));
        assertEquals(0, addition.addCounterSignature(doc, signature, tree));
        assertEquals("--countersign 1 " + signed.getAbsolutePath(), signLog(3).get(2));
    }

    @Test
    void refusesWithItsCodes() throws Exception {
        // -100 when the document holder is null or holds null.
        assertEquals(-100, addition.addSignature(null, signature, tree));
        assertEquals(-100, addition.addCounterSignature(new ObservableObject<>(null), signature, tree));

        File text = new File(base, "plain.txt");
        Files.writeString(text.toPath(), "text");
        // A plain text file without signatures gives -700.
        assertEquals(-700, addition.addSignature(select(text), signature, tree));

        ObservableObject<DocumentTreeElement> doc = select(signed);
        // Countersigning with no node selected gives -600.
        assertEquals(-600, addition.addCounterSignature(doc, signature, tree));

        signed.delete();
        // Once the file is gone both methods give -200, even with a node selected.
        assertEquals(-200, addition.addSignature(doc, signature, tree));
        signature.setValue(tree.getChildren().get(0));
        assertEquals(-200, addition.addCounterSignature(doc, signature, tree));

        new File(base, "sign.exe").delete();
        // With both the file and sign.exe gone the result is -500, not -200, so the sign program
        // is checked before the file.
        assertEquals(-500, addition.addSignature(doc, signature, tree));
        assertEquals(-500, addition.addCounterSignature(doc, signature, tree));
    }
}
