// Stand-in of the desktop framework's UI thread (on the JavaFX toolkit).
package zalmeno.desktop.swt;

import javafx.application.Platform;

public class SWTView {

    /**
     * Starts the toolkit, which stays up while every window is hidden, and runs the task on the UI
     * thread.
     */
    public static void startUIThread(Runnable task) {
        Platform.setImplicitExit(false);
        try {
            Platform.startup(task);
        } catch (IllegalStateException alreadyStarted) {
            Platform.runLater(task);
        }
    }
}
