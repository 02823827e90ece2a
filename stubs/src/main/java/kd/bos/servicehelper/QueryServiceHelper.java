// Stand-in for the platform's class kd.bos.servicehelper.QueryServiceHelper: flat rows from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * In this stub, rows come from the in-memory store, with one row for each entry row when a filter
 * names an entry field.
 */
public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !BusinessDataServiceHelper.join(entity, filters).isEmpty();
    }

    /** One row per joined row, keyed by the selected names as written, a reference reduced to its pk. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : BusinessDataServiceHelper.join(entity, filters)) {
            DynamicObject row = new DynamicObject(entity);
            for (String field : selectFields.split(",")) {
                row.set(field.trim(), DynamicObject.pkOf(record.get(field.trim())));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Here orderBy is ignored, so keys come in store order, unlike the platform, which sorts by
     * it.
     */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.join(entity, filters)) {
            if (top < 0 || pks.size() < top) {
                pks.add(row.getPkValue());
            }
        }
        return pks;
    }

    public static List<Object> queryPrimaryKeys(String algoKey, String entity, QFilter[] filters, String orderBy, int top) {
        return queryPrimaryKeys(entity, filters, orderBy, top);
    }
}
