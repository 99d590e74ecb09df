// Stand-in of the desktop framework's window builder (plain stand-in of the renderer, on JavaFX WebView).
package zalmeno.desktop;

import zalmeno.crypto.gui.utils.CGController;

import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ViewBuilder {

    private final CGController controller;
    private byte[] image;
    private String title = "";
    private Region region = new Region(0, 0, 800, 600);

    public ViewBuilder(CGController controller) {
        this.controller = controller;
    }

    public ViewBuilder setImage(byte[] image) {
        this.image = image;
        return this;
    }

    public ViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ViewBuilder setViewArea(Region region) {
        this.region = region;
        return this;
    }

    /**
     * A window whose page is the controller's; once the page has loaded, the controller's scripts
     * found on the classpath run and the controller's documentOnLoad is called.
     */
    public View build() {
        return View.callOnUI(() -> {
            Stage stage = new Stage();
            WebView webView = new WebView();
            stage.setScene(new Scene(webView, region.getWidth(), region.getHeight()));
            stage.setX(region.getX());
            stage.setY(region.getY());
            stage.setTitle(title);
            if (image != null) {
                stage.getIcons().add(new Image(new ByteArrayInputStream(image)));
            }
            View view = new View(stage, webView.getEngine());
            controller.setView(view);
            webView.getEngine().getLoadWorker().stateProperty().addListener((obs, old, state) -> {
                if (state == Worker.State.SUCCEEDED) {
                    view.pageLoaded();
                    for (String script : controller.getScripts()) {
                        runScript(webView, script);
                    }
                    controller.loaded();
                }
            });
            URL page = CGController.class.getResource(controller.getPage());
            if (page == null) {
                throw new IOException("page not found: " + controller.getPage());
            }
            webView.getEngine().load(page.toExternalForm());
            return view;
        });
    }

    private static void runScript(WebView webView, String script) {
        try (InputStream in = CGController.class.getResourceAsStream(script)) {
            if (in != null) {
                webView.getEngine().executeScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
