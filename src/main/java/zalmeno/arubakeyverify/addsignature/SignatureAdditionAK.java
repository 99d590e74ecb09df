/*
 * Starts an external signing program as a separate process to add a new signature or a
 * countersignature to a document that is already signed. Both public entry points check the
 * selected document, the platform-specific executable and the file on disk, then build a command
 * line and hand it to launchSignature. That method sets the working directory and environment
 * variables for each platform before starting the process. For countersignatures,
 * getSignatureTreePath searches the displayed signature tree and leaves the matched position in
 * the shared field selSignaturePath, which the caller reads right afterwards.
 */
package zalmeno.arubakeyverify.addsignature;

import com.sun.jna.Platform;

import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.treeview.TreeItem;
import zalmeno.crypto.gui.validation.addsignature.SignatureInterface;
import zalmeno.crypto.gui.validation.panels.DocumentTreeElement;
import zalmeno.desktop.dom.Tree;
import zalmeno.desktop.dom.TreeNode;
import zalmeno.desktop.observable.ObservableObject;
import zalmeno.validator.bean.ValidatedDocument;
import zalmeno.validator.bean.ValidatedSigner;

import it.actalis.ellips.capi.datahandlers.inputs.FileHandler;
import it.actalis.ellips.capi.datahandlers.inputs.InputHandler;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SignatureAdditionAK implements SignatureInterface{
    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
    /**
     * Written by getSignatureTreePath as a colon-separated index path and then rewritten with dots
     * by addCounterSignature; the value persists between calls on the same instance.
     */
    private String selSignaturePath = "";

    /**
     * Returns 0 once the process has started, or a negative code: -100 no document, -700 unsigned
     * document, -500 executable missing, -200 file not on disk, -300 launch failure; the tree
     * arguments are not used here.
     */
    public int addSignature(ObservableObject<DocumentTreeElement> selectedDocument, ObservableObject<TreeNode> selectedSignature, Tree ver_signaturesTree) {

        ValidatedDocument doc = null;
        if (selectedDocument != null && selectedDocument.getValue() != null) {
            doc = selectedDocument.getValue().getDocument();
        }
        if (doc == null) {
            logger.error("no document to sign selected");
            return -100;
        }
        // Rejects unsigned documents before the executable is looked up, so this code takes
        // precedence over -500.
        if (!doc.isSigned()) {
            logger.error("cannot add a signature to a not signed document");
            return -700;
        }

        String signExecutable = getSignExecutable();
        File signExeFile = new File(signExecutable);
        // On an unrecognised platform the path is the empty string, which never exists, so the
        // result is -500.
        if (!signExeFile.exists()) {
            logger.error("sign executable not found on " + signExecutable);
            return -500;
        }
        // Documents whose handler is not a FileHandler have no file on disk and also end up at
        // -200.
        File fileToSign = getFileToSign(doc);
        if (fileToSign == null || !fileToSign.exists()) {
            logger.error("file to sign not available");
            return -200;
        }
        try {
            List<String> cmdParameters = new LinkedList<>();
            cmdParameters.add(signExecutable);

            cmdParameters.add("--addsign");

            cmdParameters.add(fileToSign.getAbsolutePath());
            cmdParameters.forEach(param -> logger.info(param));
            // ProcessBuilder.start does not wait for the process, so 0 means the signer was
            // launched, not that a signature was written.
            launchSignature(cmdParameters);
            logger.info(signExecutable + " on " + doc.getShortName());
            return 0;
        } catch (Exception ex) {
            logger.error("error adding signature to document: " + ex.getMessage());
            return -300;
        }

    }    
    @Override
    public int addCounterSignature(ObservableObject<DocumentTreeElement> selectedDocument, ObservableObject<TreeNode> selectedSignature, Tree ver_signaturesTree) {
        ValidatedDocument doc = null;
        if (selectedDocument != null && selectedDocument.getValue() != null) {
            doc = selectedDocument.getValue().getDocument();
        }
        if (doc == null) {
            logger.error("no document to sign selected");
            return -100;
        }
        if (!doc.isSigned()) {
            logger.error("cannot add a signature to a not signed document");
            return -700;
        }
        
        // The countersignature needs a target, so a missing selection returns -600 before the
        // executable or file is checked.
        if (selectedSignature.getValue() == null)
        {
          logger.error("no signature has been selected (for countersignature)");
          return -600;
        }

        String signExecutable = getSignExecutable();
        File signExeFile = new File(signExecutable);
        if (!signExeFile.exists()) {
            logger.error("sign executable not found on " + signExecutable);
            return -500;
        }
        File fileToSign = getFileToSign(doc);
        if (fileToSign == null || !fileToSign.exists()) {
            logger.error("file to sign not available");
            return -200;
        }
        
        // Each tree node's data is a TreeItem that wraps the ValidatedSigner shown at that node.
        ValidatedSigner signature = (ValidatedSigner) ((TreeItem) selectedSignature.getValue().data).getData();
        try {
            List<String> cmdParameters = new LinkedList<>();
            cmdParameters.add(signExecutable);

            //locate the selected signature in the tree and pass its dotted path
            boolean found = false;
            // Each top-level child starts a path at its own index, and the loop stops at the first
            // tree that contains the selected signer.
            for (int i = 0; i < ver_signaturesTree.getChildren().size() && !found; i++) {
                found = getSignatureTreePath(signature, (ValidatedSigner) ((TreeItem) ver_signaturesTree.getChildren().get(i).data).getData(), "" + i);
                if (found) {
                    cmdParameters.add("--countersign");
                    // For example, "1:0:2" (third countersigner of the first countersigner of the
                    // second top-level signature) becomes "1.0.2" for the --countersign argument.
                    selSignaturePath = selSignaturePath.replace(":", ".");
                    cmdParameters.add(selSignaturePath);
                }
            }

            // If no tree contained the signer, no --countersign flag was added and the command has
            // only the executable and the file path.
            cmdParameters.add(fileToSign.getAbsolutePath());
            cmdParameters.forEach(param -> logger.info(param));
            launchSignature(cmdParameters);
            logger.info(signExecutable + " on " + doc.getShortName());
            return 0;
        } catch (Exception ex) {
            logger.error("error adding signature to document: " + ex.getMessage());
            return -300;
        }
    }
    
    /**
     * Windows gets no working directory, because getWorkingDirectory returns null there, but it
     * still gets the default environment entries.
     */
    private void launchSignature(List<String> cmdParameters) throws IOException {
        ProcessBuilder procBuilder = new ProcessBuilder(cmdParameters);
        String workingDirectory = getWorkingDirectory();
        if (workingDirectory != null) {
            procBuilder.directory(new File(workingDirectory));
        }
        // The variables are merged into a copy of the JVM's environment, so entries with the same
        // name replace the inherited values for the child process only.
        Map<String, String> customEnv = generateCustomEnvironment(workingDirectory);
        if (!customEnv.isEmpty()) {
            procBuilder.environment().putAll(customEnv);
            if (logger.isDebugEnabled()) {
                customEnv.entrySet().forEach(entry -> logger.debug("added " + entry.getKey() + "=" + entry.getValue() + " to environment"));
            }
        }
        procBuilder.start();
    }
    
    /**
     * Only file-backed documents can be signed, because the external tool receives a filesystem
     * path.
     */
    private File getFileToSign(ValidatedDocument doc) {
        InputHandler hDoc = doc.getHandler();
        if (hDoc instanceof FileHandler) {
            return ((FileHandler) hDoc).getFile();
        }
        return null;
    }

    /**
     * Each path is built from BASE_FOLDER: Windows and Linux use sign.exe directly under it, and
     * macOS uses MacOS/sign.
     */
    private String getSignExecutable() {
        if (Platform.isWindows()) {
            return ClientProperties.getInstance().get(AppProperties.BASE_FOLDER) + File.separator + "sign.exe";
        } else if (Platform.isMac()) {
            return ClientProperties.getInstance().get(AppProperties.BASE_FOLDER) + File.separator + "MacOS" + File.separator + "sign";
        } else if (Platform.isLinux()) {
            return ClientProperties.getInstance().get(AppProperties.BASE_FOLDER) + File.separator + "sign.exe";
        }
        return "";
    }

    private String getWorkingDirectory() {
        if (Platform.isMac()) {
            return ClientProperties.getInstance().get(AppProperties.BASE_FOLDER) + File.separator + "Resources";
        } else if (Platform.isLinux()) {
            return ClientProperties.getInstance().get(AppProperties.BASE_FOLDER);
        }
        return null;
    }

    /**
     * macOS and Linux derive every entry from workingDirectory, while other platforms, Windows
     * included, read BASE_FOLDER directly; so with base /opt/app on Linux, PYTHONPATH is
     * /opt/app/blob.bin.
     */
    private Map<String, String> generateCustomEnvironment(String workingDirectory) {
        Map<String, String> customEnv = new HashMap<>();
        if (Platform.isMac()) {
            logger.info("Working directory " + workingDirectory);
            customEnv.put("PYTHONHOME", workingDirectory + File.separator);
            customEnv.put("PYTHONPATH", workingDirectory + File.separator + "blob.bin");
            customEnv.put("DYLD_LIBRARY_PATH", workingDirectory + File.separator);
            customEnv.put("RESOURCEDIR", workingDirectory);
            return customEnv;
        } else if (Platform.isLinux()) {
            logger.info("Working directory " + workingDirectory);
            customEnv.put("PYTHONHOME", workingDirectory);
            customEnv.put("PYTHONPATH", workingDirectory + File.separator + "blob.bin");
            // With working directory /opt/app this yields
            // "/opt/app/:/opt/app/lib:/opt/app/../libs".
            customEnv.put("LD_LIBRARY_PATH", workingDirectory + File.separator + ":" + workingDirectory + File.separator + "lib:" + workingDirectory + File.separator + ".." + File.separator + "libs");
            customEnv.put("RESOURCEDIR", workingDirectory + File.separator);
            return customEnv;
        }

        customEnv.put("PYTHONPATH", ClientProperties.getInstance().get(AppProperties.BASE_FOLDER) + File.separator + "blob.bin");
        customEnv.put("RESOURCEDIR", ClientProperties.getInstance().get(AppProperties.BASE_FOLDER));
        return customEnv;
    }

    /**
     * Depth-first search that compares object identity, not equality. On a match it stores curPath
     * in selSignaturePath and returns true up the recursion; child i of a node at "0" is tried as
     * "0:i".
     */
    private boolean getSignatureTreePath(ValidatedSigner targetSignature, ValidatedSigner currentSignature, String curPath) {
        if (currentSignature == targetSignature) {
            selSignaturePath = curPath;
            return true;
        }

        for (int iSig = 0; iSig < currentSignature.getCounterSigners().size(); iSig++) {
            String next = curPath + ":" + String.format("%d", iSig);
            if (getSignatureTreePath(targetSignature, currentSignature.getCounterSigners().get(iSig), next)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void undo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
