// Stand-in for the imic markService that the platform dispatches to: records and removes imic_progressunit records.
package kd.bos.service.imic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Marks entries of an imic_initialscheme complete for one dimension by saving one
 * imic_progressunit record per entry id, and undoes this by deleting the matching records.
 * markComplete checks the entries in order and saves only after the loop, so one entry already
 * marked for that dimension returns flag false with its item name and saves nothing, while an
 * entry id missing from the scheme throws. markUnComplete gives flag true even when no record
 * matched.
 */
public class MarkService {
    private static final String PROGRESS_UNIT = "imic_progressunit";

    public JSONObject markComplete(Object schemeId, List<Long> entryIds, boolean isOrg, String dimensionId, long userId, Date time) {
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, "imic_initialscheme");
        List<DynamicObject> units = new ArrayList<>();
        for (Long entryId : entryIds) {
            DynamicObject entry = schemeEntry(scheme, entryId);
            QFilter done = new QFilter("initialschemeentryid", "=", entryId).and(new QFilter("dimension", "=", dimensionId));
            if (QueryServiceHelper.exists(PROGRESS_UNIT, done.toArray())) {
                return result(false, String.format("任务项[%s]已经标记完成", entry.getString("itemname")));
            }
            DynamicObject unit = BusinessDataServiceHelper.newDynamicObject(PROGRESS_UNIT);
            unit.set("initialscheme", scheme);
            unit.set("initialschemeentryid", entry);
            unit.set("dimension", dimensionId);
            unit.set("completeduser", userId);
            unit.set("completedtime", time);
            units.add(unit);
        }
        SaveServiceHelper.save(units.toArray(new DynamicObject[0]));
        return result(true, null);
    }

    public JSONObject markUnComplete(Object schemeId, List<Long> entryIds, String dimensionId) {
        QFilter filter = new QFilter("initialscheme", "=", schemeId).and(new QFilter("initialschemeentryid", "in", entryIds))
                .and(new QFilter("dimension", "=", dimensionId));
        BusinessDataServiceHelper.table(PROGRESS_UNIT).removeIf(filter::test);
        return result(true, null);
    }

    /** The scheme's entry row as the progress unit refers to it: its detail id and its seq in the group, from 1 as entry rows are numbered. */
    private static DynamicObject schemeEntry(DynamicObject scheme, Long entryId) {
        for (DynamicObject group : scheme.getDynamicObjectCollection("itemgroup")) {
            List<DynamicObject> items = group.getDynamicObjectCollection("imic_initentry_items");
            for (int seq = 0; seq < items.size(); seq++) {
                if (QFilter.same(items.get(seq).getPkValue(), entryId)) {
                    DynamicObject entry = items.get(seq).copy();
                    entry.set("detailid", entry.getPkValue());
                    entry.set("enteryseq", seq + 1);
                    return entry;
                }
            }
        }
        throw new IllegalArgumentException("no entry " + entryId + " in scheme " + scheme.getPkValue());
    }

    private static JSONObject result(boolean flag, String errorMsg) {
        JSONObject result = new JSONObject();
        result.put("flag", flag);
        if (errorMsg != null) {
            result.put("errorMsg", errorMsg);
        }
        return result;
    }
}
