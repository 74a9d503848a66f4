// Stand-in support (not a platform type): an import/export template, classpath file template/<id>.json.
package kd.hr.hies.business;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.FieldProp;
import kd.bos.stub.data.Schema;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * {"entity": id, "fields": {key: caption, ...} (columns in order; default the entity's header fields),
 *  "importPlugins": [class ...], "exportPlugins": [class ...]}. Also turns a cell into a field's value.
 */
public final class HiesTemplate {
    private final String id;
    private final JSONObject json;

    private HiesTemplate(String id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    public static HiesTemplate of(String id) {
        try (InputStream in = HiesTemplate.class.getClassLoader().getResourceAsStream("template/" + id + ".json")) {
            if (in == null) {
                throw new IllegalStateException("no import/export template " + id + " (classpath template/" + id + ".json)");
            }
            return new HiesTemplate(id, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String getEntity() {
        return json.getString("entity") == null ? id : json.getString("entity");
    }

    public MainEntityType getEntityType() {
        return Schema.require(getEntity());
    }

    /** Column key -> caption, in column order. */
    public Map<String, String> getFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        JSONObject listed = json.getJSONObject("fields");
        if (listed != null) {
            listed.forEach((k, v) -> fields.put(k, String.valueOf(v)));
        } else {
            for (IDataEntityProperty p : getEntityType().getProperties().values()) {
                if (!"id".equals(p.getName()) && !"entry".equals(p.getFieldType())) {
                    fields.put(p.getName(), caption(p));
                }
            }
        }
        return fields;
    }

    /** The sheet header of the form: the template's columns, each with its caption as DisplayName. */
    public ExportHeaderWriterFormat newHeader(String formId) {
        ExportHeaderWriterFormat header = new ExportHeaderWriterFormat(formId);
        getFields().forEach((key, caption) -> {
            header.getFields().add(key);
            Map<String, Object> property = new HashMap<>(4);
            property.put("DisplayName", caption);
            header.getProperties().put(key, property);
        });
        return header;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> newPlugins(String key) {
        List<T> plugins = new ArrayList<>();
        JSONArray names = json.getJSONArray(key);
        for (String name : names == null ? new ArrayList<String>() : names.toJavaList(String.class)) {
            try {
                plugins.add((T) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create plug-in " + name, ex);
            }
        }
        return plugins;
    }

    public static String caption(IDataEntityProperty p) {
        String caption = p.getDisplayName() == null ? null : p.getDisplayName().getLocaleValue();
        return caption == null || caption.isEmpty() ? p.getName() : caption;
    }

    /**
     * A cell's value for field p: base data by number (current version) -> its id, a combo by value or caption,
     * dates "yyyy-MM-dd", numbers, booleans. A value that cannot be read adds a message and gives null.
     */
    public static Object parse(IDataEntityProperty p, Object cell, List<String> errors) {
        if (cell == null || cell instanceof String && ((String) cell).trim().isEmpty()) {
            return null;
        }
        String text = cell instanceof Map ? String.valueOf(((Map<?, ?>) cell).get("number")) : String.valueOf(cell).trim();
        try {
            switch (p.getFieldType()) {
                case "basedata":
                    Long id = findByNumber(((FieldProp) p).getRefEntity(), text);
                    if (id == null) {
                        errors.add(String.format("“%s”的值“%s”不存在。", caption(p), text));
                    }
                    return id;
                case "combo":
                    for (ValueMapItem item : ((ComboProp) p).getComboItems()) {
                        if (item.getValue().equals(text) || item.getName() != null && text.equals(item.getName().getLocaleValue())) {
                            return item.getValue();
                        }
                    }
                    errors.add(String.format("“%s”的值“%s”不在可选项中。", caption(p), text));
                    return null;
                case "date":
                    return cell instanceof java.util.Date ? cell : DynamicObject.toDate(text);
                case "long":
                    return Long.parseLong(text);
                case "int":
                    return Integer.parseInt(text);
                case "decimal":
                    return new BigDecimal(text);
                case "boolean":
                    return DynamicObject.toBool(cell);
                default:
                    return text;
            }
        } catch (NumberFormatException | DateTimeParseException ex) {
            errors.add(String.format("“%s”的值“%s”格式不正确。", caption(p), text));
            return null;
        }
    }

    /** Id of the row of the entity with this number (its current version for history entities), or null. */
    public static Long findByNumber(String entity, String number) {
        MainEntityType type = Schema.require(entity);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("number", "=", number));
        if (type.getProperties().containsKey("iscurrentversion")) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).queryOriginalArray("id", filters.toArray(new QFilter[0]), "id");
        return rows.length == 0 ? null : rows[0].getLong("id");
    }
}
