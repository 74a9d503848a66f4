// Stand-in for Kingdee Cosmic kd.bos.dataentity.entity.DynamicObject, written from the project's callers.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.data.FieldProp;
import kd.bos.stub.data.Store;

/**
 * A data row typed by a schema. Two shapes: a typed object (base data held as DynamicObject, loaded on first
 * read from its entity when only the id is set; entries as DynamicObjectCollection) and a plain row
 * (query results: keys are the selected names such as "attfilebase.id", base data held as its id).
 */
public class DynamicObject extends DataEntityBase {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final boolean plain;
    private Object parent;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this(type, false);
    }

    private DynamicObject(DynamicObjectType type, boolean plain) {
        this.type = type;
        this.plain = plain;
        if (type != null && !plain) {
            for (IDataEntityProperty p : type.getProperties().values()) {
                FieldProp fp = (FieldProp) p;
                if (fp.isCollection()) {
                    values.put(fp.getName(), new DynamicObjectCollection(fp.getItemType(), this));
                } else if (fp.defaultValue() != null) {
                    values.put(fp.getName(), fp.defaultValue());
                }
            }
        }
    }

    /** A plain query row of the given entity type (keys are the selected names). */
    public static DynamicObject plainRow(DynamicObjectType type) {
        return new DynamicObject(type, true);
    }

    public boolean isPlainRow() {
        return plain;
    }

    /** The values held, by key (base data as DynamicObject or id, as set). */
    public Map<String, Object> getValueMap() {
        return values;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /**
     * This stub reads the key "id" and always gives a Long, 0 when it is unset; the platform's
     * DynamicObject returns the primary key property's own value as stored.
     */
    @Override
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? Long.valueOf(0L) : Long.valueOf(toLong(id));
    }

    public boolean containsProperty(String key) {
        if (values.containsKey(key) || prop(key) != null) {
            return true;
        }
        FieldProp base = key.endsWith("_id") ? prop(key.substring(0, key.length() - 3)) : null;
        return base != null && base.isRef();
    }

    private FieldProp prop(String key) {
        return type == null ? null : (FieldProp) type.getProperties().get(key);
    }

    public Object get(String key) {
        FieldProp p = prop(key);
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (!plain && p != null && p.isRef() && v != null && !(v instanceof DynamicObject)) {
                long id = toLong(v);
                DynamicObject ref = id == 0L ? null : Store.loadRef(p.getRefEntity(), id);
                if (ref != null) {
                    values.put(key, ref);
                }
                return ref;
            }
            return v;
        }
        if (plain && values.containsKey(key + ".id")) {
            return values.get(key + ".id");
        }
        if (p != null) {
            if (p.isCollection() && !plain) {
                DynamicObjectCollection coll = new DynamicObjectCollection(p.getItemType(), this);
                values.put(key, coll);
                return coll;
            }
            return null;
        }
        if (key.endsWith("_id")) {
            FieldProp base = prop(key.substring(0, key.length() - 3));
            if (base != null && base.isRef()) {
                return get(base.getName() + ".id");
            }
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String head = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            FieldProp hp = prop(head);
            if (hp != null && hp.isRef() && "id".equals(rest) && values.containsKey(head)) {
                return refId(values.get(head));
            }
            Object h = get(head);
            if (h instanceof DynamicObject) {
                return ((DynamicObject) h).get(rest);
            }
            if (h instanceof Number && hp != null && hp.isRef()) {
                DynamicObject ref = Store.loadRef(hp.getRefEntity(), toLong(h));
                return ref == null ? null : ref.get(rest);
            }
        }
        return null;
    }

    public void set(String key, Object value) {
        FieldProp p = prop(key);
        if (p == null && key.endsWith("_id")) {
            FieldProp base = prop(key.substring(0, key.length() - 3));
            if (base != null && base.isRef()) {
                values.put(base.getName(), value == null ? null : toLong(value));
                return;
            }
        }
        values.put(key, p == null ? value : normalize(p, value));
    }

    private Object normalize(FieldProp p, Object value) {
        if (value == null) {
            return p.defaultValue();
        }
        switch (p.getFieldType()) {
            case "long":
                return value instanceof DynamicObject ? toLong(((DynamicObject) value).getPkValue()) : toLong(value);
            case "int":
                return value instanceof Number || value instanceof String ? (int) toLong(value) : value;
            case "decimal":
                return toDecimal(value);
            case "boolean":
                return toBool(value);
            case "date":
                return toDate(value);
            case "text":
            case "combo":
                return value instanceof String ? value : String.valueOf(value);
            case "basedata":
                return value instanceof DynamicObject ? value : toLong(value);
            default:
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection src = (DynamicObjectCollection) value;
                    DynamicObjectCollection coll = new DynamicObjectCollection(p.getItemType(), this);
                    for (DynamicObject row : src) {
                        row.setParent(this);
                        coll.add(row);
                    }
                    return coll;
                }
                return value;
        }
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection(null, this);
    }

    public String getString(String key) {
        Object v = rawOrGet(key);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v instanceof String ? (String) v : String.valueOf(v);
    }

    public long getLong(String key) {
        return toLong(rawOrGet(key));
    }

    public int getInt(String key) {
        return (int) toLong(rawOrGet(key));
    }

    public boolean getBoolean(String key) {
        Boolean b = toBool(get(key));
        return b != null && b;
    }

    public Date getDate(String key) {
        return toDate(get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        BigDecimal d = toDecimal(get(key));
        return d == null ? BigDecimal.ZERO : d;
    }

    /** Base data read as a number gives its id without loading it. */
    private Object rawOrGet(String key) {
        FieldProp p = prop(key);
        if (p != null && p.isRef() && values.containsKey(key)) {
            return refId(values.get(key));
        }
        return get(key);
    }

    private static long refId(Object raw) {
        if (raw instanceof DynamicObject) {
            return toLong(((DynamicObject) raw).getPkValue());
        }
        return toLong(raw);
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = String.valueOf(v).trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return new BigDecimal(s).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static Boolean toBool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = String.valueOf(v).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(String.valueOf(v));
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static Date toDate(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof java.sql.Timestamp || v instanceof java.sql.Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = String.valueOf(v).trim();
        if (s.isEmpty()) {
            return null;
        }
        LocalDateTime t = s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.replace(' ', 'T'));
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type == null ? "DynamicObject" : type.getName()).append('{');
        values.forEach((k, v) -> {
            Object shown = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                    : v instanceof DynamicObjectCollection ? "[" + ((DynamicObjectCollection) v).size() + " rows]" : v;
            sb.append(k).append('=').append(shown).append(", ");
        });
        return sb.append('}').toString();
    }
}
