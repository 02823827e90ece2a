// Stand-in for the platform's class kd.bos.form.control.TreeView.
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    public void treeNodeClick(String parentId, String nodeId) {
        log("treeNodeClick(" + parentId + ", " + nodeId + ")");
    }

    public void deleteAllNodes() {
        log("deleteAllNodes()");
    }

    public void addNode(TreeNode node) {
        log("addNode(" + node + ")");
    }

    public void addNodes(List<TreeNode> nodes) {
        log("addNodes(" + nodes + ")");
    }

    public void expand(String nodeId) {
        log("expand(" + nodeId + ")");
    }

    public void focusNode(TreeNode node) {
        log("focusNode(" + node + ")");
    }
}
