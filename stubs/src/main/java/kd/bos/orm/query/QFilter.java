// Stand-in for Kingdee Cosmic kd.bos.orm.query.QFilter, written from the project's callers.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition "property cp value" followed by and/or nests, applied left to right. */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    /** The nests of this filter; with includeChildren also those of the nested filters, depth first. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            list.add(nest);
            if (includeChildren) {
                list.addAll(nest.getFilter().getNests(true));
            }
        }
        return list;
    }

    /** Splits a filter made only of "and" nests into its parts; anything else stays whole. */
    public QFilter[] recombine() {
        if (nests.stream().anyMatch(n -> !"and".equals(n.getOp()))) {
            return new QFilter[]{this};
        }
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        for (QFilterNest nest : nests) {
            parts.addAll(List.of(nest.getFilter().recombine()));
        }
        return parts.toArray(new QFilter[0]);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String str) {
        return str == null || str.isEmpty() ? null : fromJson(JSONObject.parseObject(str));
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject(true);
        o.put("p", property);
        o.put("cp", cp);
        o.put("v", encode(value));
        JSONArray arr = new JSONArray();
        for (QFilterNest nest : nests) {
            JSONObject n = new JSONObject(true);
            n.put("op", nest.getOp());
            n.put("f", nest.getFilter().toJson());
            arr.add(n);
        }
        o.put("n", arr);
        return o;
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter q = new QFilter(o.getString("p"), o.getString("cp"), decode(o.get("v")));
        JSONArray arr = o.getJSONArray("n");
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                JSONObject n = arr.getJSONObject(i);
                q.nests.add(new QFilterNest(n.getString("op"), fromJson(n.getJSONObject("f"))));
            }
        }
        return q;
    }

    private static Object encode(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            if (v instanceof Collection) {
                ((Collection<?>) v).forEach(x -> arr.add(encode(x)));
            } else {
                for (int i = 0; i < Array.getLength(v); i++) {
                    arr.add(encode(Array.get(v, i)));
                }
            }
            JSONObject o = new JSONObject();
            o.put("list", arr);
            return o;
        }
        JSONObject o = new JSONObject(true);
        Object raw = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        String t = raw instanceof Long ? "L" : raw instanceof Integer ? "I" : raw instanceof Date ? "D"
                : raw instanceof Boolean ? "B" : raw instanceof BigDecimal ? "N" : "S";
        o.put("t", t);
        o.put("v", raw instanceof Date ? String.valueOf(((Date) raw).getTime()) : String.valueOf(raw));
        return o;
    }

    private static Object decode(Object enc) {
        if (!(enc instanceof JSONObject)) {
            return enc;
        }
        JSONObject o = (JSONObject) enc;
        if (o.containsKey("list")) {
            List<Object> list = new ArrayList<>();
            JSONArray arr = o.getJSONArray("list");
            for (int i = 0; i < arr.size(); i++) {
                list.add(decode(arr.get(i)));
            }
            return list;
        }
        String v = o.getString("v");
        switch (o.getString("t")) {
            case "L":
                return Long.valueOf(v);
            case "I":
                return Integer.valueOf(v);
            case "D":
                return new Date(Long.parseLong(v));
            case "B":
                return Boolean.valueOf(v);
            case "N":
                return new BigDecimal(v);
            default:
                return v;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp);
        if (value != null) {
            sb.append(' ').append(value instanceof Object[] ? List.of((Object[]) value) : value);
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return sb.append(')').toString();
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " " + filter;
        }
    }
}
