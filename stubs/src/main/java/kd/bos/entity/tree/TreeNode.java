// Stand-in for the platform's class kd.bos.entity.tree.TreeNode.
package kd.bos.entity.tree;

import java.util.List;

/**
 * Unlike the platform class, this has no getId, getText or getChildren.
 */
public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", parentid=" + parentid + ", text=" + text + (children == null ? "" : ", children=" + children) + "}";
    }
}
