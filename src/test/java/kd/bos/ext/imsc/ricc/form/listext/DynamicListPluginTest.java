/*
 * Tests the ricc_list list over test_customer: how its pageenterparam JSON rewrites the show
 * parameter before the list opens, and how opening a bill passes on ServiceAppId and activates the
 * calling view. The second test also checks that after the exportdetails operation a bill opens
 * without that activation.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class DynamicListPluginTest extends HostTestCase {

    private static final String LIST = "[ricc_list:test_customer] ";

    private static FormView list(String appId, Object... customParams) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_list");
        list.setBillFormId("test_customer");
        list.setAppId(appId);
        return open(list, customParams);
    }

    @Test
    public void pageEnterParamSetsTheListsParamsAppCaptionAndPlugins() {
        // Each key under params names an action: setCustomParam adds k=v to the custom params,
        // setAppId replaces the app id ricc with gl, setCaption sets the caption, and after
        // addCustPlugin the list logs btnok hidden.
        String pageEnterParam = "{\"params\":{\"setCustomParam\":{\"k\":\"v\"},\"setAppId\":{\"a\":\"gl\"},\"setCaption\":{\"c\":\"客户\"},"
                + "\"addCustPlugin\":{\"p\":\"kd.bos.ext.imsc.ricc.form.f7ext.DataPreviewListPlugin\"}}}";
        list("ricc", "pageenterparam", pageEnterParam, "entityNumber", "test_customer");
        assertLogged("[host] showForm(ListShowParameter{formId=ricc_list, pageId=page1, parentPageId=null, showType=null, appId=gl, caption=客户, "
                + "customParams={pageenterparam=" + pageEnterParam + ", entityNumber=test_customer, k=v}}{billFormId=test_customer, filters=[]})");
        assertLogged(LIST + "setVisible(false, [btnok])");
    }

    @Test
    public void billInheritsServiceAppAndActivatesTheCallersView() {
        // A gl_home form with page id glroot is opened first, as the view that opening a bill
        // should activate.
        FormShowParameter caller = new FormShowParameter();
        caller.setFormId("gl_home");
        caller.setPageId("glroot");
        open(caller);
        FormView list = list("gl", "ServiceAppId", "gl");
        list.openBill(null);
        assertLogged("[gl_home] activate()");
        assertLogged(LIST + "sendFormAction(glroot)");
        String bill = LIST + "showForm(BillShowParameter{formId=test_customer, pageId=page%d, parentPageId=page1, showType=MainNewTabPage, appId=null, "
                + "caption=null, customParams={ServiceAppId=gl}})";
        assertLogged(String.format(bill, 2));

        // Clearing the log lets the check below see only what follows exportdetails: the next bill
        // opens as page3 but gl_home is not activated again.
        FormView.clientLog().clear();
        list.invokeOperation("exportdetails", null);
        list.openBill(null);
        assertLogged(String.format(bill, 3));
        assertFalse(FormView.clientLog().contains("[gl_home] activate()"));
    }
}
