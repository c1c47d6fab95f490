// Stand-in for the form platform's data service: an in-memory store per entity, rows by id. What is loaded is a
// copy until it is saved.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static final Map<String, Long> LAST_IDS = new HashMap<>();

    public static Map<Long, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new TreeMap<>());
    }

    public static long newId(String entityName) {
        return LAST_IDS.merge(entityName, 1L, Long::sum);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName, new LinkedHashMap<>());
    }

    /** fields: the properties to load, comma-separated, the id always among them; null loads all. */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return rows(entityName).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> {
                    DynamicObject copy = new DynamicObject(entityName, new LinkedHashMap<>(row.getValues()));
                    if (fields != null) {
                        copy.getValues().keySet().retainAll(List.of(("id," + fields).split(",")));
                    }
                    return copy;
                }).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, null, new QFilter("id", "=", pk).toArray());
    }
}
