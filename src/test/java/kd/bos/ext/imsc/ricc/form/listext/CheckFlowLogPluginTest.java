/*
 * Tests the ricc_flowloglist list's check_log toolbar button, which opens the
 * isc_data_copy_execution list for the one selected flow instance. Each test seeds flow states
 * whose output map holds a number list, an id list, both or neither, opens the flow list over
 * instances 11 to 14, then selects rows and clicks. The client log must then show the executions
 * list opened with a filter built from that state. The flow list is page1, so each form it opens
 * takes the next page number.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class CheckFlowLogPluginTest extends HostTestCase {

    /**
     * Prefix the client log puts before every entry of the flow list, naming its form and bill
     * entity.
     */
    private static final String LIST = "[ricc_flowloglist:isc_flow_instance] ";

    private static FormView flows(String parentPageId) {
        for (long id = 11; id <= 14; id++) {
            save("isc_flow_instance", "id", id);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_flowloglist");
        list.setBillFormId("isc_flow_instance");
        list.setParentPageId(parentPageId);
        return open(list, "riccFormId", "isc_flow_instance");
    }

    /**
     * A null argument leaves its key out of the output map, which is how the tests reach the
     * numbers-only, ids-only and neither cases.
     */
    private static void state(long flow, Object numbers, Object ids) {
        Map<String, Object> output = new HashMap<>();
        if (numbers != null) {
            output.put("ricc_number_list", numbers);
        }
        if (ids != null) {
            output.put("ricc_id_list", ids);
        }
        save("isc_flow_state", "id", flow, "output", output);
    }

    /**
     * Expected log entry for the executions list opened in a new main tab, with the given page,
     * parent page and the text of its one filter.
     */
    private static String execution(String page, String parent, String filter) {
        return LIST + "showForm(ListShowParameter{formId=bos_list, pageId=" + page + ", parentPageId=" + parent + ", showType=MainNewTabPage, appId=null, "
                + "caption=null, customParams={}}{billFormId=isc_data_copy_execution, filters=[" + filter + "]})";
    }

    /**
     * Clearing first keeps earlier picks from turning this into a multi-row click.
     */
    private static void check(FormView list, long flow) {
        BillList rows = list.getControl("billlistap");
        rows.getSelectedRows().clear();
        rows.select(flow);
        list.clickItem("toolbarap", "check_log");
    }

    @Test
    public void oneFlowRowOpensTheExecutionDataOfItsState() {
        state(11L, Arrays.asList("N1"), Arrays.asList("5"));
        save("isc_data_copy_execution", "id", 5L, "number", "X");
        FormView list = flows(null);
        assertLogged(LIST + "toolbarap.addControls([{id=check_log, key=check_log, name=查看执行数据日志}])");
        check(list, 11L);
        // With no parent page given, the executions list's parent is root; both lists present give
        // the number filter and the id filter joined with or.
        assertLogged(execution("page2", "root", "number in [N1] or (id in [5])"));
        assertLogged("[bos_list:isc_data_copy_execution] billlistap.refreshData(filters=[number in [N1] or (id in [5])], rows=[{id=5, number=X, name=null}])");
    }

    @Test
    public void checkLogNeedsOneRowAndFiltersByWhatTheStateHolds() {
        state(12L, Arrays.asList("N2"), null);
        state(13L, null, Arrays.asList("6"));
        state(14L, null, null);
        FormView list = flows("portal");
        // Nothing is selected yet, so the click only shows a tip.
        list.clickItem("toolbarap", "check_log");
        assertLogged(LIST + "showTipNotification(请先选择要查看的行！)");
        ((BillList) list.getControl("billlistap")).select(12L, 13L);
        list.clickItem("toolbarap", "check_log");
        assertLogged(LIST + "showTipNotification(请勿选择多行！)");
        check(list, 12L);
        assertLogged(execution("page2", "portal", "number in [N2]"));
        check(list, 13L);
        assertLogged(execution("page3", "portal", "id in [6]"));
        check(list, 14L);
        // State 14 holds neither list, and the filter falls back to id = 1.
        assertLogged(execution("page4", "portal", "id = 1"));
    }
}
