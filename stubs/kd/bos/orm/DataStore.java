// Stand-in for the host platform's data layer (ORM and loaded data): only what this project calls.
package kd.bos.orm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.lang.Lang;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store: per entity the saved objects, filled from JSON data files
 * ({"metadata": {id: {...}}, "rows": {entity: [objects]}, "appParams": [...], "grants": [...], "context": {...}}).
 */
public class DataStore {
    private static final Map<String, List<DynamicObject>> ROWS = new LinkedHashMap<>();
    private static final List<JSONObject> APP_PARAMS = new ArrayList<>();
    private static final List<JSONObject> GRANTS = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(8_000_000_000L);

    /** Forgets every loaded row, metadata, parameter, grant, open view and the context. */
    public static void reset() {
        ROWS.clear();
        APP_PARAMS.clear();
        GRANTS.clear();
        EntityMetadataCache.reset();
        SessionManager.getCurrent().clear();
        RequestContext.reset();
    }

    public static void load(String path) throws IOException {
        loadJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void loadJson(String text) {
        JSONObject json = JSON.parseObject(text, Feature.OrderedField);
        JSONObject metadata = json.getJSONObject("metadata");
        if (metadata != null) {
            metadata.keySet().forEach(id -> EntityMetadataCache.register(id, metadata.getJSONObject(id)));
        }
        List<Runnable> references = new ArrayList<>();
        JSONObject rows = json.getJSONObject("rows");
        if (rows != null) {
            for (String entity : rows.keySet()) {
                JSONArray items = rows.getJSONArray(entity);
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject object = toObject(EntityMetadataCache.find(entity), items.getJSONObject(i), references);
                    assignIds(object);
                    rows(entity).add(object);
                }
            }
        }
        references.forEach(Runnable::run);
        addAll(APP_PARAMS, json.getJSONArray("appParams"));
        addAll(GRANTS, json.getJSONArray("grants"));
        JSONObject context = json.getJSONObject("context");
        if (context != null) {
            RequestContext ctx = RequestContext.get();
            if (context.containsKey("userId")) {
                ctx.setCurrUserId(context.getLongValue("userId"));
            }
            if (context.containsKey("orgId")) {
                ctx.setOrgId(context.getLongValue("orgId"));
            }
            if (context.containsKey("lang")) {
                ctx.setLang(Lang.valueOf(context.getString("lang")));
            }
        }
    }

    private static void addAll(List<JSONObject> target, JSONArray items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                target.add(items.getJSONObject(i));
            }
        }
    }

    private static DynamicObject toObject(EntityType type, JSONObject json, List<Runnable> references) {
        DynamicObject object = new DynamicObject(type);
        for (String key : json.keySet()) {
            Object value = json.get(key);
            EntryType entry = type == null ? null : type.getEntries().get(key);
            IDataEntityProperty prop = type == null ? null : type.getFields().get(key);
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entry);
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.size(); i++) {
                    rows.add(toObject(entry, items.getJSONObject(i), references));
                }
                object.set(key, rows);
            } else if (value instanceof JSONObject) {
                String ref = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : null;
                object.set(key, toObject(EntityMetadataCache.find(ref), (JSONObject) value, references));
            } else if (prop instanceof BasedataProp) {
                references.add(() -> object.set(key, ((BasedataProp) prop).convert(value)));
            } else if (prop != null) {
                object.set(key, ((DynamicProperty) prop).convert(value));
            } else {
                object.set(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
        return object;
    }

    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** The stored object of this entity with this pk (compared as text), or a bare object holding just the pk. */
    public static DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : rows(entity)) {
            if (String.valueOf(row.getPkValue()).equals(String.valueOf(pk))) {
                return row;
            }
        }
        DynamicObject bare = new DynamicObject(null);
        bare.set("id", pk);
        return bare;
    }

    /** Stores a copy of the object under its entity, replacing the one with the same pk; a new one gets an id. */
    public static Object save(DynamicObject object) {
        assignIds(object);
        String entity = ((MainEntityType) object.getDataEntityType()).getName();
        List<DynamicObject> rows = rows(entity);
        rows.removeIf(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(object.getPkValue())));
        rows.add(copy(object));
        return object.getPkValue();
    }

    private static void assignIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty()) {
            object.set("id", IDS.incrementAndGet());
        }
        if (object.getDataEntityType() != null) {
            for (String entry : object.getDataEntityType().getEntries().keySet()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(entry);
                if (rows != null) {
                    rows.forEach(DataStore::assignIds);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The (object, entry row) pairs of an entity that pass the filters: one pair per row of the entry
     * (one with a null row when it has none), or one per object when entryKey is null.
     */
    public static List<DynamicObject[]> select(String entity, QFilter[] filters, String entryKey) {
        List<DynamicObject[]> pairs = new ArrayList<>();
        for (DynamicObject object : rows(entity)) {
            DynamicObjectCollection entryRows = entryKey == null ? null : object.getDynamicObjectCollection(entryKey);
            List<DynamicObject> candidates = new ArrayList<>();
            if (entryRows == null || entryRows.isEmpty()) {
                candidates.add(null);
            } else {
                candidates.addAll(entryRows);
            }
            for (DynamicObject row : candidates) {
                boolean pass = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    pass = pass && (filter == null || filter.test(path -> value(object, entryKey, row, path)));
                }
                if (pass) {
                    pairs.add(new DynamicObject[]{object, row});
                }
            }
        }
        return pairs;
    }

    /** The value of a path for a pair; the entry key alone is the entry row's id, a reference gives its id. */
    public static Object value(DynamicObject object, String entryKey, DynamicObject row, String path) {
        Object value;
        if (entryKey != null && (path.equals(entryKey) || path.startsWith(entryKey + "."))) {
            value = row == null ? null : path.equals(entryKey) ? row.getPkValue() : row.get(path.substring(entryKey.length() + 1));
        } else {
            value = object.get(path);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The first entry of the entity that one of the paths starts with, or null. */
    public static String entryOf(String entity, List<String> paths) {
        MainEntityType type = EntityMetadataCache.find(entity);
        if (type != null) {
            for (String path : paths) {
                String head = path.trim().split("[. ]")[0];
                if (type.getEntries().containsKey(head)) {
                    return head;
                }
            }
        }
        return null;
    }

    /** Sorts pairs by an order-by text such as "createtime desc, number". */
    public static void sort(List<DynamicObject[]> pairs, String orderBy, String entryKey) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject[]> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Function<DynamicObject[], Comparable> key = pair -> comparable(value(pair[0], entryKey, pair[1], words[0]));
            Comparator<DynamicObject[]> next = Comparator.comparing(key, Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        pairs.sort(order);
    }

    private static Comparable comparable(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value instanceof Comparable ? (Comparable) value : value == null ? null : value.toString();
    }

    /** The loaded parameters of an app for an org. */
    public static Map<String, Object> appParams(String appId, long orgId) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (JSONObject item : APP_PARAMS) {
            if (String.valueOf(appId).equals(item.getString("app")) && item.getLongValue("org") == orgId) {
                params.putAll(item.getJSONObject("params"));
            }
        }
        return params;
    }

    /** The loaded grants of a user for an app, entity and permission item. */
    public static List<JSONObject> grants(long userId, String appId, String entity, String permItem) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject grant : GRANTS) {
            if (grant.getLongValue("user") == userId && String.valueOf(appId).equals(grant.getString("app"))
                    && entity.equals(grant.getString("entity")) && permItem.equals(grant.getString("permItem"))) {
                found.add(grant);
            }
        }
        return found;
    }
}
