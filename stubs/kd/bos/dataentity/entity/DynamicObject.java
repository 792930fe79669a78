// Stand-in for the host platform's class: only what this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.DateProp;

/** A map-backed data object of an entity type; a null type makes a free row (query results, unknown entities). */
public class DynamicObject implements Serializable {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
        if (type != null) {
            values.put("id", 0L);
            for (IDataEntityProperty prop : type.getFields().values()) {
                values.put(prop.getName(), ((DynamicProperty) prop).getDefaultValue());
            }
            for (EntryType entry : type.getEntries().values()) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entry);
                for (int i = 0; i < entry.getNewRows(); i++) {
                    rows.addNew();
                }
                values.put(entry.getName(), rows);
            }
        }
    }

    public EntityType getDataEntityType() {
        return type;
    }

    /** The value of a key, or of a dotted path through references ("destentity.number"). */
    public Object get(String key) {
        if (values.containsKey(key) || !key.contains(".")) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        Object head = get(key.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value.toString().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString()).longValue();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String key) {
        return (Date) new DateProp().convert(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The values as JSON: entry rows in full, a reference by its pk. */
    @Override
    public String toString() {
        return JSON.toJSONString(plain(), SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
    }

    private Map<String, Object> plain() {
        Map<String, Object> plain = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.plain()));
                plain.put(key, rows);
            } else {
                plain.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value instanceof LocaleString ? value.toString() : value);
            }
        });
        return plain;
    }
}
