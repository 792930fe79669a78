// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final LocaleString displayName;
    private final JSONObject metadata;

    public MainEntityType(String name, String caption, JSONObject metadata) {
        super(name, null);
        this.displayName = new LocaleString(caption == null ? name : caption);
        this.metadata = metadata;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The metadata object this type was read from (plugins, listPlugins, operations, controls). */
    public JSONObject getMetadata() {
        return metadata;
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (EntryType entry : type.getEntries().values()) {
            collect(entry, all);
        }
    }

    /** A field of the main entity or of any entry, or null. */
    public IDataEntityProperty findProperty(String key) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty prop = type.getFields().get(key);
            if (prop != null) {
                return prop;
            }
        }
        return null;
    }

    /** The entry (at any depth) with this key, or null. */
    public EntryType findEntry(String key) {
        EntityType type = getAllEntities().get(key);
        return type instanceof EntryType ? (EntryType) type : null;
    }

    /** The entity (main or entry) that declares this field. */
    public EntityType findOwner(String fieldKey) {
        for (EntityType type : getAllEntities().values()) {
            if (type.getFields().containsKey(fieldKey)) {
                return type;
            }
        }
        return null;
    }

    public List<String> getPlugins(String kind) {
        List<String> names = new ArrayList<>();
        if (metadata.containsKey(kind)) {
            names.addAll(metadata.getJSONArray(kind).toJavaList(String.class));
        }
        return names;
    }
}
