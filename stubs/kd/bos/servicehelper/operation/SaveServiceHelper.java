// Stand-in for the form platform's save service: a new object gets the next id of its entity, an existing one is
// updated; the store keeps a copy.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entityName = object.getEntityName();
            if (object.getPkValue() == null) {
                object.set("id", BusinessDataServiceHelper.newId(entityName));
            }
            BusinessDataServiceHelper.rows(entityName).put(Long.valueOf(object.getPkValue().toString()),
                    new DynamicObject(entityName, new LinkedHashMap<>(object.getValues())));
        }
    }
}
