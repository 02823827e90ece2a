/*
 * Tests RiccExportDataTask run from a bos_list over test_goods: which records it exports and the
 * cap on their number. goods saves a ricc_initconfig with the given batchpackcount, record 1 with
 * two entry rows and record 2 with none, then opens the list. Exporting everything, by filter or
 * by selection succeeds while the count stays within the cap; past it the task logs a business
 * exception with the limit in its text.
 */
package kd.bos.ext.imsc.ricc.task;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class RiccExportDataTaskTest extends HostTestCase {

    private static final String TASK = "kd.bos.ext.imsc.ricc.task.RiccExportDataTask";
    private static final String LIST = "[bos_list:test_goods] ";

    private static FormView goods(int limit) {
        save("ricc_initconfig", "id", 1367275628033736704L, "batchpackcount", limit);
        DynamicObject first = record("test_goods", "id", 1L, "number", "G1");
        // Two entry rows on record 1 show that it is exported once rather than once per row; the
        // log gives the rows ids 100001 and 100002.
        first.getDynamicObjectCollection("entry").add(record("entry", "unit", "kg"));
        first.getDynamicObjectCollection("entry").add(record("entry", "unit", "kg"));
        save(first);
        save("test_goods", "id", 2L, "number", "G2");
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("test_goods");
        return open(list);
    }

    @Test
    public void exportAllTakesEveryRecordOnce() {
        goods(2).exportList(TASK, true, null);
        assertLogged(LIST + "export([test_goods{id=1, number=G1, entry=[entry{unit=kg, id=100001}, entry{unit=kg, id=100002}]}, test_goods{id=2, number=G2}])");
    }

    @Test
    public void exportTakesTheFilteredOrSelectedKeysWithinTheLimit() {
        FormView list = goods(1);
        // The filter on entry.unit matches only record 1, and one record fits the limit of 1.
        list.exportList(TASK, true, new QFilter("entry.unit", "=", "kg"));
        assertLogged(LIST + "export([test_goods{id=1, number=G1, entry=[entry{unit=kg, id=100001}, entry{unit=kg, id=100002}]}])");
        ((BillList) list.getControl("billlistap")).select(2L);
        list.exportList(TASK, false, null);
        assertLogged(LIST + "export([test_goods{id=2, number=G2}])");
        // All records means two, which exceeds the limit of 1.
        list.exportList(TASK, true, null);
        assertLogged(LIST + "KDBizException(添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过1条，请分批添加或联系管理员在【参数设置】中调整限制)");
    }
}
