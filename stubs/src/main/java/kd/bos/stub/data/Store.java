// Stand-in support (not a platform type): the in-memory H2 database behind the ORM and raw-SQL stand-ins.
package kd.bos.stub.data;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;

/**
 * One H2 in-memory database per JVM. Storage conventions:
 * header table t_<entity> (or the schema's "table"), column f<field> (or the field's "column"), id in fid;
 * entry rows in t_<entity>_<entrykey> with fid, fparentid (the header's fid) and fseq;
 * mulbasedata as one VARCHAR column holding the referenced ids joined by ','; booleans as CHAR(1) '1'/'0';
 * dates as TIMESTAMP. Tables are created from the schema on first use (also before raw SQL naming them).
 */
public final class Store {
    public static final String URL = "jdbc:h2:mem:wts;DB_CLOSE_DELAY=-1";
    private static final Object LOCK = new Object();
    private static Connection conn;
    private static final Set<String> READY = new HashSet<>();
    private static final Set<String> WARNED = new HashSet<>();
    /** Base data read through references, by entity#id; cleared on every write so reads stay current. */
    private static final Map<String, DynamicObject> REFS = new HashMap<>();
    private static final Deque<Scope> TX = new ArrayDeque<>();
    private static final Pattern TABLE_REF = Pattern.compile("(?i)\\bt_[a-z0-9_]+");

    private Store() {
    }

    private static Connection connection() {
        synchronized (LOCK) {
            try {
                if (conn == null || conn.isClosed()) {
                    conn = DriverManager.getConnection(URL, "sa", "");
                }
                return conn;
            } catch (SQLException e) {
                throw new IllegalStateException("cannot open H2: " + e, e);
            }
        }
    }

    /** Empties the database (tests start each class from a clean one); tables come back on first use. */
    public static void reset() {
        synchronized (LOCK) {
            TX.clear();
            try {
                connection().setAutoCommit(true);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            run("DROP ALL OBJECTS");
            READY.clear();
            REFS.clear();
        }
    }

    // ---------------------------------------------------------------- tables

    public static MainEntityType ensure(String entity) {
        MainEntityType type = Schema.require(entity);
        ensure(type);
        return type;
    }

    private static void ensure(MainEntityType type) {
        synchronized (LOCK) {
            if (!READY.add(type.getName())) {
                return;
            }
            createTable(type, false);
            for (IDataEntityProperty p : type.getProperties().values()) {
                if ("entry".equals(p.getFieldType())) {
                    createTable(((FieldProp) p).getItemType(), true);
                }
            }
        }
    }

    private static void createTable(DynamicObjectType type, boolean entry) {
        List<String> cols = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties().values()) {
            FieldProp f = (FieldProp) p;
            if (!"entry".equals(f.getFieldType())) {
                cols.add(f.getColumn() + " " + sqlType(f.getFieldType()));
            }
        }
        if (entry) {
            cols.add("fparentid BIGINT DEFAULT 0");
        }
        run("CREATE TABLE IF NOT EXISTS " + type.getAlias() + " (fid BIGINT PRIMARY KEY)");
        for (String col : cols) {
            if (!col.startsWith("fid ")) {
                run("ALTER TABLE " + type.getAlias() + " ADD COLUMN IF NOT EXISTS " + col);
            }
        }
    }

    private static String sqlType(String kind) {
        switch (kind) {
            case "long":
            case "basedata":
                return "BIGINT DEFAULT 0";
            case "int":
                return "INT DEFAULT 0";
            case "decimal":
                return "DECIMAL(28,10) DEFAULT 0";
            case "boolean":
                return "CHAR(1) DEFAULT '0'";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR DEFAULT ''";
        }
    }

    /** Creates the tables of the entities a raw SQL statement names (t_<entity>, t_<entity>_<entry>). */
    private static void ensureTablesOf(String sql) {
        Matcher m = TABLE_REF.matcher(sql);
        while (m.find()) {
            String candidate = m.group().toLowerCase().substring(2);
            while (true) {
                if (Schema.type(candidate) != null) {
                    ensure(Schema.type(candidate));
                    break;
                }
                int cut = candidate.lastIndexOf('_');
                if (cut <= 0) {
                    break;
                }
                candidate = candidate.substring(0, cut);
            }
        }
    }

    private static void run(String sql) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql + " : " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- raw SQL

    private static final Pattern GROUP_BY = Pattern.compile("(?i)\\bgroup\\s+by\\s+(.+?)(?=\\)|\\bhaving\\b|\\border\\s+by\\b|$)");
    private static final Pattern FROM_TABLE = Pattern.compile("(?i)\\bfrom\\s+([a-z_][a-z0-9_]*)(?:\\s+(?:as\\s+)?(?!where\\b|group\\b|order\\b|having\\b|inner\\b|left\\b|join\\b)([a-z_][a-z0-9_]*))?");

