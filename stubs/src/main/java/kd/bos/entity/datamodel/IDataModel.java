// Stand-in for the platform's interface kd.bos.entity.datamodel.IDataModel.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Lacks the platform's no-argument getDataEntity, among others.
 */
public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getDataEntity(boolean includeEntry);
}
