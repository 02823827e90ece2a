/*
 * Tests the data preview F7, which derives its list columns from the previewed entity's type. A
 * basedata entity shows number, name and createorg.name. A bill shows billno under both the code
 * and the name caption, plus org.name when it has an org. An entity without these fields shows
 * only the id. Each column is 8% wide, and the OK button is hidden because the list is for viewing
 * only.
 */
package kd.bos.ext.imsc.ricc.form.f7ext;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.list.ListShowParameter;

public class DataPreviewListPluginTest extends HostTestCase {

    /**
     * Every column list starts with this id column at sequence 0.
     */
    private static final String ID = "id(内码, field=id, seq=0, width=8%)";

    private static void preview(String entity) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("ricc_datapreviewf7");
        list.setBillFormId(entity);
        // The entityNumber custom param names the entity whose data is previewed.
        open(list, "entityNumber", entity);
    }

    @Test
    public void previewShowsTheBasedataColumnsAndHidesOk() {
        save("test_basedata", "id", 7L, "number", "C01", "name", "客户一", "createorg", save("bos_org", "id", 100L, "name", "总部"));
        preview("test_basedata");
        assertLogged("[ricc_datapreviewf7:test_basedata] billlistap.columns([" + ID + ", number(编码, field=number, seq=1, width=8%), "
                + "name(名称, field=name, seq=2, width=8%), createorg.name(主业务组织, field=createorg.name, seq=3, width=8%)])");
        assertLogged("[ricc_datapreviewf7:test_basedata] setVisible(false, [btnok])");
        // The rows hold only the listed fields, with createorg resolved to its name "总部".
        assertLogged("[ricc_datapreviewf7:test_basedata] billlistap.refreshData(filters=[], rows=[{id=7, number=C01, name=客户一, createorg.name=总部}])");
    }

    @Test
    public void previewColumnsFollowTheEntityType() {
        preview("test_bill");
        // test_bill has billno and org but no name field, so billno fills both the code and the
        // name column.
        assertLogged("[ricc_datapreviewf7:test_bill] billlistap.columns([" + ID + ", billno(编码, field=billno, seq=1, width=8%), "
                + "billno(名称, field=billno, seq=2, width=8%), org.name(主业务组织, field=org.name, seq=3, width=8%)])");
        preview("test_billnoorg");
        assertLogged("[ricc_datapreviewf7:test_billnoorg] billlistap.columns([" + ID + ", billno(编码, field=billno, seq=1, width=8%), "
                + "billno(名称, field=billno, seq=2, width=8%)])");
        preview("test_plain");
        // test_plain has none of the recognised fields, so only the id column remains.
        assertLogged("[ricc_datapreviewf7:test_plain] billlistap.columns([" + ID + "])");
    }
}
