// Stand-in for the form platform's delete service, over the data service's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        for (DynamicObject row : BusinessDataServiceHelper.load(entityName, "id", filters)) {
            BusinessDataServiceHelper.rows(entityName).remove((Long) row.getPkValue());
        }
    }
}
