// Stand-in of the GUI library's page controller base.
package zalmeno.crypto.gui.utils;

import zalmeno.desktop.View;

import java.util.List;

public abstract class CGController {

    protected View view;
    private final String page;
    private final List<String> scripts;

    public CGController(String page, List<String> scripts, String bodyId) {
        this.page = page;
        this.scripts = scripts;
    }

    public abstract void refresh();

    /**
     * Called once the page has loaded.
     */
    protected void documentOnLoad() {
    }

    public String getPage() {
        return page;
    }

    public List<String> getScripts() {
        return scripts;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The page has loaded.
     */
    public void loaded() {
        documentOnLoad();
    }
}
