// Stand-in support (not a platform type): a DataSet over rows held in memory.
package kd.bos.stub.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

public class ListDataSet implements DataSet {
    private final Iterator<Map<String, Object>> it;

    public ListDataSet(List<Map<String, Object>> rows) {
        this.it = new ArrayList<>(rows).iterator();
    }

    /** A data set over plain rows (keys as selected). */
    public static ListDataSet of(List<DynamicObject> plainRows) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject dy : plainRows) {
            rows.add(new LinkedHashMap<>(dy.getValueMap()));
        }
        return new ListDataSet(rows);
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public Row next() {
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        return new MapRow(it.next());
    }

    @Override
    public void close() {
        while (it.hasNext()) {
            it.next();
        }
    }

    /** A row keyed by field name (looked up as given, then in lower case). */
    public static class MapRow implements Row {
        private final Map<String, Object> values;

        public MapRow(Map<String, Object> values) {
            this.values = values;
        }

        private Object get(String field) {
            return values.containsKey(field) ? values.get(field) : values.get(field.toLowerCase());
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : String.valueOf(v);
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            return v == null ? null : DynamicObject.toLong(v);
        }

        @Override
        public Date getDate(String field) {
            return DynamicObject.toDate(get(field));
        }
    }
}
