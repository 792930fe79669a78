// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.helper.TmcDataServiceHelper: only what this project calls.
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    /** The whole record of that entity with that pk, null when the store has none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    /** pk -> record of every record passing the filters, in store order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectFields, filters);
    }

    /** pk -> record of every record passing the filters, in the given order (e.g. "version desc"). */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectFields, filters, orderBy);
    }
}
