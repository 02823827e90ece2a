/*
 * Tests the ricc_bdlist basedata list: the addpacket button with its fasttransfer item, which pass
 * the selected rows to modal forms, and the export task run from the list. Each test saves the
 * ricc_initconfig record whose batchpackcount caps how many rows one click may add, then opens the
 * list over records 1 to 3 and checks the client log. The canAddPacket custom parameter decides
 * whether the buttons are enabled; without it they are disabled and carry a hover tip. On export,
 * an exchange-rate tree record loses its indirectexrate while other entities keep it.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class DynamicBdListPluginTest extends HostTestCase {

    private static final String LIST = "[ricc_bdlist:bd_exrate_tree] ";
    private static final String TASK = "kd.bos.ext.imsc.ricc.task.RiccExportDataTask";
    /**
     * Expected selectedData for rows 1 and 2: the pk, number, name and formId of each selected
     * row.
     */
    private static final String ROWS = "[{pk=1, number=E1, name=null, formId=bd_exrate_tree}, {pk=2, number=E2, name=null, formId=bd_exrate_tree}]";

    /**
     * Seeds ids 1 to 3 with number E plus the id and indirectexrate 7, so the export test can see
     * whether that field is blanked.
     */
    private static FormView list(String entity, Object... customParams) {
        for (long id = 1; id <= 3; id++) {
            save(entity, "id", id, "number", "E" + id, "indirectexrate", 7);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_bdlist");
        list.setBillFormId(entity);
        return open(list, customParams);
    }

    @Test
    public void packetButtonsOpenTheAddPacketAndFastTransferForms() {
        // An importtemplateid is set here; the second test leaves it out and gets the
        // missing-template error instead of the modal form.
        save("ricc_initconfig", "id", 1367275628033736704L, "batchpackcount", 2, "importtemplateid", 9L);
        FormView list = list("bd_exrate_tree", "canAddPacket", true);
        assertLogged(LIST + "toolbarap.addControls([{id=addpacket, key=addpacket, name=添加到传输包, items=[{id=fasttransfer, key=fasttransfer, title=快速传输}], operationStyle=1}])");
        assertLogged(LIST + "setEnable(true, [addpacket, fasttransfer])");
        ((BillList) list.getControl("billlistap")).select(1L, 2L);
        list.clickItem("toolbarap", "addpacket");
        assertLogged(LIST + "showForm(FormShowParameter{formId=ricc_addpacket, pageId=page2, parentPageId=page1, showType=Modal, appId=null, caption=null, "
                + "customParams={selectedData=" + ROWS + "}, closeCallBack=addPacketClose})");
        list.clickItem("toolbarap", "fasttransfer");
        assertLogged(LIST + "showForm(FormShowParameter{formId=ricc_addtransfer, pageId=page3, parentPageId=page1, showType=Modal, appId=null, caption=null, "
                + "customParams={selectedData=" + ROWS + "}, closeCallBack=addTransferClose})");
        // page2 is the add-packet form opened above; returning success to the parent and closing
        // it lets the addPacketClose callback show the success notice.
        FormView packet = FormView.page("page2");
        packet.returnDataToParent("success");
        packet.close();
        assertLogged(LIST + "showSuccessNotification(添加到传输包成功。)");
    }

    @Test
    public void packetButtonsAreLockedOrRefusedUntilTheyMayRun() {
        save("ricc_initconfig", "id", 1367275628033736704L, "batchpackcount", 2);
        FormView list = list("bd_exrate_tree");
        assertLogged(LIST + "toolbarap.addControls([{id=addpacket, key=addpacket, name=添加到传输包, tips={type=text, showIcon=false, triggerType=hover, "
                + "content=当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到实施配置中心【基础设置】->【参数设置】修改环境管控配置策略。}, "
                + "items=[{id=fasttransfer, key=fasttransfer, title=快速传输}], operationStyle=1}])");
        assertLogged(LIST + "setEnable(false, [addpacket, fasttransfer])");

        // Reopened with canAddPacket true so the clicks get past the lock to the selection checks.
        list = list("bd_exrate_tree", "canAddPacket", true);
        list.clickItem("toolbarap", "addpacket");
        assertLogged(LIST + "showTipNotification(请先选择需要处理的数据！)");
        ((BillList) list.getControl("billlistap")).select(1L, 2L, 3L);
        // Three selected rows exceed the limit of 2, so the click is refused with the limit in the
        // message.
        list.clickItem("toolbarap", "fasttransfer");
        assertLogged(LIST + "showTipNotification(添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过2条，请分批添加或联系管理员在【参数设置】中调整限制)");
        ((BillList) list.getControl("billlistap")).getSelectedRows().remove(2);
        list.clickItem("toolbarap", "addpacket");
        assertLogged(LIST + "showErrorNotification(未配置导入模板，请到实施配置中心【基础设置】->【参数设置】中设置导入模板。)");
        // ricc_sync only answers with a notice and opens nothing.
        list.clickItem("toolbarap", "ricc_sync");
        assertLogged(LIST + "showSuccessNotification(该功能已下架，请在基础配置中心进行数据的打包传输)");
    }

    @Test
    public void exchangeRateExportBlanksTheIndirectRateOnly() {
        save("ricc_initconfig", "id", 1367275628033736704L, "batchpackcount", 5);
        FormView rates = list("bd_exrate_tree", "riccFormId", "bd_exrate_tree");
        ((BillList) rates.getControl("billlistap")).select(1L);
        // false exports the selected row rather than all rows; for bd_exrate_tree the exported
        // record has indirectexrate null, while bd_currency below keeps its 7.
        rates.exportList(TASK, false, null);
        assertLogged(LIST + "export([bd_exrate_tree{id=1, number=E1, indirectexrate=null}])");
        FormView others = list("bd_currency", "riccFormId", "bd_currency");
        ((BillList) others.getControl("billlistap")).select(1L);
        others.exportList(TASK, false, null);
        assertLogged("[ricc_bdlist:bd_currency] export([bd_currency{id=1, number=E1, indirectexrate=7}])");
    }
}
