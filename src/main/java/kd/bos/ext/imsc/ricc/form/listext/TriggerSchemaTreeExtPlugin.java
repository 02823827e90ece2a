/*
 * Replaces the category tree of an isc scheme, trigger or flow list with a fixed root, a node for
 * the implementation configuration center, and that node's subcategories read recursively from
 * isc_schema_category. The isc_type custom parameter selects the list kind. For anything but
 * flows, the classification combo is set to customsystem and hidden. setFilter narrows rows to
 * categories whose long number starts with ricc, matching schema_category.name for schemes and
 * triggers and classification.name otherwise.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 概述：数据复制-触发方案列表动态增加 分类维护树
 */
public class TriggerSchemaTreeExtPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    // 实施配置中心树节点ID
    public static final String RICC_NODE_ID = "1262283160238951424";
    public static final String RICC_SYS_NODE_ID = "1387527446546353152";
    public static final String ISC_SCHEMA_CATEGORY = "isc_schema_category";
    public static final int ISC_SCHEME = 1;

    public static final int DATA_COPY_TRIGGER = 2;

    public static final int ISC_FLOW = 3;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // isc_type must be present as an Integer; 1, 2 and 3 stand for scheme, trigger and flow
        // lists.
        int iscType = (int) this.getView().getFormShowParameter().getCustomParam("isc_type");

        if (iscType != ISC_FLOW) {
            ComboEdit classification = this.getView().getControl("classification");
            classification.selectedStore(new ComboItem(new LocaleString(ResManager.loadKDString("自定义分类", "TriggerSchemaTreeExtPlugin_0", "bos_ext_imsc")), "customsystem"));
            classification.setVisible("", false);
        }

        TreeView tree = this.getControl("treeviewap");
        // Clears any existing nodes so that only the nodes built below are shown.
        tree.deleteAllNodes();


        TreeNode root = new TreeNode("", "root", ResManager.loadKDString("自定义分类", "TriggerSchemaTreeExtPlugin_0", "bos_ext_imsc"));
        // The ricc node hangs under the synthetic node with id root; only its descendants are
        // loaded from the database.
        TreeNode ricc = new TreeNode("root", RICC_NODE_ID, ResManager.loadKDString("实施配置中心", "TriggerSchemaTreeExtPlugin_1", "bos_ext_imsc"));
        List<TreeNode> childs = this.getChildNodes(RICC_NODE_ID);

        tree.addNode(root);
        tree.addNode(ricc);
        tree.addNodes(childs);
        tree.expand("root");
        tree.expand(RICC_NODE_ID);
        // RICC_SYS_NODE_ID is expanded by id, so it takes effect only if that category is among
        // the loaded descendants.
        tree.expand(RICC_SYS_NODE_ID);
        tree.focusNode(ricc);

    }

    /**
     * 查询事件，追加过滤实施配置中心的子节点
     *
     * @param e 设置查询事件参数：
     */
    public void setFilter(SetFilterEvent e) {

        int iscType = (int) this.getView().getFormShowParameter().getCustomParam("isc_type");

        // 查询实施中心所有子分类
        DynamicObjectCollection groups = QueryServiceHelper.query(ISC_SCHEMA_CATEGORY, "id,name,longnumber",
                new QFilter("longnumber", "like", "ricc%").toArray());
        // 子分类名称集合
        List<String> groupNames = groups.stream().map(group -> group.getString("name")).collect(Collectors.toList());

        if (iscType == ISC_SCHEME) {

            // The condition is appended to the list's existing filters, so it narrows them rather
            // than replacing them.
            e.getQFilters().add(new QFilter("schema_category.name", "in", groupNames));

        } else if (iscType == DATA_COPY_TRIGGER) {

            e.getQFilters().add(new QFilter("schema_category.name", "in", groupNames));

        } else {

            e.getQFilters().add(new QFilter("classification.name", "in", groupNames));

        }
    }

    /**
     * 获取树节点的主要方法
     *
     * @param pNodeId 节点ID
     * @return 返回子节点列表
     */
    public List<TreeNode> getChildNodes(String pNodeId) {
        // Depth-first: each level queries the categories whose parent equals pNodeId, which must
        // parse as a long.
        DynamicObjectCollection categories = QueryServiceHelper.query(ISC_SCHEMA_CATEGORY, "id,parent,name",
                new QFilter("parent", "=", Long.valueOf(pNodeId)).toArray());
        List<TreeNode> nodes = new ArrayList<>(categories.size());
        long pid;
        String id;
        String title;
        for (DynamicObject category : categories) {
            pid = category.getLong("parent");
            id = String.valueOf(category.get("id"));
            title = category.getString("name");
            // The parent id is taken from the row itself, so each node points at the category that
            // listed it.
            TreeNode node = new TreeNode(String.valueOf(pid), id, title);
            // This costs one exists query per category, plus one child query for each category
            // that has children.
            boolean hasChild = QueryServiceHelper.exists(ISC_SCHEMA_CATEGORY, new QFilter("parent", "=",
                    Long.parseLong(id)).toArray());
            if (hasChild) {
                node.setChildren(getChildNodes(id));
            }

            nodes.add(node);
        }
        return nodes;
    }
}
