// Stand-in for Kingdee Cosmic kd.bos.entity.filter.FilterBuilder, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Builds filters from filter settings ("FieldName", "Compare", "Value" lists, as a filter control sends them).
 * Compare is taken as the QFilter operator when it is one; otherwise one value means "=", several mean "in".
 * On a date field two dates mean the range [first, second] (">=" with a nested "and" "<="), one date that day
 * ([d, d + 1 day));
 * other values (the filter's preset ranges) give no condition here.
 */
public class FilterBuilder {
    private static final Set<String> OPERATORS = Set.of("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in",
            "like", "not like", "is null", "is not null");
    private final MainEntityType entityType;
    private final FilterObject filterObject;
    private List<Map<String, List<Object>>> settings = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
        this.entityType = entityType;
        this.filterObject = filterObject;
    }

    public void setSchemeSetting(List<Map<String, List<Object>>> settings, boolean isCommonFilter) {
        this.settings = settings;
    }

    public void buildFilter() {
        List<QFilter> filters = filterObject.getQFilters();
        filters.clear();
        for (Map<String, List<Object>> setting : settings) {
            List<Object> names = setting.get("FieldName");
            List<Object> values = setting.get("Value");
            if (names == null || names.isEmpty() || values == null || values.isEmpty()) {
                continue;
            }
            List<Object> compare = setting.get("Compare");
            String op = compare == null || compare.isEmpty() ? null : String.valueOf(compare.get(0)).toLowerCase();
            String field = String.valueOf(names.get(0)).replace('_', '.');
            IDataEntityProperty prop = entityType == null ? null : entityType.getProperties().get(field);
            if (prop != null && "date".equals(prop.getFieldType())) {
                QFilter range = dateFilter(field, values);
                if (range != null) {
                    filters.add(range);
                }
                continue;
            }
            if (op == null || !OPERATORS.contains(op)) {
                op = values.size() == 1 ? "=" : "in";
            }
            filters.add(new QFilter(field, op, "in".equals(op) || "not in".equals(op) ? values : values.get(0)));
        }
    }

    private static QFilter dateFilter(String field, List<Object> values) {
        Date[] dates = new Date[2];
        try {
            dates[0] = DynamicObject.toDate(values.get(0));
            dates[1] = DynamicObject.toDate(values.get(values.size() - 1));
        } catch (RuntimeException notADate) {
            return null;
        }
        if (dates[0] == null || dates[1] == null) {
            return null;
        }
        if (values.size() == 1) {
            Calendar next = Calendar.getInstance();
            next.setTime(dates[0]);
            next.add(Calendar.DATE, 1);
            return new QFilter(field, ">=", dates[0]).and(new QFilter(field, "<", next.getTime()));
        }
        return new QFilter(field, ">=", dates[0]).and(new QFilter(field, "<=", dates[1]));
    }

    // All conditions joined with "and", or null when there are none.
    public QFilter getQFilter() {
        QFilter all = null;
        for (QFilter filter : filterObject.getQFilters()) {
            all = all == null ? filter : all.and(filter);
        }
        return all;
    }
}
