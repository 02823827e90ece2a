// Stand-in for the platform's class kd.bos.servicehelper.operation.SaveServiceHelper: writes records to the store.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    /** A record or entry row without id gets the next Long id; a stored record with the same id is replaced. */
    public static Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            assignIds(record);
            List<DynamicObject> table = BusinessDataServiceHelper.table(record.getEntityName());
            int index = 0;
            while (index < table.size() && !QFilter.same(table.get(index).getPkValue(), record.getPkValue())) {
                index++;
            }
            if (index < table.size()) {
                table.set(index, record.copy());
            } else {
                table.add(record.copy());
            }
        }
        return records;
    }

    private static void assignIds(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", BusinessDataServiceHelper.nextId());
        }
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(SaveServiceHelper::assignIds);
            }
        }
    }
}
