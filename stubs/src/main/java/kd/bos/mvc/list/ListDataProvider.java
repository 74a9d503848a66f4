// Stand-in for Kingdee Cosmic kd.bos.mvc.list.ListDataProvider, written from the project's callers.
package kd.bos.mvc.list;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

// Gives a page of a list's rows: its entity's rows that pass the list's filters, in its order.
public class ListDataProvider {
    private String entityId;
    private String selectFields;
    private List<QFilter> filters;
    private String orderBy;

    public void setQuery(String entityId, String selectFields, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.selectFields = selectFields;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        QFilter[] qFilters = filters.stream().filter(Objects::nonNull).toArray(QFilter[]::new);
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, selectFields, qFilters, orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && (limit < 0 || i < start + limit); i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
