// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.rows(entity);
        int before = rows.size();
        DataStore.select(entity, filters, null).forEach(pair -> rows.remove(pair[0]));
        return before - rows.size();
    }
}
