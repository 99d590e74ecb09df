// Stand-in of the GUI library's tree item: the object a tree node shows.
package zalmeno.crypto.gui.utils.treeview;

public class TreeItem {

    private final Object data;

    public TreeItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
