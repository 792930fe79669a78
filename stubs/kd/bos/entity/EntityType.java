// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityType implements Serializable {
    private final String name;
    private final EntityType parent;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final Map<String, EntryType> entries = new LinkedHashMap<>();

    public EntityType(String name, EntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The entity whose rows hold this one's collection; null for the main entity. */
    public EntityType getParent() {
        return parent;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    /** The entries directly below this entity. */
    public Map<String, EntryType> getEntries() {
        return entries;
    }
}
