// Stand-in for the platform's class kd.bos.dataentity.entity.DynamicObject: property -> value map of one entity.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the platform class, which is built from a DynamicObjectType that defines its properties,
 * this one is built from an entity name alone and its set and get take any property name.
 */
public class DynamicObject extends DataEntityBase {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** A name as written first; "x_id" is the pk of reference x; "a.b" follows references. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
            return pkOf(values.get(name.substring(0, name.length() - 3)));
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = values.get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    public static Object pkOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : String.valueOf(pkOf(v));
    }

    public long getLong(String name) {
        BigDecimal v = number(get(name));
        return v == null ? 0L : v.longValue();
    }

    public int getInt(String name) {
        BigDecimal v = number(get(name));
        return v == null ? 0 : v.intValue();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** A collection property that was never set is an empty one, as every entry of an entity exists. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null) {
            v = new DynamicObjectCollection();
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** Numbers and numeric text as a column would convert them; a reference counts as its pk. */
    public static BigDecimal number(Object value) {
        Object v = pkOf(value);
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : new BigDecimal(v.toString().trim());
    }

    /** A copy with its own rows; references stay shared, as loading reads them anew. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
                v = rows;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(entityName).append('{');
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.append(", ");
            }
            sb.append(e.getKey()).append('=').append(v instanceof DynamicObject ? "#" + ((DynamicObject) v).getPkValue() : v);
        }
        return sb.append('}').toString();
    }
}
