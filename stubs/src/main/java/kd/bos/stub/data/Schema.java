// Stand-in support (not a platform type): loads entity schemas and form metadata from classpath files metadata/<id>.json.
package kd.bos.stub.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;

public final class Schema {
    private static final Map<String, Optional<JSONObject>> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Optional<MainEntityType>> TYPES = new ConcurrentHashMap<>();

    private Schema() {
    }

    /** The metadata file of an entity or form id, or null when there is none. */
    public static JSONObject file(String id) {
        if (id == null) {
            return null;
        }
        return FILES.computeIfAbsent(id, k -> Optional.ofNullable(read(k))).orElse(null);
    }

    private static JSONObject read(String id) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream("metadata/" + id + ".json");
        if (in == null) {
            in = Schema.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json");
        }
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata/" + id + ".json: " + e, e);
        }
    }

    /** The entity type of an entity id (or of the entity a form's file names), or null when there is no schema. */
    public static MainEntityType type(String id) {
        if (id == null) {
            return null;
        }
        Optional<MainEntityType> known = TYPES.get(id);
        if (known == null) {
            // not computeIfAbsent: building a form's type looks up the entity it names
            known = Optional.ofNullable(build(id));
            Optional<MainEntityType> raced = TYPES.putIfAbsent(id, known);
            known = raced != null ? raced : known;
        }
        return known.orElse(null);
    }

    /** Like {@link #type} but fails with a clear message when the schema file is missing. */
    public static MainEntityType require(String id) {
        MainEntityType t = type(id);
        if (t == null) {
            throw new IllegalStateException("no schema for entity '" + id + "' (expected classpath file metadata/" + id + ".json with \"fields\")");
        }
        return t;
    }

    private static MainEntityType build(String id) {
        JSONObject f = file(id);
        if (f == null) {
            return null;
        }
        JSONObject fields = f.getJSONObject("fields");
        String entity = f.getString("entity");
        if (fields == null) {
            // a form without fields of its own: the entity it names, else an empty type of the form's id
            JSONObject form = f.getJSONObject("form");
            String other = form == null ? null : form.getString("entity");
            if (other != null && !other.equals(id)) {
                return type(other);
            }
            fields = new JSONObject();
        }
        String name = entity != null ? entity : id;
        String table = f.getString("table") != null ? f.getString("table") : "t_" + name;
        MainEntityType type = new MainEntityType(name, table);
        addFields(type, fields, table);
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, String table) {
        Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> props = type.getProperties();
        props.put("id", new FieldProp("id", "long", "fid", 0, "ID", null));
        if (type.getParent() != null) {
            props.put("seq", new FieldProp("seq", "int", "fseq", 1, "seq", null));
        }
        for (String key : fields.keySet()) {
            if (props.containsKey(key)) {
                continue;
            }
            Object spec = fields.get(key);
            JSONObject o = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String kind = spec instanceof String ? (String) spec : o.getString("type");
            String column = o.getString("column") != null ? o.getString("column") : "f" + key;
            String caption = o.getString("caption") != null ? o.getString("caption") : o.getString("name");
            int ordinal = props.size();
            FieldProp prop;
            switch (kind == null ? "text" : kind) {
                case "combo":
                    ComboProp combo = new ComboProp(key, column, ordinal, caption);
                    JSONObject items = o.getJSONObject("items");
                    if (items != null) {
                        items.forEach((v, c) -> combo.addItem(v, String.valueOf(c)));
                    }
                    prop = combo;
                    break;
                case "basedata":
                    prop = new BasedataProp(key, column, ordinal, caption, o.getString("entity"));
                    break;
                case "mulbasedata":
                    prop = new FieldProp(key, "mulbasedata", column, ordinal, caption, o.getString("entity"));
                    EntityType link = new EntityType(key, null);
                    link.setParent(type);
                    link.getProperties().put("id", new FieldProp("id", "long", "fid", 0, "ID", null));
                    link.getProperties().put("fbasedataid",
                            new BasedataProp("fbasedataid", "fbasedataid", 1, caption, o.getString("entity")));
                    prop.setItemType(link);
                    break;
                case "entry":
                    prop = new FieldProp(key, "entry", null, ordinal, caption, null);
                    String entryTable = o.getString("table") != null ? o.getString("table") : table + "_" + key;
                    EntityType entry = new EntityType(key, entryTable);
                    entry.setParent(type);
                    addFields(entry, o.getJSONObject("fields") == null ? new JSONObject() : o.getJSONObject("fields"), entryTable);
                    prop.setItemType(entry);
                    break;
                default:
                    prop = new FieldProp(key, kind, column, ordinal, caption, null);
            }
            props.put(key, prop);
        }
    }
}
