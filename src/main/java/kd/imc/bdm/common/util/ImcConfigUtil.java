/*
 * Callers read one type's settings through getValue; code that rewrites those rows must call
 * removeCache afterwards, because getValue otherwise keeps returning the map built on its first
 * read.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The config_key to config_value map of the invsm_param_configuration rows of one config_type, cached per type
 * until removeCache.
 */
public class ImcConfigUtil {
    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    public static Map<String, String> getValue(String configType) {
        // computeIfAbsent loads each type at most once; a type with no rows caches an empty map,
        // so rows saved later stay unseen until removeCache.
        return CACHE.computeIfAbsent(configType, type -> {
            Map<String, String> values = new HashMap<>();
            for (DynamicObject row : BusinessDataServiceHelper.load("invsm_param_configuration", "config_key,config_value", new QFilter("config_type", "=", type).toArray())) {
                values.put(row.getString("config_key"), row.getString("config_value"));
            }
            return values;
        });
    }

    public static void removeCache(String configType) {
        CACHE.remove(configType);
    }
}
