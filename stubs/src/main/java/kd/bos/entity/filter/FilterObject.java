// Stand-in for Kingdee Cosmic kd.bos.entity.filter.FilterObject, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

// The fields a filter may use and, once built, the filters per condition.
public class FilterObject {
    private final MainEntityType entityType;
    private final List<FilterField> fields = new ArrayList<>();
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterObject(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void addField(FilterField field) {
        fields.add(field);
    }

    public FilterObject getFilterResult() {
        return this;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