    /**
     * Drops trailing ';' and qualifies bare GROUP BY columns with their table: the project's SQL groups by
     * columns that it also uses as select aliases, which H2 (unlike the platform's databases) resolves to the alias.
     */
    private static String clean(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        Matcher g = GROUP_BY.matcher(s);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (g.find()) {
            String table = null;
            Matcher f = FROM_TABLE.matcher(s.substring(0, g.start()));
            while (f.find()) {
                table = f.group(2) != null ? f.group(2) : f.group(1);
            }
            if (table == null) {
                continue;
            }
            String qualifier = table;
            String cols = java.util.Arrays.stream(g.group(1).split(","))
                    .map(c -> c.trim().matches("[A-Za-z_][A-Za-z0-9_]*") ? qualifier + "." + c.trim() : c.trim())
                    .collect(Collectors.joining(", "));
            out.append(s, last, g.start(1)).append(cols).append(' ');
            last = g.end(1);
        }
        return out.append(s.substring(last)).toString();
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, toDb(params[i]));
        }
    }

    private static Object toDb(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date && !(v instanceof Timestamp)) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof DynamicObject) {
            return DynamicObject.toLong(((DynamicObject) v).getPkValue());
        }
        return v;
    }

    /** Runs a query and hands the open result set to the callback. */
    public static <T> T query(String sql, Object[] params, ResultSetCallback<T> callback) {
        synchronized (LOCK) {
            ensureTablesOf(sql);
            try (PreparedStatement ps = connection().prepareStatement(clean(sql))) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return callback.handle(rs);
                }
            } catch (Exception e) {
                throw new IllegalStateException("SQL failed: " + sql + " : " + e.getMessage(), e);
            }
        }
    }

    /** Runs a query and returns its rows as maps keyed by lower-case column label (dates as java.util.Date). */
    public static List<Map<String, Object>> queryRows(String sql, Object[] params) {
        return query(sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.put(md.getColumnLabel(i).toLowerCase(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static int execute(String sql, Object[] params) {
        synchronized (LOCK) {
            ensureTablesOf(sql);
            changed();
            try (PreparedStatement ps = connection().prepareStatement(clean(sql))) {
                bind(ps, params);
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException("SQL failed: " + sql + " : " + e.getMessage(), e);
            }
        }
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        synchronized (LOCK) {
            ensureTablesOf(sql);
            changed();
            try (PreparedStatement ps = connection().prepareStatement(clean(sql))) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            } catch (SQLException e) {
                throw new IllegalStateException("SQL failed: " + sql + " : " + e.getMessage(), e);
            }
        }
    }

    public interface ResultSetCallback<T> {
        T handle(ResultSet rs) throws Exception;
    }

    // ---------------------------------------------------------------- transactions

    /** A transaction scope: the outermost one owns the connection's transaction, requiresNew ones a savepoint. */
    private static final class Scope {
        final Savepoint savepoint;
        final boolean owner;
        boolean rollback;

        Scope(Savepoint savepoint, boolean owner) {
            this.savepoint = savepoint;
            this.owner = owner;
        }
    }

    public static void begin(boolean requiresNew) {
        synchronized (LOCK) {
            try {
                Connection c = connection();
                if (TX.isEmpty()) {
                    c.setAutoCommit(false);
                    TX.push(new Scope(null, true));
                } else {
                    TX.push(new Scope(requiresNew ? c.setSavepoint() : null, requiresNew));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Marks the innermost scope for rollback; a joined scope marks the scope that owns it too. */
    public static void markRollback() {
        synchronized (LOCK) {
            for (Scope scope : TX) {
                scope.rollback = true;
                if (scope.owner) {
                    return;
                }
            }
        }
    }

    public static void end() {
        synchronized (LOCK) {
            if (TX.isEmpty()) {
                return;
            }
            Scope scope = TX.pop();
            changed();
            try {
                Connection c = connection();
                if (TX.isEmpty()) {
                    if (scope.rollback) {
                        c.rollback();
                    } else {
                        c.commit();
                    }
                    c.setAutoCommit(true);
                } else if (scope.savepoint != null) {
                    if (scope.rollback) {
                        c.rollback(scope.savepoint);
                    } else {
                        c.releaseSavepoint(scope.savepoint);
                    }
                } else if (scope.rollback) {
                    markRollback();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- objects

    /** Loads typed objects of an entity; with ids given only those rows (in no particular order). */
    public static List<DynamicObject> load(String entity, Collection<?> ids) {
        if (ids == null) {
            return load(entity, null, null);
        }
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        String where = "fid IN (" + ids.stream().map(i -> "?").collect(Collectors.joining(",")) + ")";
        return load(entity, where, ids.stream().map(DynamicObject::toLong).toArray());
    }

    /** Loads typed objects of an entity whose header row meets an SQL condition (null: all rows). */
    public static List<DynamicObject> load(String entity, String where, Object[] params) {
        synchronized (LOCK) {
            MainEntityType type = ensure(entity);
            String sql = "SELECT * FROM " + type.getAlias() + (where == null ? "" : " WHERE " + where);
            List<DynamicObject> list = new ArrayList<>();
            for (Map<String, Object> row : queryRows(sql, params)) {
                list.add(toObject(type, row));
            }
            for (IDataEntityProperty p : type.getProperties().values()) {
                if ("entry".equals(p.getFieldType()) && !list.isEmpty()) {
                    loadEntries(list, (FieldProp) p, where != null);
                }
            }
            return list;
        }
    }

    private static void loadEntries(List<DynamicObject> heads, FieldProp entryProp, boolean byIds) {
        DynamicObjectType entryType = entryProp.getItemType();
        Map<Long, DynamicObject> byId = new HashMap<>();
        heads.forEach(h -> byId.put(DynamicObject.toLong(h.getPkValue()), h));
        String sql = "SELECT * FROM " + entryType.getAlias();
        Object[] params = null;
        if (byIds) {
            sql += " WHERE fparentid IN (" + byId.keySet().stream().map(i -> "?").collect(Collectors.joining(",")) + ")";
            params = byId.keySet().toArray();
        }
        for (Map<String, Object> row : queryRows(sql + " ORDER BY fparentid, fseq, fid", params)) {
            DynamicObject head = byId.get(DynamicObject.toLong(row.get("fparentid")));
            if (head != null) {
                DynamicObject entry = toObject(entryType, row);
                entry.setParent(head);
                head.getDynamicObjectCollection(entryProp.getName()).add(entry);
            }
        }
    }

    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject dy = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties().values()) {
            FieldProp f = (FieldProp) p;
            if ("entry".equals(f.getFieldType())) {
                continue;
            }
            Object v = row.get(f.getColumn().toLowerCase());
            if ("mulbasedata".equals(f.getFieldType())) {
                DynamicObjectCollection coll = dy.getDynamicObjectCollection(f.getName());
                for (String s : String.valueOf(v == null ? "" : v).split(",")) {
                    if (!s.trim().isEmpty()) {
                        DynamicObject link = new DynamicObject(f.getItemType());
                        link.set("fbasedataid", Long.parseLong(s.trim()));
                        coll.add(link);
                    }
                }
            } else {
                dy.set(f.getName(), v);
            }
        }
        dy.getDataEntityState().setFromDatabase(true);
        return dy;
    }

    /** A referenced base-data object by id (typed, entries loaded), or null. */
    public static DynamicObject loadRef(String entity, long id) {
        if (entity == null || Schema.type(entity) == null) {
            synchronized (LOCK) {
                if (entity != null && WARNED.add(entity)) {
                    System.err.println("WARN stand-in data: no schema metadata/" + entity + ".json, base data of it stays an id");
                }
            }
            return null;
        }
        synchronized (LOCK) {
            String key = entity + "#" + id;
            DynamicObject cached = REFS.get(key);
            if (cached == null && !REFS.containsKey(key)) {
                List<DynamicObject> list = load(entity, List.of(id));
                cached = list.isEmpty() ? null : list.get(0);
                REFS.put(key, cached);
            }
            return cached == null ? null : copyOf(cached);
        }
    }

    /** A copy holding the same values; base data it refers to is kept as ids (loaded again on read). */
    private static DynamicObject copyOf(DynamicObject src) {
        DynamicObject dy = new DynamicObject(src.getDynamicObjectType());
        src.getValueMap().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = dy.getDynamicObjectCollection(k);
                coll.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    coll.add(copyOf(row));
                }
            } else {
                dy.getValueMap().put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        });
        dy.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        return dy;
    }

    /** Forgets cached base data after any write. */
    private static void changed() {
        REFS.clear();
    }

    /** Inserts or updates (by id; a 0 id gets a new one) the objects with their entries. */
    public static void save(String entity, Collection<DynamicObject> objects) {
        synchronized (LOCK) {
            MainEntityType helperType = ensure(entity);
            for (DynamicObject dy : objects) {
                // an object is saved as what it is (a helper may be handed objects of another entity)
                MainEntityType type = dy.getDynamicObjectType() instanceof MainEntityType
                        ? (MainEntityType) dy.getDynamicObjectType() : helperType;
                ensure(type);
                saveRow(type, dy, 0L);
                long headId = DynamicObject.toLong(dy.getPkValue());
                for (IDataEntityProperty p : type.getProperties().values()) {
                    if (!"entry".equals(p.getFieldType())) {
                        continue;
                    }
                    DynamicObjectType entryType = ((FieldProp) p).getItemType();
                    execute("DELETE FROM " + entryType.getAlias() + " WHERE fparentid = ?", new Object[]{headId});
                    int seq = 0;
                    for (DynamicObject entry : dy.getDynamicObjectCollection(p.getName())) {
                        seq++;
                        if (entry.getInt("seq") == 0) {
                            entry.set("seq", seq);
                        }
                        saveRow(entryType, entry, headId);
                    }
                }
                dy.getDataEntityState().setFromDatabase(true);
            }
        }
    }

    private static void saveRow(DynamicObjectType type, DynamicObject dy, long parentId) {
        boolean isNew = DynamicObject.toLong(dy.getPkValue()) == 0L;
        if (isNew) {
            dy.set("id", ID.genLongId());
        }
        long id = DynamicObject.toLong(dy.getPkValue());
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties().values()) {
            FieldProp f = (FieldProp) p;
            if ("entry".equals(f.getFieldType()) || "id".equals(f.getName())) {
                continue;
            }
            if (dy.getValueMap().containsKey(f.getName())) {
                cols.add(f.getColumn());
                vals.add(columnValue(f, dy));
            }
        }
        warnUnknown(type, dy);
        if (type.getParent() != null) {
            cols.add("fparentid");
            vals.add(parentId);
        }
        boolean exists = !isNew && !queryRows("SELECT fid FROM " + type.getAlias() + " WHERE fid = ?", new Object[]{id}).isEmpty();
        if (exists && cols.isEmpty()) {
            return;
        }
        if (exists) {
            String set = cols.stream().map(c -> c + " = ?").collect(Collectors.joining(", "));
            vals.add(id);
            execute("UPDATE " + type.getAlias() + " SET " + set + " WHERE fid = ?", vals.toArray());
        } else {
            cols.add(0, "fid");
            vals.add(0, id);
            String marks = cols.stream().map(c -> "?").collect(Collectors.joining(", "));
            execute("INSERT INTO " + type.getAlias() + " (" + String.join(", ", cols) + ") VALUES (" + marks + ")", vals.toArray());
        }
    }

    private static Object columnValue(FieldProp f, DynamicObject dy) {
        Object v = dy.getValueMap().get(f.getName());
        switch (f.getFieldType()) {
            case "basedata":
            case "long":
                return dy.getLong(f.getName());
            case "int":
                return dy.getInt(f.getName());
            case "decimal":
                BigDecimal d = DynamicObject.toDecimal(v);
                return d == null ? BigDecimal.ZERO : d;
            case "boolean":
                return Boolean.TRUE.equals(DynamicObject.toBool(v)) ? "1" : "0";
            case "date":
                Date date = DynamicObject.toDate(v);
                return date == null ? null : new Timestamp(date.getTime());
            case "mulbasedata":
                return dy.getDynamicObjectCollection(f.getName()).stream()
                        .map(link -> String.valueOf(link.getLong("fbasedataid")))
                        .filter(s -> !"0".equals(s)).collect(Collectors.joining(","));
            default:
                return v == null ? "" : dy.getString(f.getName());
        }
    }

    private static void warnUnknown(DynamicObjectType type, DynamicObject dy) {
        for (String key : dy.getValueMap().keySet()) {
            if (!type.getProperties().containsKey(key) && WARNED.add(type.getName() + "." + key)) {
                System.err.println("WARN stand-in data: field '" + key + "' of " + type.getName()
                        + " is not in its schema and is not stored");
            }
        }
    }

    /** Deletes rows (and their entry rows) by id. */
    public static int delete(String entity, Collection<?> ids) {
        synchronized (LOCK) {
            MainEntityType type = ensure(entity);
            if (ids.isEmpty()) {
                return 0;
            }
            String marks = ids.stream().map(i -> "?").collect(Collectors.joining(","));
            Object[] params = ids.stream().map(DynamicObject::toLong).toArray();
            for (IDataEntityProperty p : type.getProperties().values()) {
                if ("entry".equals(p.getFieldType())) {
                    execute("DELETE FROM " + ((FieldProp) p).getItemType().getAlias() + " WHERE fparentid IN (" + marks + ")", params);
                }
            }
            return execute("DELETE FROM " + type.getAlias() + " WHERE fid IN (" + marks + ")", params);
        }
    }
}
