// Stand-in support (not a platform type): the "form" part of metadata/<id>.json read for the stand-in host.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.data.Schema;

// form: type (form|bill|base|list|mobile), entity, plugins, listPlugins (plug-ins of the entity's list),
// operations {key: {type (save|hissave|submit|unsubmit|discard|delete|donothing|refresh|newentry|deleteentry ...), plugins,
// validators, permissionItemId, entryKey (the entry of newentry/deleteentry)}},
// carry {base data field: {field: property of that field's base data it takes when the field changes}},
// controls {key: label|tab|tabpage|container|wizard|menuitem|
// custom|richtext|entrygrid|cardentry|button}; for lists: filterColumns [fast-filter fields], listFields
// (select fields, default the header fields), listColumns [shown columns, default the selected ones].
public final class FormMeta {
    private final String id;
    private final JSONObject form;

    private FormMeta(String id, JSONObject form) {
        this.id = id;
        this.form = form == null ? new JSONObject() : form;
    }

    public static FormMeta of(String id) {
        JSONObject file = Schema.file(id);
        return new FormMeta(id, file == null ? null : file.getJSONObject("form"));
    }

    public String getId() {
        return id;
    }

    public String getType() {
        String type = form.getString("type");
        return type == null ? "form" : type;
    }

    // The entity of the data model: the form's "entity", else the file's own schema (if any).
    public MainEntityType getEntityType() {
        String entity = form.getString("entity");
        return Schema.type(entity != null ? entity : id);
    }

    public List<String> getPlugins(boolean list) {
        JSONArray names = form.getJSONArray(list ? "listPlugins" : "plugins");
        return names == null ? new ArrayList<>() : names.toJavaList(String.class);
    }

    public JSONObject getOperation(String key) {
        JSONObject ops = form.getJSONObject("operations");
        return ops == null ? null : ops.getJSONObject(key);
    }

    public Map<String, String> getControls() {
        JSONObject controls = form.getJSONObject("controls");
        Map<String, String> map = new LinkedHashMap<>();
        if (controls != null) {
            controls.forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    public Map<String, String> getCarry(String key) {
        JSONObject carry = form.getJSONObject("carry");
        Map<String, String> map = new LinkedHashMap<>();
        if (carry != null && carry.getJSONObject(key) != null) {
            carry.getJSONObject(key).forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    public List<String> getListColumns() {
        JSONArray columns = form.getJSONArray("listColumns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }

    public String getListFields() {
        return form.getString("listFields");
    }

    public List<String> getFilterColumns() {
        JSONArray columns = form.getJSONArray("filterColumns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }
}
