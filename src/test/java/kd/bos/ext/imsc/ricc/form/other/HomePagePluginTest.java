/*
 * Tests the ricc_homepage form: how it shows whether initialisation has run, the two icons that
 * show and hide the step panel, the settings links and the startinit button that saves a
 * ricc_initcheck record. A saved ricc_initcheck record makes the page open in the initialised
 * layout. Starting initialisation checks, in the order the last test walks them, an existing check
 * record, the admin flag of user 1, a ricc_initconfig record and a ricc_destaccount record, and
 * asks for confirmation when only the last is missing. Each success logs a notice and switches the
 * page to the initialised layout.
 */
package kd.bos.ext.imsc.ricc.form.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.imsc.HostTestCase;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HomePagePluginTest extends HostTestCase {

    /**
     * Log entries of the initialised layout: the show icon and after-tips visible; the hide icon,
     * step panel, before-tips and start button hidden.
     */
    private static final String INITIALISED_SHOWN = "[ricc_homepage] setVisible(true, [showvectorap, afteroperatetips])";
    private static final String INITIALISED_HIDDEN = "[ricc_homepage] setVisible(false, [hidevectorap, initsteppanelap, beforeoperatetips, startinit])";
    private static final String INIT_SUCCESS = "[ricc_homepage] showSuccessNotification(初始化成功。)";

    @Test
    public void homePageShowsInitialisationStateAndSwapsIcons() {
        FormView home = open("ricc_homepage");
        // With no ricc_initcheck record the page opens in the reverse of the two constants above.
        assertLogged("[ricc_homepage] setVisible(false, [showvectorap, afteroperatetips])");
        assertLogged("[ricc_homepage] setVisible(true, [hidevectorap, initsteppanelap, beforeoperatetips, startinit])");

        FormView.clientLog().clear();
        // Clicking the hide icon swaps the icons and hides the step panel; clicking the show icon
        // undoes both.
        home.click("hidevectorap");
        assertLogged("[ricc_homepage] setVisible(true, [showvectorap])");
        assertLogged("[ricc_homepage] setVisible(false, [hidevectorap, initsteppanelap])");
        home.click("showvectorap");
        assertLogged("[ricc_homepage] setVisible(false, [showvectorap])");
        assertLogged("[ricc_homepage] setVisible(true, [hidevectorap, initsteppanelap])");

        save("ricc_initcheck", "initdatetime", 1L);
        FormView.clientLog().clear();
        open("ricc_homepage");
        assertLogged(INITIALISED_SHOWN);
        assertLogged(INITIALISED_HIDDEN);
    }

    @Test
    public void settingsLinksOpenTheirFormsWithMenuOrFormPageIds() {
        // The ricc app's menus set the page ids: a form with a menu opens as that menu id plus
        // root, e.g. m1root, while third_app and ricc_schemeconfig, with no menu, use their form
        // id plus root.
        DynamicObject app = record("bos_devportal_bizapp", "id", "1KBEY0C69Q92", "number", "ricc");
        app.getDynamicObjectCollection("menus").add(record("menus", "id", "m1", "formid", "ricc_initconfig"));
        app.getDynamicObjectCollection("menus").add(record("menus", "id", "m2", "formid", "ricc_destaccount"));
        save(app);
        FormView home = open("ricc_homepage");
        // ricc_initconfig and ricc_schemeconfig open as bills, third_app and ricc_destaccount as
        // bos_list lists.
        for (String link : new String[]{"paramssetting", "thirdapply", "conndatacenter", "sysnschemesetting"}) {
            home.click(link);
        }
        assertLogged("[ricc_homepage] showForm(BillShowParameter{formId=ricc_initconfig, pageId=m1root, parentPageId=page1, showType=MainNewTabPage, appId=null, caption=null, customParams={}})");
        assertLogged("[ricc_homepage] showForm(ListShowParameter{formId=bos_list, pageId=third_approot, parentPageId=page1, showType=MainNewTabPage, appId=null, caption=null, customParams={}}{billFormId=third_app, filters=[]})");
        assertLogged("[ricc_homepage] showForm(ListShowParameter{formId=bos_list, pageId=m2root, parentPageId=page1, showType=MainNewTabPage, appId=null, caption=null, customParams={}}{billFormId=ricc_destaccount, filters=[]})");
        assertLogged("[ricc_homepage] showForm(BillShowParameter{formId=ricc_schemeconfig, pageId=ricc_schemeconfigroot, parentPageId=page1, showType=MainNewTabPage, appId=null, caption=null, customParams={}})");
    }

    @Test
    public void startInitialisationSavesOneInitCheckRecord() {
        save("bos_user", "id", 1L, "isadmin", true);
        save("ricc_initconfig", "id", 1L);
        save("ricc_destaccount", "id", 2L);
        FormView home = open("ricc_homepage");
        home.clickItem("toolbar", "startinit");
        assertLogged(INIT_SUCCESS);
        assertLogged(INITIALISED_SHOWN);
        // The one saved record has creator 1 and an initdatetime no later than now.
        List<DynamicObject> checks = BusinessDataServiceHelper.table("ricc_initcheck");
        assertEquals(1, checks.size());
        assertEquals(1L, checks.get(0).get("creator"));
        assertFalse(new Date().before((Date) checks.get(0).get("initdatetime")));
    }

    @Test
    public void startInitialisationStopsOrAsksBeforeSaving() {
        // An existing check record makes the click report success without saving a second one,
        // even with no user saved.
        save("ricc_initcheck", "initdatetime", 1L);
        open("ricc_homepage").clickItem("toolbar", "startinit");
        assertLogged(INIT_SUCCESS);
        assertEquals(1, BusinessDataServiceHelper.table("ricc_initcheck").size());

        // After the reset the user is saved as non-admin and the click stops at the permission
        // error; the later count of 0 shows the earlier check record is gone too.
        FormView.reset();
        save("bos_user", "id", 1L, "isadmin", false);
        open("ricc_homepage").clickItem("toolbar", "startinit");
        assertLogged("[ricc_homepage] showErrorNotification(您不是管理员，没有操作权限！)");

        save("bos_user", "id", 1L, "isadmin", true);
        FormView home = open("ricc_homepage");
        home.clickItem("toolbar", "startinit");
        assertLogged("[ricc_homepage] showTipNotification(请先在基础设置-参数设置中完成系统初始化设置。)");

        save("ricc_initconfig", "id", 1L);
        FormView.clientLog().clear();
        home.clickItem("toolbar", "startinit");
        assertLogged("[ricc_homepage] showConfirm(OKCancel, 未设置连接数据中心，仅能通过离线下载上传补丁包方式进行传输，请确认是否完成初始化？)");
        // Cancelling saves nothing; confirming then saves exactly one record and switches the
        // layout.
        home.answerConfirm(false);
        assertEquals(0, BusinessDataServiceHelper.table("ricc_initcheck").size());
        home.clickItem("toolbar", "startinit");
        home.answerConfirm(true);
        assertLogged(INIT_SUCCESS);
        assertLogged(INITIALISED_SHOWN);
        assertEquals(1, BusinessDataServiceHelper.table("ricc_initcheck").size());
    }
}
