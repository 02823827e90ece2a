/*
 * Decides which primary keys a background export covers: either every record that matches
 * serialized list filters, or the rows selected in the list. The batch is rejected with a business
 * exception when its size exceeds the configured package limit.
 */
package kd.bos.ext.imsc.ricc.task;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.imsc.ricc.util.SysParamHelper;
import kd.bos.list.BillList;
import kd.bos.mvc.export.ExportDataTask;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 后台执行导出任务
 */
public class RiccExportDataTask extends ExportDataTask {

    @Override
    protected List<Object> getAllPkIds() {
        super.getAllPkIds();
        // isExportAll must be present in the parameters as a Boolean, because it is unboxed
        // directly.
        boolean isExportAll = (Boolean) getParams().get("isExportAll");
        List<Object> listPkIds;
        if (isExportAll) {
            QFilter qFilter = null;
            String filters = (String) getParams().get("filters");
            if (filters != null) {
                qFilter = QFilter.fromSerializedString(filters);
            }
            // When no filters were passed, an empty filter array queries every record of the
            // entity.
            listPkIds = QueryServiceHelper.queryPrimaryKeys("ricc_exportall", this.getEntityNumber(), qFilter == null ? new QFilter[0] : qFilter.toArray(), null, -1);
            // Duplicates are removed so that the limit check counts distinct keys only.
            listPkIds = listPkIds.stream().distinct().collect(Collectors.toList());
        } else {
            BillList billList = this.getBillList();
            Object[] selectIds = billList.getSelectedRows().getPrimaryKeyValues();
            listPkIds = Arrays.asList(selectIds);
        }
        // For example, with a limit of 1000, exactly 1000 keys pass, and 1001 keys throw with 1000
        // inserted into the message. The same check applies to selected rows.
        int packDataLimit = SysParamHelper.getPackDataLimit();
        boolean isOverPackLimit = listPkIds.size() > packDataLimit;
        if (isOverPackLimit) {
            String msgTpl = ResManager.loadKDString("添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过%d条，请分批添加或联系管理员在【参数设置】中调整限制",
                "RiccExportDataTask_0", "bos_ext_imsc");
            throw new KDBizException(String.format(msgTpl, packDataLimit));
        }
        return listPkIds;
    }
}
