// Stand-in for Kingdee Cosmic kd.bos.entity.filter.FilterBuilder, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Builds filters from filter settings ("FieldName", "Compare", "Value" lists, as a filter control sends them).
 * Compare is taken as the QFilter operator when it is one; otherwise one value means "=", several mean "in".
 */
public class FilterBuilder {
    private static final Set<String> OPERATORS = Set.of("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in",
            "like", "not like", "is null", "is not null");
    private final FilterObject filterObject;
    private List<Map<String, List<Object>>> settings = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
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
            if (op == null || !OPERATORS.contains(op)) {
                op = values.size() == 1 ? "=" : "in";
            }
            filters.add(new QFilter(field, op, "in".equals(op) || "not in".equals(op) ? values : values.get(0)));
        }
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
