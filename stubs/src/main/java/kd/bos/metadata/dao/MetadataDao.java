// Stand-in for the platform's class kd.bos.metadata.dao.MetadataDao: here a form's metadata id is its number.
package kd.bos.metadata.dao;

import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        String modelType = FormMetadataCache.getEntry(id).getString("modelType");
        return new FormMetadata(modelType == null ? "DynamicFormModel" : modelType);
    }
}
