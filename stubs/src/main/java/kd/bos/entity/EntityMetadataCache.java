// Stand-in for the platform's class kd.bos.entity.EntityMetadataCache: entity types from the forms.json entries.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormMetadataCache;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        JSONObject entry = FormMetadataCache.getEntry(number);
        String alias = entry.containsKey("alias") ? entry.getString("alias") : number;
        String modelType = entry.getString("modelType");
        if ("BaseFormModel".equals(modelType)) {
            return new BasedataEntityType(number, alias, entry.getString("mainOrg"));
        }
        if ("BillFormModel".equals(modelType)) {
            String billNo = entry.getString("billNo");
            return new BillEntityType(number, alias, billNo == null ? "billno" : billNo, entry.getString("mainOrg"));
        }
        return new MainEntityType(number, alias);
    }
}
