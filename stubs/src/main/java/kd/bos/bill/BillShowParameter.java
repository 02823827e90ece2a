// Stand-in for the platform's class kd.bos.bill.BillShowParameter: a bill or basedata form, new or for one record.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String toString() {
        return super.toString() + (pkId == null ? "" : "{pkId=" + pkId + "}");
    }
}
