// Stand-in for the platform's class kd.bos.list.plugin.AbstractListPlugin: the list hooks, all empty.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public ListSelectedRowCollection getSelectedRows() {
        BillList list = getControl("billlistap");
        return list == null ? new ListSelectedRowCollection() : list.getSelectedRows();
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
    }
}
