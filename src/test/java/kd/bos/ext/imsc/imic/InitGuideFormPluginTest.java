/*
 * Tests the initialisation guide form. They cover how a scheme is chosen or the open is cancelled,
 * the wizard steps, the percentages and the rows, marking items complete or not complete, the item
 * links, and switching org through the F7. Before each test, seed stores app "fi", an org
 * dimension, the test_basedata form meta, orgs 100, 200 and 300, permissions for user 1 on 200 and
 * 300 only, and one test_basedata record. Results are read from the view's custom params, the
 * model's entry rows, the store's tables and the client log.
 */
package kd.bos.ext.imsc.imic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.imsc.HostTestCase;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class InitGuideFormPluginTest extends HostTestCase {

    /**
     * Every log line written by the guide view starts with this prefix.
     */
    private static final String GUIDE = "[imic_initguide] ";
    private DynamicObject app;
    private DynamicObject orgType;
    private DynamicObject customer;

    @Before
    public void seed() {
        app = save("bos_devportal_bizapp", "id", "app1", "number", "fi", "name", "财务");
        orgType = save("bos_dimension", "number", "bos_org");
        customer = save("bos_formmeta", "number", "test_basedata", "modeltype", "BaseFormModel");
        for (long org = 100; org <= 300; org += 100) {
            save("bos_org", "id", org, "name", "org" + org);
        }
        // User 1 is logged in to org 100 but has no permission on it until a test grants one.
        save("perm_userperm", "user", 1L, "org", 200L);
        save("perm_userperm", "user", 1L, "org", 300L);
        save("test_basedata", "id", 1L, "number", "C01");
    }

    /** A scheme of the app with one group per size, each of items "g.i" opening test_basedata. */
    private DynamicObject scheme(String name, boolean useDimension, boolean share, int... groupSizes) {
        // A fixed modifytime of 1000 lets a test later save 2000 and check that the open view
        // detects the change.
        DynamicObject scheme = record("imic_initialscheme", "name", name, "bizapp", app, "enable", true, "usedimension", useDimension,
                "isalluse", share, "dimensiontype", orgType, "modifytime", new Date(1000L));
        for (int g = 0; g < groupSizes.length; g++) {
            DynamicObject group = record("itemgroup", "stepname", "步骤" + g);
            for (int i = 0; i < groupSizes[g]; i++) {
                // Item names follow the pattern "group.index", so the second item of group 0 is
                // "0.1". Every item points to the test_basedata form meta.
                group.getDynamicObjectCollection("imic_initentry_items").add(record("imic_initentry_items", "itemname", g + "." + i, "inititem", customer));
            }
            scheme.getDynamicObjectCollection("itemgroup").add(group);
        }
        return save(scheme);
    }

    private static List<DynamicObject> items(DynamicObject scheme, int group) {
        return scheme.getDynamicObjectCollection("itemgroup").get(group).getDynamicObjectCollection("imic_initentry_items");
    }

    private void assign(DynamicObject scheme, long org) {
        // An assignment record ties a scheme to one org; the org is loaded fresh from the store.
        save("imic_assignrecord", "initialscheme", scheme, "org", BusinessDataServiceHelper.loadSingle(org, "bos_org"));
    }

    /** Another user marks the item complete. */
    private static void progress(DynamicObject scheme, DynamicObject item, Object dimension) {
        // The item is marked complete by user 9 with no relation to the view. The dimension is the
        // app id "app1" for schemes without a dimension, and the org id as a string for schemes
        // with one.
        DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "markComplete", scheme.getPkValue(),
                Collections.singletonList(item.getPkValue()), false, dimension, 9L, new Date());
    }

    private static FormView guide(Object... customParams) {
        return open("imic_initguide", customParams);
    }

    private static Object param(FormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("inititemsentry");
    }

    @Test
    public void openChoosesTheEnabledSchemeOfTheApp() {
        DynamicObject scheme = scheme("A", false, false, 1);
        // A scheme without a dimension is chosen without setting any default org.
        FormView view = guide("initAppId", "fi");
        assertEquals(scheme.getPkValue(), param(view, "initSchemeId"));
        assertNull(param(view, "defaultOrgId"));
    }

    @Test
    public void schemeIsChosenByPreviewDimensionShareOrAssignment() {
        DynamicObject disabled = scheme("P", false, false, 1);
        disabled.set("enable", false);
        save(disabled);
        // In preview mode, the scheme passed by id opens even though it is disabled.
        FormView preview = guide("initAppId", "fi", "preview", true, "initSchemeId", disabled.getPkValue());
        assertLogged(GUIDE + "invokeControlMethod(wizardap, setWizardStepsOptions, [[{title=步骤0}]])");
        assertLogged(GUIDE + "progressbarap.setPercent(0)");
        // "B" is the status for an incomplete item; "A", checked in later tests, is the status for
        // a complete one.
        assertEquals("B", rows(preview).get(0).get("completestatus"));

        DynamicObject assigned = scheme("D", true, false, 1);
        // An explicit dimension of 200 becomes defaultOrgId, stored as the string "200".
        assertEquals("200", param(guide("initAppId", "fi", "dimension", 200L, "initialscheme", assigned.getPkValue()), "defaultOrgId"));

        assign(assigned, 300L);
        assign(assigned, 100L);
        FormView other = guide("initAppId", "fi");
        assertEquals(assigned.getPkValue(), param(other, "initSchemeId"));
        // The scheme is assigned to 300 and 100, but user 1 is permitted only on 300, so 300 is
        // the default.
        assertEquals("300", param(other, "defaultOrgId"));
        assertLogged(GUIDE + "setVisible(false, [dimension])");

        save("perm_userperm", "user", 1L, "org", 100L);
        // Once the login org, 100, is permitted, it becomes the default.
        assertEquals("100", param(guide("initAppId", "fi"), "defaultOrgId"));

        DynamicObject shared = scheme("S", true, true, 1);
        BusinessDataServiceHelper.table("imic_initialscheme").removeIf(s -> s.getPkValue().equals(assigned.getPkValue()));
        BusinessDataServiceHelper.table("perm_userperm").removeIf(p -> p.getLong("org") == 100L);
        FormView unviewed = guide("initAppId", "fi");
        // A shared scheme with no org view type falls back to the permitted org 200.
        assertEquals(shared.getPkValue(), param(unviewed, "initSchemeId"));
        assertEquals("200", param(unviewed, "defaultOrgId"));

        shared.set("orgviewtype", save("bos_orgviewtype", "fnumber", "01"));
        save(shared);
        save("bos_org_structure", "org", 300L, "view", "01");
        // With view type "01", whose structure holds only org 300, the default becomes 300.
        assertEquals("300", param(guide("initAppId", "fi"), "defaultOrgId"));
    }

    @Test
    public void openIsCancelledWithoutASchemeOrForANonOrgDimension() {
        assertNull(guide("initAppId", "fi"));
        // When no enabled scheme exists for the app, the open is cancelled and the guide view is
        // null.
        assertLogged("[host] openCancelled(imic_initguide: 您有权限的组织未找到财务应用下启用的初始化方案，请联系管理员在实施服务云-初始化管理中心中进行初始化方案设置)");

        DynamicObject scheme = scheme("非组织", true, false, 1);
        scheme.set("dimensiontype", save("bos_dimension", "number", "bd_project"));
        save(scheme);
        // A scheme whose dimension type is not bos_org also cancels the open.
        assertNull(guide("initAppId", "fi"));
        assertLogged("[host] openCancelled(imic_initguide: 初始化方案非组织的维度类型不是组织类型，暂不支持非组织维度的初始化方案，请联系管理员在实施服务云-初始化管理中心中对初始化方案进行调整)");
    }

    @Test
    public void guideShowsStepsRowsScheduleAndProgress() {
        // There are four groups with 7, 1, 4 and 0 items, 12 items in all. Items 0.0–0.3, 1.0, 2.0
        // and 2.1 are then completed, 7 of 12.
        DynamicObject scheme = scheme("A", false, false, 7, 1, 4, 0);
        DynamicObject first = items(scheme, 0).get(0);
        // The query entity test_notable holds no rows, so row 0 reports hasdata "B". Row 1 queries
        // test_basedata, which holds C01, and reports "A".
        first.set("pageparam", "{\"queryentity\":\"test_notable\"}");
        first.set("initconfigmustset", true);
        first.set("initconfigurl", "http://kb/1");
        save(scheme);
        for (int i = 0; i < 4; i++) {
            progress(scheme, items(scheme, 0).get(i), "app1");
        }
        progress(scheme, items(scheme, 1).get(0), "app1");
        progress(scheme, items(scheme, 2).get(0), "app1");
        progress(scheme, items(scheme, 2).get(1), "app1");
        FormView view = guide("initAppId", "fi");
        // Group 0 (4/7) and group 2 (2/4) show process, group 1 (1/1) shows finish, and the empty
        // group 3 shows wait.
        assertLogged(GUIDE + "invokeControlMethod(wizardap, setWizardStepsOptions, [[{title=步骤0, status=process}, {title=步骤1, status=finish}, {title=步骤2, status=process}, {title=步骤3, status=wait}]])");
        assertLogged(GUIDE + "wizardap.setWizardCurrentStep({currentStep=0, currentStatus=process})");
        // The schedule covers the current step: 4/7 = 57.1%, shown as 57%. The progress bar covers
        // the whole scheme: 7/12 = 58.3%, shown as 58.
        assertLogged(GUIDE + "schedule.setText(57%)");
        assertLogged(GUIDE + "progressbarap.setPercent(58)");
        assertLogged(GUIDE + "setVisible(false, [org])");
        DynamicObject row = rows(view).get(0);
        // From row 0 these are name, status, mustset, configurl label, actual url and hasdata;
        // then row 1's hasdata and row 0's completer, user 9.
        assertEquals("[0.0, A, true, 社区知识, http://kb/1, B, A, 9]", String.valueOf(Arrays.asList(row.get("itemname").toString(),
                row.get("completestatus"), row.get("mustset"), row.get("configurl"), row.get("actualurl"), row.get("hasdata"),
                rows(view).get(1).get("hasdata"), row.get("completeduser"))));

        // Clearing the log means the following assertions match only lines written by the step
        // changes.
        FormView.clientLog().clear();
        ((Wizard) view.getControl("wizardap")).changeStep(1);
        // Step 1 has one item and it is complete, so the step shows 100% and the rows are replaced
        // by group 1's items.
        assertLogged(GUIDE + "schedule.setText(100%)");
        assertLogged(GUIDE + "wizardap.setWizardCurrentStep({currentStep=1, currentStatus=finish})");
        assertEquals("1.0", rows(view).get(0).get("itemname").toString());
        ((Wizard) view.getControl("wizardap")).changeStep(3);
        // Step 3 has no items, so it shows 0% with status wait.
        assertLogged(GUIDE + "schedule.setText(0%)");
        assertLogged(GUIDE + "wizardap.setWizardCurrentStep({currentStep=3, currentStatus=wait})");

        // Saving a newer modifytime makes the next step change ask for confirmation; answering yes
        // closes the guide.
        scheme.set("modifytime", new Date(2000L));
        save(scheme);
        ((Wizard) view.getControl("wizardap")).changeStep(2);
        assertLogged(GUIDE + "showConfirm(OK, 初始化方案已发生更改，请退出重新加载)");
        view.answerConfirm(true);
        assertLogged(GUIDE + "close()");
    }

    @Test
    public void markCompleteAndNotCompleteRecordAndRemoveProgress() {
        // Marking both rows complete brings the step to 100% and creates one progress unit per
        // item, in row order.
        DynamicObject scheme = scheme("A", false, false, 2);
        FormView view = guide("initAppId", "fi");
        EntryGrid grid = view.getControl("inititemsentry");
        grid.selectRows(0, 1);
        view.invokeOperation("markcomplete", null);
        assertLogged(GUIDE + "showSuccessNotification(标记成功)");
        assertLogged(GUIDE + "schedule.setText(100%)");
        assertLogged(GUIDE + "wizardap.setWizardCurrentStep({currentStep=0, currentStatus=finish})");
        assertLogged(GUIDE + "progressbarap.setPercent(100)");
        List<DynamicObject> units = BusinessDataServiceHelper.table("imic_progressunit");
        assertEquals(2, units.size());
        assertEquals(items(scheme, 0).get(1).getPkValue(), units.get(1).get("initialschemeentryid_id"));
        // Each unit records the current user, 1, as completer and the app id as its dimension.
        assertEquals("[A, A, 1, app1]", String.valueOf(Arrays.asList(rows(view).get(0).get("completestatus"),
                rows(view).get(1).get("completestatus"), units.get(0).get("completeduser"), units.get(0).get("dimension"))));

        // The units list is the live table, so removing the unmarked item's unit shrinks it to 1
        // and the step falls to 50%.
        grid.selectRows(0);
        view.invokeOperation("markuncomplete", null);
        assertEquals(1, units.size());
        assertEquals("B", rows(view).get(0).get("completestatus"));
        assertLogged(GUIDE + "schedule.setText(50%)");
    }

    @Test
    public void markIsRefusedForNoSelectionSameStateChangedRecordsOrAServiceFailure() {
        DynamicObject scheme = scheme("A", false, false, 3);
        FormView view = guide("initAppId", "fi");
        EntryGrid grid = view.getControl("inititemsentry");
        // With no row selected, marking is refused with a tip.
        view.invokeOperation("markcomplete", null);
        assertLogged(GUIDE + "showTipNotification(请选择初始化任务清单列表数据)");

        grid.selectRows(0, 1);
        view.invokeOperation("markcomplete", null);
        // Marking the same rows a second time is refused; the tip lists them as 1-based rows [1,
        // 2].
        view.invokeOperation("markcomplete", null);
        assertLogged(GUIDE + "showTipNotification(第[1, 2]行任务项已经标记完成，未完成才允许标记完成)");
        grid.selectRows(2);
        view.invokeOperation("markuncomplete", null);
        assertLogged(GUIDE + "showTipNotification(第[3]行任务项标记未完成，已完成标记才允许取消标记)");

        // Another user completes item 0.2 after the view loaded; marking it from the stale row is
        // refused, and the tip names the item.
        progress(scheme, items(scheme, 0).get(2), "app1");
        view.invokeOperation("markcomplete", null);
        assertLogged(GUIDE + "showTipNotification(任务项[0.2]已经被标记完成，请刷新当前页面后再操作)");

        // The unit of item 0.1 is deleted behind the view's back, so unmarking the stale row is
        // refused.
        BusinessDataServiceHelper.table("imic_progressunit").removeIf(unit -> unit.getLong("initialschemeentryid") == (Long) items(scheme, 0).get(1).getPkValue());
        grid.selectRows(0, 1);
        view.invokeOperation("markuncomplete", null);
        assertLogged(GUIDE + "showTipNotification(任务项[0.1]已经被取消标记，请刷新当前页面后再操作)");

        FormView fresh = guide("initAppId", "fi");
        // This view is opened before the unit is saved, so its row still shows "B". The service
        // then rejects the mark with an error, and the row stays "B".
        save("imic_progressunit", "initialschemeentryid", items(scheme, 0).get(1), "dimension", "app1");
        ((EntryGrid) fresh.getControl("inititemsentry")).selectRows(1);
        fresh.invokeOperation("markcomplete", null);
        assertLogged(GUIDE + "showErrorNotification(标记失败，任务项[0.1]已经标记完成)");
        assertEquals("B", rows(fresh).get(1).get("completestatus"));
    }

    @Test
    public void itemLinksOpenTheConfiguredPageOrTheKnowledgeUrl() {
        // Items 0.1 and 0.2 are repointed to a report and a plain form. Item 0.3 keeps
        // test_basedata but gets a page param and a knowledge URL.
        DynamicObject scheme = scheme("A", false, false, 4);
        items(scheme, 0).get(1).set("inititem", save("bos_formmeta", "number", "test_report"));
        items(scheme, 0).get(2).set("inititem", save("bos_formmeta", "number", "test_form"));
        items(scheme, 0).get(3).set("pageparam", "{\"parametertype\":\"BillShowParameter\",\"opentype\":\"Modal\",\"caption\":\"新客户\",\"paramsentry\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        items(scheme, 0).get(3).set("initconfigurl", "http://kb/3");
        save(scheme);
        EntryGrid grid = guide("initAppId", "fi").getControl("inititemsentry");
        for (int row = 0; row < 4; row++) {
            grid.hyperLinkClick("inititem", row);
        }
        grid.hyperLinkClick("configurl", 3);
        // This is the tail shared by the three default parameters, each opened in a new main tab
        // with no caption or params.
        String tab = ", showType=MainNewTabPage, appId=null, caption=null, customParams={}}";
        assertLogged(GUIDE + "showForm(ListShowParameter{formId=bos_list, pageId=test_basedataroot, parentPageId=root" + tab + "{billFormId=test_basedata, filters=[]})");
        assertLogged(GUIDE + "showForm(ReportShowParameter{formId=test_report, pageId=test_reportroot, parentPageId=root" + tab + ")");
        assertLogged(GUIDE + "showForm(FormShowParameter{formId=test_form, pageId=test_formroot, parentPageId=root" + tab + ")");
        // The page param picks a modal bill parameter with its own caption. The JSON string in
        // paramsentry becomes the custom params {k=v}.
        assertLogged(GUIDE + "showForm(BillShowParameter{formId=test_basedata, pageId=test_basedataroot, parentPageId=page1, showType=Modal, appId=null, caption=新客户, customParams={k=v}})");
        assertLogged(GUIDE + "openUrl(http://kb/3)");
    }

    @Test
    public void switchingOrgThroughTheF7ReloadsThatOrgsScheme() {
        // Scheme D with view type "01" is assigned to 200. Scheme E, with two groups, is assigned
        // to 300 and has item 1.0 completed under org "300".
        DynamicObject first = scheme("D", true, false, 1);
        first.set("orgviewtype", save("bos_orgviewtype", "fnumber", "01"));
        assign(save(first), 200L);
        DynamicObject second = scheme("E", true, false, 1, 1);
        assign(second, 300L);
        progress(second, items(second, 1).get(0), "300");
        save("bos_org_structure", "org", 300L, "view", "01");
        save("bos_org_structure", "org", 100L, "view", "01");
        FormView view = guide("initAppId", "fi");
        assertEquals("200", param(view, "defaultOrgId"));

        ((BasedataEdit) view.getControl("org")).openF7("bos_org");
        FormView f7 = FormView.find("bos_org");
        // The F7 lists only the orgs that match both logged id filters, here 100 and 300.
        assertLogged("[bos_listf7:bos_org] billlistap.refreshData(filters=[id in [300, 100] and (id in [200, 300, 100])], rows=[{id=100, number=null, name=org100}, {id=300, number=null, name=org300}])");
        ((BillList) f7.getControl("billlistap")).select(300L);
        f7.click("btnok");
        // Choosing another org asks for confirmation before anything is reloaded.
        assertLogged(GUIDE + "showConfirm(OKCancel, 切换组织将重新加载初始化页面，确认是否操作)");
        FormView.clientLog().clear();
        view.answerConfirm(true);
        assertEquals(second.getPkValue(), ((DynamicObject) view.getModel().getValue("initialscheme")).getPkValue());
        assertEquals(300L, view.getModel().getValue("org"));
        // After the switch to 300, scheme E is loaded: group 0 is still waiting, group 1 is
        // finished, and the progress is 1/2 = 50.
        assertLogged(GUIDE + "invokeControlMethod(wizardap, setWizardStepsOptions, [[{title=步骤0, status=wait}, {title=步骤1, status=finish}]])");
        assertLogged(GUIDE + "progressbarap.setPercent(50)");
        assertEquals(items(second, 0).get(0).getPkValue(), rows(view).get(0).get("itementryid"));
    }

    @Test
    public void anOrgWithoutSchemeIsRefusedAndTheOldOrgComesBack() {
        // Only org 200 has a scheme, so choosing 300 cannot load one.
        assign(scheme("D", true, false, 1), 200L);
        FormView view = guide("initAppId", "fi");
        ((BasedataEdit) view.getControl("org")).openF7("bos_org");
        FormView f7 = FormView.find("bos_org");
        ((BillList) f7.getControl("billlistap")).select(300L);
        f7.click("btnok");
        view.answerConfirm(true);
        assertLogged(GUIDE + "showErrorNotification(该组织下未找到初始化方案，请联系管理员在实施服务云-初始化管理中心中进行初始化方案设置)");

        FormView.clientLog().clear();
        // Setting the org directly on the model is refused the same way, and the field goes back
        // to 200.
        view.getModel().setValue("org", BusinessDataServiceHelper.loadSingle(300L, "bos_org"));
        assertLogged(GUIDE + "showErrorNotification(该组织下未找到初始化方案，请联系管理员在实施服务云-初始化管理中心中进行初始化方案设置)");
        assertEquals(200L, view.getModel().getValue("org"));
    }
}
