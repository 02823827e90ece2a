/*
 * Tests the ricc_triggerschemalist list over isc_dc_trigger, which rebuilds its tree from the ricc
 * schema categories and filters the list to triggers in them. Before each test a category tree is
 * seeded: the ricc root, its child 21 and grandchild 22, and category 23 under another parent,
 * plus trigger T1 in 22 and T2 in 23. The isc_type custom parameter chooses the filter field and
 * whether the classification control is hidden.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TriggerSchemaTreeExtPluginTest extends HostTestCase {

    private static final String LIST = "[ricc_triggerschemalist:isc_dc_trigger] ";
    /**
     * Id of the root category; the tree hangs it under a root node and its descendants under it.
     */
    private static final long RICC = 1262283160238951424L;

    @Before
    public void seedCategories() {
        save("isc_schema_category", "id", RICC, "name", "实施配置中心", "longnumber", "ricc");
        save("isc_schema_category", "id", 21L, "name", "基础", "longnumber", "ricc.01", "parent", RICC);
        save("isc_schema_category", "id", 22L, "name", "财务", "longnumber", "ricc.01.01", "parent", 21L);
        // Category 23 has longnumber other and a parent outside the tree, so neither it nor T2
        // should appear.
        save("isc_schema_category", "id", 23L, "name", "其他", "longnumber", "other", "parent", 9L);
        // The category is stored as a loaded record, so the list filter can reach
        // schema_category.name through it.
        save("isc_dc_trigger", "id", 1L, "number", "T1", "schema_category", BusinessDataServiceHelper.loadSingle(22L, "isc_schema_category"));
        save("isc_dc_trigger", "id", 2L, "number", "T2", "schema_category", BusinessDataServiceHelper.loadSingle(23L, "isc_schema_category"));
    }

    private static void triggers(int iscType) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_triggerschemalist");
        list.setBillFormId("isc_dc_trigger");
        open(list, "isc_type", iscType);
    }

    @Test
    public void treeHoldsTheRiccCategoriesAndTheListOnlyTheirSchemes() {
        triggers(1);
        assertLogged(LIST + "classification.selectedStore(customsystem(自定义分类))");
        assertLogged(LIST + "classification.setVisible(, false)");
        assertLogged(LIST + "treeviewap.deleteAllNodes()");
        assertLogged(LIST + "treeviewap.addNode({id=root, parentid=, text=自定义分类})");
        assertLogged(LIST + "treeviewap.addNode({id=" + RICC + ", parentid=root, text=实施配置中心})");
        // Descendants are added in one nested call, with 22 as the child of 21.
        assertLogged(LIST + "treeviewap.addNodes([{id=21, parentid=" + RICC + ", text=基础, children=[{id=22, parentid=21, text=财务}]}])");
        assertLogged(LIST + "treeviewap.expand(1387527446546353152)");
        assertLogged(LIST + "treeviewap.focusNode({id=" + RICC + ", parentid=root, text=实施配置中心})");
        // The filter lists the names of the root and both descendants, so only T1, in category 22,
        // is shown.
        assertLogged(LIST + "billlistap.refreshData(filters=[schema_category.name in [实施配置中心, 基础, 财务]], rows=[{id=1, number=T1, name=null}])");
    }

    @Test
    public void filterFieldAndClassificationFollowTheIscType() {
        triggers(2);
        assertLogged(LIST + "billlistap.refreshData(filters=[schema_category.name in [实施配置中心, 基础, 财务]], rows=[{id=1, number=T1, name=null}])");
        FormView.clientLog().clear();
        // isc_type 3 filters on classification.name, which no seeded trigger sets, so no rows come
        // back and the classification control stays visible.
        triggers(3);
        assertLogged(LIST + "billlistap.refreshData(filters=[classification.name in [实施配置中心, 基础, 财务]], rows=[])");
        assertFalse(FormView.clientLog().contains(LIST + "classification.setVisible(, false)"));
    }
}
