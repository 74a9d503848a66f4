// Stand-in support (not a platform type): evaluates QFilters, order-by and select lists over loaded rows.
package kd.bos.stub.data;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** Typed objects of the entity matching all filters, ordered, at most top (top <= 0: all). */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = load(entity, filters);
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (matches(path -> values(row, path), filters)) {
                hits.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            hits.sort(order(orderBy, row -> path -> values(row, path)));
        } else {
            hits.sort(Comparator.comparingLong(r -> DynamicObject.toLong(r.getPkValue())));
        }
        return top > 0 && hits.size() > top ? new ArrayList<>(hits.subList(0, top)) : hits;
    }

    /** Plain rows: keys are the selected names (or their "as" aliases), base data as its id; entries flattened. */
    public static DynamicObjectCollection plain(String entity, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Store.ensure(entity);
        List<String[]> cols = parseSelect(type, select);
        String entryKey = null;
        for (String[] col : cols) {
            String head = col[0].split("\\.")[0];
            IDataEntityProperty p = type.getProperties().get(head);
            if (p != null && "entry".equals(p.getFieldType())) {
                entryKey = head;
            }
        }
        List<Function<String, List<Object>>> contexts = new ArrayList<>();
        for (DynamicObject row : load(entity, filters)) {
            if (entryKey == null) {
                contexts.add(path -> values(row, path));
                continue;
            }
            DynamicObjectCollection entries = row.getDynamicObjectCollection(entryKey);
            String prefix = entryKey + ".";
            if (entries.isEmpty()) {
                contexts.add(path -> path.startsWith(prefix) ? nullList() : values(row, path));
            }
            for (DynamicObject entry : entries) {
                contexts.add(path -> path.startsWith(prefix) ? values(entry, path.substring(prefix.length())) : values(row, path));
            }
        }
        List<Function<String, List<Object>>> hits = new ArrayList<>();
        for (Function<String, List<Object>> ctx : contexts) {
            if (matches(ctx, filters)) {
                hits.add(ctx);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            hits.sort(order(orderBy, ctx -> ctx));
        } else {
            hits.sort(Comparator.comparingLong(ctx -> DynamicObject.toLong(first(ctx.apply("id")))));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Function<String, List<Object>> ctx : hits) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject out = DynamicObject.plainRow(type);
            for (String[] col : cols) {
                Object v = first(ctx.apply(col[0]));
                out.getValueMap().put(col[1], v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v);
            }
            result.add(out);
        }
        return result;
    }

    /** [expression, key] pairs of a select list such as "id, attfilebase.boid as fileboid, attperson.name". */
    private static List<String[]> parseSelect(MainEntityType type, String select) {
        List<String[]> cols = new ArrayList<>();
        String s = select == null ? "" : select.trim();
        if (s.isEmpty() || "*".equals(s)) {
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (!p.getFieldType().equals("entry")) {
                    cols.add(new String[]{p.getName(), p.getName()});
                }
            }
            return cols;
        }
        for (String part : s.split(",")) {
            String item = part.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] words = item.split("\\s+");
            if (words.length >= 3 && "as".equalsIgnoreCase(words[words.length - 2])) {
                cols.add(new String[]{words[0], words[words.length - 1]});
            } else if (words.length == 2) {
                cols.add(new String[]{words[0], words[1]});
            } else {
                cols.add(new String[]{words[0], words[0]});
            }
        }
        return cols;
    }

    /**
     * Loads the candidate rows: top-level "=" / "in" filters on plain header columns go to SQL (the rows are
     * still tested in memory afterwards, so this only narrows what is read).
     */
    private static List<DynamicObject> load(String entity, QFilter[] filters) {
        MainEntityType type = Store.ensure(entity);
        List<String> where = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f == null || !f.getNests(false).isEmpty() || f.getValue() == null
                    || !("=".equals(f.getCP()) || "in".equals(f.getCP()))) {
                continue;
            }
            FieldProp p = (FieldProp) type.getProperties().get(f.getProperty());
            if (p == null || !SQL_KINDS.contains(p.getFieldType())) {
                continue;
            }
            boolean numeric = !"text".equals(p.getFieldType()) && !"combo".equals(p.getFieldType());
            List<Object> vals = new ArrayList<>();
            for (Object v : asList(f.getValue())) {
                Object u = unwrap(v);
                if (numeric && !(u instanceof Number) && !String.valueOf(u).trim().matches("-?\\d+")) {
                    vals = null;
                    break;
                }
                vals.add(numeric ? (Object) DynamicObject.toLong(u) : String.valueOf(u));
            }
            if (vals == null) {
                continue;
            }
            if (vals.isEmpty()) {
                return new ArrayList<>();
            }
            where.add(p.getColumn() + " IN (" + vals.stream().map(x -> "?").collect(java.util.stream.Collectors.joining(",")) + ")");
            params.addAll(vals);
        }
        return Store.load(entity, where.isEmpty() ? null : String.join(" AND ", where), params.toArray());
    }

    private static final java.util.Set<String> SQL_KINDS = java.util.Set.of("long", "int", "text", "combo", "basedata");

    private static boolean matches(Function<String, List<Object>> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !test(ctx, f)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Evaluates a filter and its and/or nests left to right. */
    private static boolean test(Function<String, List<Object>> ctx, QFilter f) {
        // a number in place of the property is that literal (the "1 = 1" always-true filter)
        String prop = f.getProperty();
        List<Object> vals = prop != null && prop.matches("\\d+") ? List.of(Long.parseLong(prop)) : ctx.apply(prop);
        boolean result = condition(vals, f.getCP(), f.getValue());
        for (QFilter.QFilterNest nest : f.getNests(false)) {
            if ("or".equals(nest.getOp())) {
                result = result || test(ctx, nest.getFilter());
            } else {
                result = result && test(ctx, nest.getFilter());
            }
        }
        return result;
    }

    private static boolean condition(List<Object> vals, String cp, Object fv) {
        switch (cp) {
            case "is null":
                return vals.stream().anyMatch(Query::isNull);
            case "is not null":
                return vals.stream().anyMatch(v -> !isNull(v));
            case "=":
                if (fv == null) {
                    return vals.stream().anyMatch(Query::isNull);
                }
                return vals.stream().anyMatch(v -> eq(v, fv));
            case "!=":
            case "<>":
                if (fv == null) {
                    return vals.stream().anyMatch(v -> !isNull(v));
                }
                return vals.stream().anyMatch(v -> v != null && !eq(v, fv));
            case "in":
                List<Object> in = asList(fv);
                return vals.stream().anyMatch(v -> in.stream().anyMatch(x -> eq(v, x)));
            case "not in":
                List<Object> notIn = asList(fv);
                return vals.stream().anyMatch(v -> v != null && notIn.stream().noneMatch(x -> eq(v, x)));
            case "like":
            case "not like":
                Pattern p = likePattern(String.valueOf(fv));
                boolean any = vals.stream().anyMatch(v -> v != null && p.matcher(str(v)).matches());
                return "like".equals(cp) == any;
            case ">":
            case ">=":
            case "<":
            case "<=":
                return vals.stream().anyMatch(v -> {
                    Integer c = compare(v, fv);
                    return c != null && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0);
                });
            default:
                throw new IllegalArgumentException("QFilter operator not known to the stand-in: " + cp);
        }
    }

    private static boolean isNull(Object v) {
        return v == null || (v instanceof String && ((String) v).trim().isEmpty());
    }

    private static String str(Object v) {
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : String.valueOf(v);
    }

    private static Pattern likePattern(String like) {
        StringBuilder re = new StringBuilder();
        for (char c : like.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    public static List<Object> asList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else if (v != null) {
            list.add(v);
        }
        return list;
    }

    private static boolean eq(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /** Compares a row value with a filter value across the number/string/boolean/date forms they come in. */
    private static Integer compare(Object a, Object b) {
        a = unwrap(a);
        b = unwrap(b);
        if (a == null || b == null) {
            return a == b ? Integer.valueOf(0) : null;
        }
        try {
            if (a instanceof Boolean || b instanceof Boolean) {
                return Boolean.compare(DynamicObject.toBool(a), DynamicObject.toBool(b));
            }
            if (a instanceof Date || b instanceof Date) {
                Date x = DynamicObject.toDate(a);
                Date y = DynamicObject.toDate(b);
                return x == null || y == null ? null : Integer.valueOf(Long.compare(x.getTime(), y.getTime()));
            }
            if (a instanceof Number || b instanceof Number) {
                return new BigDecimal(String.valueOf(a).trim()).compareTo(new BigDecimal(String.valueOf(b).trim()));
            }
        } catch (RuntimeException e) {
            return String.valueOf(a).equals(String.valueOf(b)) ? 0 : null;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            @SuppressWarnings("unchecked")
            int c = ((Comparable<Object>) a).compareTo(b);
            return c;
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object unwrap(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static <T> Comparator<T> order(String orderBy, Function<T, Function<String, List<Object>>> ctxOf) {
        Comparator<T> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String path = words[0];
            boolean desc = words.length > 1 && "desc".equals(words[1].toLowerCase(Locale.ROOT));
            Comparator<T> c = (x, y) -> {
                Object a = first(ctxOf.apply(x).apply(path));
                Object b = first(ctxOf.apply(y).apply(path));
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : -1) : 1;
                }
                Integer r = compare(a, b);
                return r == null ? 0 : r;
            };
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        return cmp == null ? (x, y) -> 0 : cmp;
    }

    private static Object first(List<Object> vals) {
        return vals.isEmpty() ? null : vals.get(0);
    }

    private static List<Object> nullList() {
        List<Object> l = new ArrayList<>();
        l.add(null);
        return l;
    }

    /** Values of a path on a row; entries and mulbasedata fan out; base data without a sub-path gives its id. */
    private static List<Object> values(Object row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, out);
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    private static void collect(Object cur, String path, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                collect(row, path, out);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(path == null ? cur : null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        if (path == null) {
            out.add(d.getPkValue());
            return;
        }
        if (d.isPlainRow() && d.getValueMap().containsKey(path)) {
            out.add(d.getValueMap().get(path));
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        FieldProp p = d.getDynamicObjectType() == null ? null : (FieldProp) d.getDynamicObjectType().getProperties().get(head);
        if (p == null) {
            out.add(d.get(path));
        } else if (p.isRef()) {
            if (rest == null || "id".equals(rest)) {
                out.add(d.getLong(head));
            } else {
                collect(d.getDynamicObject(head), rest, out);
            }
        } else if ("mulbasedata".equals(p.getFieldType())) {
            for (DynamicObject link : d.getDynamicObjectCollection(head)) {
                if (rest == null || rest.startsWith("fbasedataid")) {
                    collect(link, rest == null ? "fbasedataid" : rest, out);
                } else {
                    collect(link.getDynamicObject("fbasedataid"), rest, out);
                }
            }
        } else if ("entry".equals(p.getFieldType())) {
            collect(d.getDynamicObjectCollection(head), rest == null ? "id" : rest, out);
        } else {
            out.add(rest == null ? d.get(head) : null);
        }
    }
}
