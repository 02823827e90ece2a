// Stand-in for the platform's class kd.bos.servicehelper.BusinessDataServiceHelper; it also holds the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * This stub keeps records in a static in-memory map from entity name to list, with ids counting up
 * from 100001 and reset by clear, where the platform reads and writes the database. Every load and
 * find reads this store through join and the in-memory QFilter test, and it returns copies of
 * whole records.
 */
public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long lastId = 100000L;

    /** The stored records of an entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static synchronized long nextId() {
        return ++lastId;
    }

    public static synchronized void clear() {
        STORE.clear();
        lastId = 100000L;
    }

    /**
     * The rows a database would join: a filter on "entry.field" gives one row per entry row, the entry
     * standing in the row as a reference.
     */
    public static List<DynamicObject> join(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject record : new ArrayList<>(table(entity))) {
            String entry = joinedEntry(record, filters);
            List<DynamicObject> joined = new ArrayList<>();
            if (entry == null) {
                joined.add(record);
            } else {
                for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
                    DynamicObject row = record.copy();
                    row.set(entry, entryRow);
                    joined.add(row);
                }
            }
            for (DynamicObject row : joined) {
                if (matches(row, filters)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static String joinedEntry(DynamicObject record, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            for (String name : filter == null ? Collections.<String>emptyList() : filter.getProperties()) {
                String head = name.split("\\.")[0];
                if (name.contains(".") && record.get(head) instanceof DynamicObjectCollection) {
                    return head;
                }
            }
        }
        return null;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    /** Copies of the whole records that match, each once. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject row : join(entity, filters)) {
            found.putIfAbsent(row.getPkValue(), row);
        }
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : table(entity)) {
            if (found.containsKey(record.getPkValue())) {
                records.add(record.copy());
            }
        }
        return records;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> found = find(entity, new QFilter("id", "=", pk).toArray());
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, MainEntityType type) {
        return loadSingle(pk, type.getName());
    }

    /**
     * Here selectFields is ignored and whole records come back, unlike the platform, which loads
     * only the selected fields.
     */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Nothing is cached in this stub: each call reads the store directly, just as loadSingle does.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = loadSingle(pk, type);
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : find(entity, filters)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }
}
