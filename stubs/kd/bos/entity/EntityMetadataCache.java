// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;

/**
 * Reads entity and form metadata from metadata/&lt;id&gt;.json on the classpath and from loaded data files. A form
 * whose "name" differs from its id is another layout of that entity: its data is that entity's.
 */
public class EntityMetadataCache {
    private static final Map<String, JSONObject> LOADED = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = find(number);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for " + number);
        }
        return type;
    }

    public static List<Map<String, Object>> getDataEntityOperate(String number) {
        List<Map<String, Object>> operations = new ArrayList<>();
        JSONArray items = getDataEntityType(number).getMetadata().getJSONArray("operations");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                operations.add(items.getJSONObject(i));
            }
        }
        return operations;
    }

    /** The type of this id, or null when no metadata names it. */
    public static synchronized MainEntityType find(String number) {
        if (number == null) {
            return null;
        }
        if (!TYPES.containsKey(number)) {
            JSONObject json = LOADED.containsKey(number) ? LOADED.get(number) : readResource(number);
            TYPES.put(number, json == null ? null : build(number, json));
        }
        return TYPES.get(number);
    }

    /** Metadata carried by a data file; it stands beside (and before) the classpath's. */
    public static synchronized void register(String number, JSONObject json) {
        LOADED.put(number, json);
        TYPES.remove(number);
    }

    public static synchronized void reset() {
        LOADED.clear();
        TYPES.clear();
    }

    /**
     * In this stub, metadata comes only from metadata/<id>.json on the classpath or from register;
     * the platform's own class reads the metadata deployed to the platform instead.
     */
    private static JSONObject readResource(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType build(String number, JSONObject json) {
        String name = json.getString("name");
        MainEntityType type = new MainEntityType(name == null ? number : name, json.getString("caption"), json);
        fill(type, json);
        return type;
    }

    private static void fill(EntityType type, JSONObject json) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                Object spec = fields.get(key);
                JSONObject options = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
                String kind = spec instanceof JSONObject ? options.getString("type") : spec.toString();
                type.getFields().put(key, property(key, kind, options));
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject spec = entries.getJSONObject(key);
                EntryType entry = new EntryType(key, type, spec.getBooleanValue("card"), spec.getIntValue("newRows"));
                type.getEntries().put(key, entry);
                fill(entry, spec);
            }
        }
    }

    private static DynamicProperty property(String key, String kind, JSONObject options) {
        FieldProp prop;
        switch (kind) {
            case "boolean":
                prop = new BooleanProp();
                break;
            case "integer":
                prop = new IntegerProp();
                break;
            case "decimal":
                prop = new DecimalProp();
                break;
            case "date":
                prop = new DateProp();
                break;
            case "combo":
                prop = new ComboProp();
                break;
            case "basedata":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(options.getString("ref"));
                prop = basedata;
                break;
            default:
                prop = new TextProp();
        }
        prop.setConvertTote(!Boolean.FALSE.equals(options.getBoolean("convert")));
        prop.init(key, options.getString("name"), prop.convert(options.get("default")));
        return prop;
    }
}
