/*
 * Tests that the manual-selection F7 refuses OK when more rows are chosen than allowed. The limit
 * is batchpackmanualcount in the ricc_initconfig record under the same id that SysParamHelper
 * reads. Three selected rows against a limit of 2 are refused and the page stays open; two rows
 * pass and the page closes.
 */
package kd.bos.ext.imsc.ricc.form.f7ext;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ManualSelectDataLimitPluginTest extends HostTestCase {

    @Test
    public void okIsRefusedOverTheManualLimitAndGoesOnAtIt() {
        // A limit of 2, so three selected rows are over it and two rows are exactly at it.
        save("ricc_initconfig", "id", 1367275628033736704L, "batchpackmanualcount", 2);
        for (long id = 1; id <= 3; id++) {
            save("test_basedata", "id", id, "number", "C0" + id);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_manualselectf7");
        list.setBillFormId("test_basedata");
        FormView f7 = open(list);
        BillList rows = f7.getControl("billlistap");
        rows.select(1L, 2L, 3L);
        f7.click("btnok");
        assertLogged("[ricc_manualselectf7:test_basedata] showTipNotification(手工选择不允许超过2条，请通过选择过滤条件进行查询)");
        // After the refusal, the page is still registered with the host.
        assertNotNull(FormView.page(f7.getPageId()));

        // Removing one row from the live selection leaves 2, which equals the limit and is
        // accepted.
        rows.getSelectedRows().remove(2);
        f7.click("btnok");
        assertLogged("[ricc_manualselectf7:test_basedata] close()");
        // Once OK succeeds, the page closes and is unregistered.
        assertNull(FormView.page(f7.getPageId()));
    }
}
