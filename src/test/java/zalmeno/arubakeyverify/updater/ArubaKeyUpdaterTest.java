/*
 * Drives the updater's window and gate through the SWT view, and the updater program as its own
 * process. window() applies the updater's command line, starts the UI thread and builds a 500 by
 * 400 view from the real controller. It then waits until the alert is hidden and the window has
 * closed. ProgressIndicatorImpl writes progress into page elements by id. ApplyUpdate.canApply
 * shows a question in the window and blocks until a button is clicked; a yes sends --kill_process
 * through the verifier's IPC folder.
 */
package zalmeno.arubakeyverify.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zalmeno.arubakeyverify.TestFiles;
import zalmeno.arubakeyverify.updater.utility.ApplyUpdate;
import zalmeno.arubakeyverify.updater.utility.ProgressIndicatorImpl;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.lock.IPCFileThread;
import zalmeno.desktop.Region;
import zalmeno.desktop.View;
import zalmeno.desktop.ViewBuilder;
import zalmeno.desktop.dom.TextArea;
import zalmeno.desktop.swt.SWTView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArubaKeyUpdaterTest {

    @TempDir
    File root;

    /**
     * A window from the real controller; the licence refusal closes it, since only the updater's
     * start registers the exit handler.
     */
    private View window() throws Exception {
        File base = new File(root, "app/bin");
        base.mkdirs();
        ArubaKeyUpdaterCmdLineParser.apply(ArubaKeyUpdaterCmdLineParser.parse(new String[]{"--basedir", base.getPath()}), false);
        // The UI thread must be running before a view can be built; the runnable does nothing.
        SWTView.startUIThread(() -> { });
        View view = new ViewBuilder(new ArubaKeyUpdaterController()).setViewArea(new Region(0, 0, 500, 400)).build();
        view.show();
        // The script returns 'x' until the alert element exists, so a missing element counts as
        // not ready.
        TestFiles.waitFor(() -> view.evaluate("document.getElementById('updaterAlert') ? "
                + "document.getElementById('updaterAlert').style.display : 'x'").equals("none"));
        TestFiles.waitFor(() -> !view.isVisible());
        return view;
    }

    @Test
    void progressGoesToTheBarsTitleAndTextArea() throws Exception {
        View view = window();
        // This form drives a bar and a title: 50 of the range 0 to 200 sets the bar width to 25%.
        ProgressIndicatorImpl total = new ProgressIndicatorImpl("updaterTitle", "updaterBar", view);
        total.setMinimum(0);
        total.setMaximum(200);
        total.setValue(50);
        total.setState("Scaricamento");
        TestFiles.waitFor(() -> view.evaluate("document.getElementById('updaterBar').style.width").equals("25%"));
        assertEquals("Scaricamento", view.evaluate("document.getElementById('updaterTitle').innerHTML"));

        // This form writes each state as a line in the text area, and the window is shown again
        // because window() returned it hidden.
        ProgressIndicatorImpl current = new ProgressIndicatorImpl("updaterWriteBar", view, new TextArea("textArea", view, false));
        view.show();
        for (int i = 0; i < 30; i++) {
            current.setState("file " + i);
        }
        // After 30 states the area must end with the last two lines and be scrolled to its bottom.
        TestFiles.waitFor(() -> view.evaluate("document.getElementById('textArea').value").endsWith("file 28\nfile 29\n"));
        assertEquals("true", view.evaluate("var a = document.getElementById('textArea');"
                + " a.scrollTop > 0 && a.scrollTop + a.clientHeight >= a.scrollHeight"));
        // The text-area indicator leaves the title written by the other indicator unchanged.
        assertEquals("Scaricamento", view.evaluate("document.getElementById('updaterTitle').innerHTML"));
    }

    private boolean answer(View view, String button) throws Exception {
        // canApply blocks until a button is clicked, so it runs on another thread while this one
        // clicks.
        CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(() -> new ApplyUpdate(view).canApply());
        String id = "document.getElementById('id_html_updater_alert_" + button + "')";
        TestFiles.waitFor(() -> view.isVisible() && view.evaluate(id + " != null").equals("true"));
        // While the question is shown the main container is hidden.
        assertEquals("none", view.evaluate("document.getElementById('updaterMainContainer').style.display"));
        view.execute(id + ".click();");
        return answer.get(30, TimeUnit.SECONDS);
    }

    @Test
    void gateAsksInTheWindowAndStopsTheVerifierOnYes() throws Exception {
        View view = window();
        File work = new File(ClientProperties.getInstance().get(AppProperties.WORK_FOLDER));
        // Taking the verifier's lock and IPC folder lets the test play a running verifier; each
        // argument list sent to it is collected.
        IPCFileThread verifier = IPCFileThread.tryLock(new File(work, "ArubaKey_use.lck"), new File(work, "ArubaKeyIpc"), new String[0]);
        assertNotNull(verifier);
        List<List<String>> received = new CopyOnWriteArrayList<>();
        verifier.setBehaviour(received::add);

        // The primary button means yes: canApply returns true and the verifier gets
        // --kill_process.
        assertTrue(answer(view, "primary"));
        TestFiles.waitFor(() -> received.contains(List.of("--kill_process")));
        // Hidden again, so that the next answer is given only once the alert has been shown.
        view.execute("document.getElementById('updaterAlert').innerHTML = '';");
        view.setVisible(false);

        // The secondary button means no: canApply returns false and the window closes again.
        assertFalse(answer(view, "secondary"));
        TestFiles.waitFor(() -> !view.isVisible());
    }

    @Test
    void endsAfterTheLicenceRefusal() throws Exception {
        File base = new File(root, "app/bin");
        base.mkdirs();
        // With --show the updater runs as its own process; after the licence refusal it must end
        // with 0 within 120 s and log the Italian error line.
        Process updater = TestFiles.start(root, ArubaKeyUpdater.class.getName(), "--basedir", base.getPath(), "--show");
        assertTrue(updater.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, updater.exitValue());
        String log = Files.readString(new File(root, ".ArubaKey/log/ArubaKeyUpdater.log").toPath());
        assertTrue(log.contains("Errore sull'aggiornamento di Aruba Key: "), log);
    }
}
