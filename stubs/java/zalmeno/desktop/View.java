// Stand-in of the desktop framework's window (plain stand-in of the renderer, on JavaFX WebView).
package zalmeno.desktop;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import netscape.javascript.JSObject;

/**
 * A window showing a page. Every method may be called from any thread: the work is done on the UI
 * thread, in the order of the calls.
 */
public class View {

    private final Stage stage;
    private final WebEngine engine;
    private final Map<String, Consumer<Event>> clickHandlers = new ConcurrentHashMap<>();
    private final Bridge bridge = new Bridge();
    private volatile Consumer<Event> closeHandler;
    // The size the window was built with or last given by setDimension.
    private double width;
    private double height;
    private boolean centered;

    /**
     * The object the page calls back, as window.app.
     */
    public class Bridge {

        public void click(String id) {
            Consumer<Event> handler = clickHandlers.get(id);
            if (handler != null) {
                handler.accept(new Event());
            }
        }
    }

    View(Stage stage, WebEngine engine) {
        this.stage = stage;
        this.engine = engine;
        this.width = stage.getScene().getWidth();
        this.height = stage.getScene().getHeight();
        stage.setOnCloseRequest(evt -> fireClose());
    }

    static void runOnUI(Runnable task) {
        if (Platform.isFxApplicationThread()) {
            task.run();
        } else {
            Platform.runLater(task);
        }
    }

    static <T> T callOnUI(Callable<T> task) {
        if (Platform.isFxApplicationThread()) {
            try {
                return task.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Called once the page has loaded: the bridge and the CSS variables go into the page.
     */
    void pageLoaded() {
        ((JSObject) engine.executeScript("window")).setMember("app", bridge);
        ResUtils.getCssVariables().forEach((name, value) -> engine.executeScript(
                "document.documentElement.style.setProperty('--" + name + "', '" + value + "');"));
    }

    private void fireClose() {
        Consumer<Event> handler = closeHandler;
        if (handler != null) {
            handler.accept(new Event());
        }
    }

    public void centerOnScreen() {
        runOnUI(() -> {
            centered = true;
            stage.centerOnScreen();
        });
    }

    public void onClose(Consumer<Event> handler) {
        this.closeHandler = handler;
    }

    public void onShow(Consumer<Event> handler) {
        runOnUI(() -> stage.setOnShown(evt -> handler.accept(new Event())));
    }

    public void show() {
        runOnUI(this::showStage);
    }

    /**
     * Shows the window; under a window manager a size given before it is shown is lost, so the
     * size is set again once it is up.
     */
    private void showStage() {
        stage.show();
        // Centring comes first: centring after the size is set brings the lost size back.
        if (centered) {
            stage.centerOnScreen();
        }
        stage.setWidth(width);
        stage.setHeight(height);
    }

    public void forceActive() {
        runOnUI(() -> {
            stage.toFront();
            stage.requestFocus();
        });
    }

    /**
     * Closes the window and fires the close handler, as a close from the desktop does.
     */
    public void close() {
        runOnUI(() -> {
            stage.close();
            fireClose();
        });
    }

    public void setDimension(int width, int height) {
        runOnUI(() -> {
            this.width = width;
            this.height = height;
            stage.setWidth(width);
            stage.setHeight(height);
        });
    }

    public boolean isVisible() {
        return callOnUI(stage::isShowing);
    }

    public void setVisible(boolean visible) {
        runOnUI(() -> {
            if (visible) {
                showStage();
            } else {
                stage.hide();
            }
        });
    }

    public void minimize(boolean minimize) {
        runOnUI(() -> stage.setIconified(minimize));
    }

    public void execute(String script) {
        runOnUI(() -> engine.executeScript(script));
    }

    /**
     * Runs a script and returns its result as text.
     */
    public String evaluate(String script) {
        return callOnUI(() -> String.valueOf(engine.executeScript(script)));
    }

    /**
     * Calls the handler when the element with this id is clicked.
     */
    public void onClick(String id, Consumer<Event> handler) {
        clickHandlers.put(id, handler);
        execute("document.getElementById(" + quote(id) + ").onclick = function() { app.click(" + quote(id) + "); };");
    }

    /**
     * The text as a JavaScript string literal.
     */
    public static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
