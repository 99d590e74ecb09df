// Stand-in of the desktop framework's tree node.
package zalmeno.desktop.dom;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    /**
     * The object the node shows.
     */
    public Object data;
    private final String label;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String label, Object data) {
        this.label = label;
        this.data = data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    String getLabel() {
        return label;
    }
}
