// Stand-in of the crypto API's cert DB update control.
package it.actalis.ellips.capi.certdb;

import java.io.File;

/**
 * Watches the cert DB file and runs the reload action when it changes (the root updater rewrote
 * it).
 */
public class CertDB {

    private static File certDBFile;
    private static long loadedModified;
    private static Runnable reloadAction;
    private static Thread updateControl;

    /**
     * The cert DB file, just loaded: a later change of its modification time runs the action.
     */
    public static synchronized void setCertDB(File file, Runnable action) {
        certDBFile = file;
        loadedModified = file.lastModified();
        reloadAction = action;
    }

    public static synchronized void startUpdateControl() {
        if (certDBFile == null || updateControl != null) {
            return;
        }
        final File file = certDBFile;
        final Runnable action = reloadAction;
        final long loaded = loadedModified;
        updateControl = new Thread(() -> {
            long lastModified = loaded;
            try {
                while (true) {
                    Thread.sleep(1000);
                    if (file.lastModified() != lastModified) {
                        if (action != null) {
                            action.run();
                        }
                        lastModified = file.lastModified();
                    }
                }
            } catch (InterruptedException stop) {
                // stopped
            }
        }, "CertDBUpdateControl");
        updateControl.setDaemon(true);
        updateControl.start();
    }

    public static void stopUpdateControl() throws InterruptedException {
        Thread thread;
        synchronized (CertDB.class) {
            thread = updateControl;
            updateControl = null;
        }
        if (thread != null) {
            thread.interrupt();
            thread.join();
        }
    }
}
