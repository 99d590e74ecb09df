/*
 * Acts as the gate the updater consults before installing a downloaded update. canApply builds a
 * yes/no alert in the given view and blocks the calling thread on a static semaphore until a
 * button handler or the close action releases it. It then reads the static flag that those
 * handlers set. If the user accepted, it tries to take the IPC file lock, passing the kill
 * argument, and returns true whether or not the lock is obtained; a failed lock only adds a
 * one-second wait.
 */
package zalmeno.arubakeyverify.updater.utility;

import com.sun.jna.Platform;

import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.guielements.CGAlert;
import zalmeno.crypto.gui.utils.lock.IPCFileThread;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DivContainer;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;
import it.arubapec.armpclient.update.ApplyUpdateGate;

import java.io.File;
import java.util.concurrent.Semaphore;

public class ApplyUpdate implements ApplyUpdateGate {

    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);

    public static final String KILL_ARG = "--kill_process";
    /**
     * Starts with zero permits, so acquire in setAlert waits until onClickPrimary or onClose
     * releases one; being static, it is shared by every instance.
     */
    private static final Semaphore semaphore = new Semaphore(0);

    private final View view;
    /**
     * Set by the handlers before they release the semaphore and read by canApply once acquire
     * returns; it stays false unless the user presses Yes.
     */
    private static boolean startUpdate;

    public ApplyUpdate(View view) {
        this.view = view;
    }

    @Override
    public boolean canApply() {
        try {
            // An interrupt while waiting for the user is logged and treated as a refusal.
            setAlert();
        } catch (InterruptedException e) {
            logger.error("Errore sulla creazione della finestra di alert: " + e.getMessage());
            return false;
        }

        if (!startUpdate)
            return false;

        if (!checkFileLock()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        return true;
    }

    private boolean checkFileLock() {
        File ipcFolder;
        // On Mac the IPC folder is a per-user folder under the home directory, created if absent,
        // and the CRL folder property is pointed inside it with command-line priority; elsewhere
        // the configured work folder is used.
        if (Platform.isMac()) {
            ipcFolder = new File(System.getProperty("user.home") + File.separator + ".ArubaKey" );
            if (!ipcFolder.exists())
                ipcFolder.mkdir();

            ClientProperties.getInstance().set(AppProperties.CRL_FOLDER, ipcFolder + File.separator + "crl", ClientProperties.Priority.CMD_LINE);
        } else {
            ipcFolder = new File(ClientProperties.getInstance().get(AppProperties.WORK_FOLDER, ""));
        }
        File lockFile = new File(ipcFolder + File.separator + "ArubaKey_use.lck");
        File ipcFile = new File(ipcFolder + File.separator + "ArubaKeyIpc");
        String[] filesArguments = new String[]{KILL_ARG};
        // A non-null result from tryLock counts as holding the lock.
        return IPCFileThread.tryLock(lockFile, ipcFile, filesArguments) != null;
    }

    private void setAlert() throws InterruptedException {
        DivContainer divAlert = new DivContainer("updaterAlert", view, false);
        view.setDimension(720, 200);
        DivContainer divMain = new DivContainer("updaterMainContainer", view, false);

        CGAlert.builder(view)
                .setAlertId("id_html_updater_alert")
                .setParentId("updaterAlert")
                .setTitle("Aruba Key Updater")
                .setBodyText("E' stato scaricato un aggiornamento per l'Aruba Key. <br> Vuoi applicarlo?")
                .setType(CGAlert.AlertType.INFORMATION)
                .setPrimaryButton(new CGAlert.CGAlertButton("Yes", true, e -> onClickPrimary()))
                .setSecondaryButton(new CGAlert.CGAlertButton("No", false, e -> onClose()))
                .setOnClose(e -> onClose())
                .build();

        // Only the alert container is shown before the window is made visible and brought to the
        // front.
        divMain.setVisible(false);
        divAlert.setVisible(true);
        view.setVisible(true);
        view.forceActive();
        // attesa della scelta dell'utente
        semaphore.acquire();
    }

    private void onClickPrimary() {
        startUpdate = true;
        semaphore.release();
    }

    /**
     * Shared by the No button and the alert's close action, so both count as a refusal and both
     * wake the thread waiting in setAlert.
     */
    private void onClose() {
        startUpdate = false;
        semaphore.release();
        view.close();
    }
}
