// Stand-in of the desktop framework's tree: nested lists in the page element with that id.
package zalmeno.desktop.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import zalmeno.desktop.View;

public class Tree extends DOMElement {

    private final List<TreeNode> children = new ArrayList<>();

    public Tree(String id, View view, boolean create) {
        super(id, view, create);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /**
     * Writes the nodes into the page; a click on a node hands it to onSelect.
     */
    public void render(Consumer<TreeNode> onSelect) {
        StringBuilder html = new StringBuilder();
        List<Runnable> bindings = new ArrayList<>();
        append(html, children, id, onSelect, bindings);
        setInnerHTML(id, html.toString(), view);
        bindings.forEach(Runnable::run);
    }

    private void append(StringBuilder html, List<TreeNode> nodes, String prefix, Consumer<TreeNode> onSelect,
            List<Runnable> bindings) {
        html.append("<ul>");
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            String nodeId = prefix + "_" + i;
            html.append("<li><span class='node' id='").append(nodeId).append("'>")
                    .append(node.getLabel().replace("&", "&amp;").replace("<", "&lt;")).append("</span>");
            append(html, node.getChildren(), nodeId, onSelect, bindings);
            html.append("</li>");
            bindings.add(() -> view.onClick(nodeId, evt -> {
                view.execute("document.querySelectorAll('#" + id + " .node').forEach(function(n) {"
                        + " n.classList.remove('selected'); });"
                        + element(nodeId) + ".classList.add('selected');");
                onSelect.accept(node);
            }));
        }
        html.append("</ul>");
    }
}
