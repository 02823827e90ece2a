// Stand-in for the platform's class kd.bos.mvc.export.ExportDataTask: exports a list's records, the list plug-ins seeing the rows.
package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ExportDataTask {
    private FormView listView;
    private Map<String, Object> params;

    /** Run by the list's export with its params: isExportAll, and filters (a serialized QFilter or null). */
    public void execute(FormView listView, Map<String, Object> params) {
        this.listView = listView;
        this.params = params;
        List<Object> pkIds = getAllPkIds();
        DynamicObject[] rows = BusinessDataServiceHelper.load(pkIds.toArray(), EntityMetadataCache.getDataEntityType(getEntityNumber()));
        AfterQueryOfExportEvent evt = new AfterQueryOfExportEvent(this, rows);
        listView.listPlugins().forEach(plugin -> plugin.afterQueryOfExport(evt));
        listView.log("export(" + Arrays.toString(rows) + ")");
    }

    protected Map<String, Object> getParams() {
        return params;
    }

    protected String getEntityNumber() {
        return ((ListShowParameter) listView.getFormShowParameter()).getBillFormId();
    }

    protected BillList getBillList() {
        return listView.getControl("billlistap");
    }

    protected List<Object> getAllPkIds() {
        if (!Boolean.TRUE.equals(params.get("isExportAll"))) {
            return new ArrayList<>(Arrays.asList(getBillList().getSelectedRows().getPrimaryKeyValues()));
        }
        String filters = (String) params.get("filters");
        return QueryServiceHelper.queryPrimaryKeys(getEntityNumber(), filters == null ? null : QFilter.fromSerializedString(filters).toArray(), null, -1);
    }
}
