// Stand-in for the platform's class kd.bos.list.ListShowParameter: a list form over a bill form's records.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + "{billFormId=" + billFormId + ", filters=" + listFilterParameter.getQFilters() + "}";
    }
}
