// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        Object[] pks = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            pks[i] = DataStore.save(objects[i]);
        }
        return pks;
    }

    public static void update(DynamicObject object) {
        DataStore.save(object);
    }
}
