// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Whole objects (copies) from the store; the field list is not needed to load them. */
public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        for (DynamicObject object : DataStore.rows(entity)) {
            if (String.valueOf(object.getPkValue()).equals(String.valueOf(pk))) {
                return DataStore.copy(object);
            }
        }
        return null;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        // This stub has no cache and reads the store again on each call, returning a fresh copy,
        // while the platform's method serves the record from its cache.
        return loadSingle(pk, entity);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, fields, filters, null).values().toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
        String entryKey = DataStore.entryOf(entity, QueryServiceHelper.properties(filters));
        List<DynamicObject[]> pairs = DataStore.select(entity, filters, entryKey);
        DataStore.sort(pairs, orderBy, entryKey);
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject[] pair : pairs) {
            objects.putIfAbsent(pair[0].getPkValue(), DataStore.copy(pair[0]));
        }
        return objects;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, fields, filters, null);
    }
}
