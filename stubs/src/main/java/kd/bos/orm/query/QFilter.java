// Stand-in for the platform's class kd.bos.orm.query.QFilter: one condition and the ones joined to it.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * This stub checks conditions in memory against rows, folding joined filters strictly left to
 * right with no precedence of and over or. It accepts only the operators =, !=, <>, in, like and
 * is not null. Other operators that the platform's QFilter takes, such as >, <, not in or is null,
 * raise IllegalArgumentException here, but only when test reaches them, not when the filter is
 * built.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Joined filters in order: {"and" | "or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property this filter and its joined ones read. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>(Collections.singletonList(property));
        for (Object[] nest : nests) {
            names.addAll(((QFilter) nest[1]).getProperties());
        }
        return names;
    }

    /** Evaluated left to right, as the joins were made. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object actual = DynamicObject.pkOf(row.get(property));
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return value == null ? actual != null : actual != null && !same(actual, value);
            case "in":
                for (Object v : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                    if (same(actual, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.matches(regex, actual.toString());
            case "is not null":
                return actual != null;
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    /** Numbers by value, everything else as text; a reference counts as its pk; null equals nothing. */
    public static boolean same(Object a, Object b) {
        a = DynamicObject.pkOf(a);
        b = DynamicObject.pkOf(b);
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("c", cp);
        map.put("v", value);
        List<Object> joined = new ArrayList<>();
        for (Object[] nest : nests) {
            joined.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toMap()));
        }
        map.put("n", joined);
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("p"), map.getString("c"), map.get("v"));
        for (Object nest : map.getJSONArray("n")) {
            JSONArray pair = (JSONArray) nest;
            filter.nests.add(new Object[]{pair.getString(0), fromMap(pair.getJSONObject(1))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
