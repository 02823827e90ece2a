// Stand-in for the platform's class kd.bos.list.BillList: a list's columns, selection and shown rows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<IListColumn> columns = new ArrayList<>();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
        log("clearSelection()");
    }

    /**
     * This stub only logs the call: unlike the platform's list, it runs neither setFilter nor a
     * query, which here happen only in refreshData.
     */
    public void refresh() {
        log("refresh()");
    }

    private String entity() {
        return ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
    }

    /** Built by the host when the list opens: id, number and name, as the list plug-ins may change them. */
    public void createColumns() {
        for (String key : new String[]{"id", "number", "name"}) {
            ListColumn column = new ListColumn();
            column.setKey(key);
            column.setListFieldKey(key);
            column.setFieldName(key);
            column.setCaption(new LocaleString(key));
            columns.add(column);
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        view.listPlugins().forEach(plugin -> plugin.beforeCreateListColumns(args));
        log("columns(" + columns + ")");
    }

    /** The list plug-ins add their filters to the list's own, then the records are queried. */
    public void refreshData() {
        ListShowParameter parameter = (ListShowParameter) view.getFormShowParameter();
        SetFilterEvent evt = new SetFilterEvent(this, new ArrayList<>(parameter.getListFilterParameter().getQFilters()));
        for (AbstractListPlugin plugin : view.listPlugins()) {
            plugin.setFilter(evt);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.find(entity(), evt.getQFilters().toArray(new QFilter[0]))) {
            Map<String, Object> row = new LinkedHashMap<>();
            columns.forEach(column -> row.put(column.getListFieldKey(), DynamicObject.pkOf(record.get(column.getListFieldKey()))));
            rows.add(row);
        }
        log("refreshData(filters=" + evt.getQFilters() + ", rows=" + rows + ")");
    }

    /** The user ticks the rows of these records. */
    public void select(Object... pks) {
        for (Object pk : pks) {
            DynamicObject record = BusinessDataServiceHelper.loadSingle(pk, entity());
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(record.getPkValue());
            row.setNumber(record.getString("number"));
            row.setName(record.getString("name"));
            row.setFormID(entity());
            selectedRows.add(row);
        }
    }

    @Override
    public String toString() {
        return getKey() + "{selectedRows=" + selectedRows + "}";
    }
}
