// Stand-in for Kingdee Cosmic kd.bos.form.events.FilterContainerSearchClickArgs, written from the project's callers.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterObject;

// The fast-filter values the user searched with ("FieldName", "Compare", "Value") and their filter.
public class FilterContainerSearchClickArgs extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final FilterObject filterObject;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Object>> currentCommonFilter,
                                          FilterObject filterObject) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.filterObject = filterObject;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public FilterContainerSearchClickArgs getFilterModel() {
        return this;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }
}
