/*
 * Tests the save listener, which after a save asks whether to add the record to a transfer packet.
 * On yes it opens ricc_addpacket modally with the saved rows under selectedData and the callback
 * addPacketClose. For a bill, the list is refreshed and the new row selected. For platform rule
 * forms, the rows come from the page cache or from ricc* custom params. No packet form opens for
 * saveandnew, a "no" answer, missing permission, or a rule absent from the cache.
 */
package kd.bos.ext.imsc.ricc.form.formext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.ext.imsc.HostTestCase;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListenToSavePluginTest extends HostTestCase {

    /**
     * The yes/no question asked after a qualifying save.
     */
    private static final String CONFIRM = "showConfirm(YesNo, 是否添加到传输包？)";

    /**
     * A ricc_list over test_customer with one saved record, C01.
     */
    private static FormView list() {
        save("test_customer", "id", 1L, "number", "C01", "name", "一");
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_list");
        list.setBillFormId("test_customer");
        return open(list);
    }

    /** A platform form opened from a list, its page cache filled as that form fills it. */
    private static FormView platformForm(String formId, String cacheKey, String cacheValue, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The checked app "bos" matches the permission rows the tests grant on botp_crlist.
        parameter.setCheckRightAppId("bos");
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        // Opened from a list, so the packet form's parent page is that list's parent.
        list().showForm(parameter);
        FormView view = FormView.find(formId);
        // A null key leaves the cache empty, which the refusal test needs.
        if (cacheKey != null) {
            view.getPageCache().put(cacheKey, cacheValue);
        }
        return view;
    }

    private static String packet(FormView opener, String rows) {
        // The pageId is looked up when this is called, so it must run after the packet form has
        // opened.
        return "[" + opener.getFormShowParameter().getFormId() + "] showForm(FormShowParameter{formId=ricc_addpacket, pageId="
                + FormView.find("ricc_addpacket").getPageId() + ", parentPageId=" + opener.getParentView().getPageId()
                + ", showType=Modal, appId=null, caption=null, customParams={selectedData=" + rows + "}, closeCallBack=addPacketClose})";
    }

    @Test
    public void savedRecordIsOfferedForAPacketAndSelectedInTheList() {
        list().openBill(null);
        FormView bill = FormView.find("test_customer");
        bill.getModel().setValue("number", "C02");
        bill.getModel().setValue("name", new OrmLocaleValue("二"));
        // The save carries afterOperation "close" as an operation option.
        bill.invokeOperation("save", new HashMap<>(Collections.singletonMap("afterOperation", "close")));
        assertLogged("[test_customer] " + CONFIRM);
        bill.answerConfirm(true);
        // The store assigns id 100001 to the new record; it appears both in the refreshed list and
        // in the packet rows.
        String row = "[{pk=100001, number=C02, name=二, formId=test_customer}]";
        assertLogged("[ricc_list:test_customer] billlistap.refreshData(filters=[], rows=[{id=1, number=C01, name=一}, {id=100001, number=C02, name=二}])");
        assertLogged("[ricc_list:test_customer] updateView(billlistap{selectedRows=" + row + "})");
        assertLogged(packet(bill, row));

        FormView packet = FormView.find("ricc_addpacket");
        // The packet form returns "success" and closes, so the bill shows the success
        // notification.
        packet.returnDataToParent("success");
        packet.close();
        assertLogged("[test_customer] showSuccessNotification(添加到传输包成功。)");
    }

    @Test
    public void platformRuleFormsOfferTheirRulesForAPacket() {
        save("perm_userperm", "user", 1L, "org", 0L, "app", "bos", "entity", "botp_crlist", "permitem", "4715a0df000000ac");
        // The cached tree nests r2 under r1; the packet rows list r1, r2, r3 in depth-first order,
        // each using its key as number.
        FormView rules = platformForm("botp_convertrule", "Rules",
                "{\"children\":{\"r1\":{\"name\":\"一\",\"children\":{\"r2\":{\"name\":\"二\"}}},\"r3\":{\"name\":\"三\"}}}", "riccFormId", "botp_convertrule");
        rules.clickItem("tbar_main", "btnsave");
        rules.answerConfirm(true);
        assertLogged(packet(rules, "[{pk=r1, number=r1, name=一, formId=botp_convertrule}, "
                + "{pk=r2, number=r2, name=二, formId=botp_convertrule}, {pk=r3, number=r3, name=三, formId=botp_convertrule}]"));

        FormView writeBack = platformForm("botp_writebackruleedit", "rule", "{\"Id\":\"w1\",\"Name\":\"反写\"}");
        writeBack.clickItem("tbar_main", "btnsave");
        writeBack.answerConfirm(true);
        // The write-back rule comes from a single cached JSON object and is passed with no form
        // id.
        assertLogged(packet(writeBack, "[{pk=w1, number=w1, name=反写, formId=null}]"));

        // Workflow schemes take the pk, number and name from the ricc* custom params.
        FormView scheme = platformForm("wf_processconfig_scheme", null, null, "riccSelectedId", 5L, "riccSelectedNumber", "S5", "riccSelectedName", "方案");
        scheme.click("savebtn");
        scheme.answerConfirm(true);
        assertLogged(packet(scheme, "[{pk=5, number=S5, name=方案, formId=null}]"));

        FormView rule = platformForm("perm_operationrule_edit", null, null, "riccSelectedId", 6L);
        rule.click("btn_save");
        rule.answerConfirm(true);
        // When number and name params are missing, they are passed as empty strings.
        assertLogged(packet(rule, "[{pk=6, number=, name=, formId=null}]"));
    }

    @Test
    public void noPacketWithoutYesPermissionOrCachedRule() {
        list().openBill(1L);
        FormView bill = FormView.find("test_customer");
        // saveandnew does not trigger the packet question.
        bill.invokeOperation("saveandnew", null);
        assertFalse(FormView.clientLog().contains("[test_customer] " + CONFIRM));
        bill.invokeOperation("save", null);
        bill.answerConfirm(false);
        assertNull(FormView.find("ricc_addpacket"));

        FormView rules = platformForm("botp_convertrule", null, null);
        rules.clickItem("tbar_main", "btnsave");
        // Without the botp_crlist permission, the convert rule form logs nothing at all on save.
        assertFalse(FormView.clientLog().stream().anyMatch(line -> line.startsWith("[botp_convertrule] ")));
        save("perm_userperm", "user", 1L, "org", 0L, "app", "bos", "entity", "botp_crlist", "permitem", "4715a0df000000ac");
        rules.clickItem("tbar_main", "btnsave");
        // With permission but no cached tree, the save raises a business exception instead of
        // asking.
        assertLogged("[botp_convertrule] KDBizException(从缓存中读取转换规则树失败！)");
        platformForm("botp_writebackruleedit", null, null).clickItem("tbar_main", "btnsave");
        assertLogged("[botp_writebackruleedit] KDBizException(从缓存中读取反写规则失败！)");
        assertNull(FormView.find("ricc_addpacket"));
    }
}
