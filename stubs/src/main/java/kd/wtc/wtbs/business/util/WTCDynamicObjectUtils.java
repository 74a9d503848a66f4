// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.util.WTCDynamicObjectUtils, written from the project's callers.
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;

public class WTCDynamicObjectUtils {

    /** The id of a base-data field, whether the object holds it as a DynamicObject or as its id. */
    public static long getBaseDataId(DynamicObject dy, String key) {
        if (dy == null) {
            return 0L;
        }
        if (dy.isPlainRow() && !dy.getValueMap().containsKey(key) && dy.getValueMap().containsKey(key + ".id")) {
            return dy.getLong(key + ".id");
        }
        return dy.getLong(key);
    }

    /** id -> (number, name) of the rows of an entity. */
    public static Map<Long, Tuple<String, String>> queryIdNumberMap(String entity, Collection<Long> ids) {
        Map<Long, Tuple<String, String>> map = new HashMap<>();
        if (ids == null || ids.isEmpty()) {
            return map;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, "id,number,name",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))});
        for (DynamicObject row : rows) {
            map.put(row.getLong("id"), new Tuple<>(row.getString("number"), row.getString("name")));
        }
        return map;
    }

    public static Map<Long, String> queryIdNameMap(String entity, Collection<Long> ids) {
        Map<Long, String> map = new HashMap<>();
        queryIdNumberMap(entity, ids).forEach((id, tp) -> map.put(id, tp.getValue()));
        return map;
    }

    /** The object's fields as a map: base data as its id, entries as lists of maps. */
    public static Map<String, Object> convertDy2Map(DynamicObject dy) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : dy.getDynamicObjectType().getProperties().values()) {
            String key = p.getName();
            switch (p.getFieldType()) {
                case "basedata":
                    map.put(key, dy.getLong(key));
                    break;
                case "entry":
                case "mulbasedata":
                    ArrayList<Object> rows = new ArrayList<>();
                    for (DynamicObject row : dy.getDynamicObjectCollection(key)) {
                        rows.add("entry".equals(p.getFieldType()) ? convertDy2Map(row) : row.getLong("fbasedataid"));
                    }
                    map.put(key, rows);
                    break;
                default:
                    map.put(key, dy.get(key));
            }
        }
        return map;
    }
}
