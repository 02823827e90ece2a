/*
 * Collects the rows selected in the view's list control "billlistap" into a new collection and
 * stamps each row with the given form id. The rows are the same objects the list returns, so their
 * form id is changed in place as well. An empty selection yields an empty collection.
 */
package kd.bos.ext.imsc.ricc.util;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;

/**
 * The rows selected in a view's list, marked with the form they stand for.
 */
public class SelectedIdsAdapter {

    private static final String BILL_LIST = "billlistap";

    private SelectedIdsAdapter() {
    }

    public static ListSelectedRowCollection getSelectedRows(String formId, IFormView view) {
        BillList billList = view.getControl(BILL_LIST);
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
        for (ListSelectedRow row : billList.getSelectedRows()) {
            // The form id tells a receiver which entity each row's primary key belongs to.
            row.setFormID(formId);
            selectedRows.add(row);
        }
        return selectedRows;
    }
}
