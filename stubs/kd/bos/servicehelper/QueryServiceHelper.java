// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Flat query rows over the store: "path alias" projections, one row per entry row when an entry is selected. */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> specs = new ArrayList<>();
        for (String spec : fields.split(",")) {
            specs.add(spec.trim());
        }
        String entryKey = DataStore.entryOf(entity, specs);
        List<DynamicObject[]> pairs = DataStore.select(entity, filters, entryKey);
        DataStore.sort(pairs, orderBy, entryKey);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject[] pair : pairs) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(null);
            for (String spec : specs) {
                String[] words = spec.split("\\s+");
                row.set(words[words.length - 1], DataStore.value(pair[0], entryKey, pair[1], words[0]));
            }
            result.add(row);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The property paths the filters read. */
    static List<String> properties(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        Arrays.stream(filters == null ? new QFilter[0] : filters).forEach(f -> paths.addAll(f.getProperties()));
        return paths;
    }
}
