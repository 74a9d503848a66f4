// Stand-in for Kingdee Cosmic kd.bos.mvc.list.AbstractListView, written from the project's callers.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A list of an entity's rows: filterContainerInit, then on each load setFilter (the show parameter's filters,
 * the fast filter's, the plug-ins' own), beforeCreateListDataProvider, the rows, beforePackageData and
 * packageData per shown column. The user can select rows, search with the fast filter and run list operations.
 */
public class AbstractListView extends FormView {
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<Map<String, Object>> shownRows = new ArrayList<>();
    private List<QFilter> fastFilters = new ArrayList<>();
    private List<QFilter> lastFilters = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    protected AbstractListView(ListShowParameter parameter, FormMeta meta, FormView parent) {
        super(parameter, meta, parent);
        for (String field : meta.getFilterColumns()) {
            CommonFilterColumn column = new CommonFilterColumn();
            column.setFieldName(field);
            filterColumns.add(column);
        }
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) plugin);
            }
        }
        return list;
    }

    @Override
    protected void loadData() {
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, filterColumns);
        listPlugins().forEach(p -> p.filterContainerInit(args));
    }

    @Override
    protected void afterBind() {
        refresh();
    }

    /** Loads the rows again with the current filters. */
    public void refresh() {
        ListShowParameter lp = (ListShowParameter) parameter;
        List<QFilter> filters = new ArrayList<>(lp.getListFilterParameter().allFilters());
        filters.addAll(fastFilters);
        SetFilterEvent event = new SetFilterEvent(this, filters, lp.getListFilterParameter().getOrderBy());
        listPlugins().forEach(p -> p.setFilter(event));
        lastFilters = event.getMergeQFilters();
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider()
                : new ListDataProvider();
        MainEntityType type = model.getDataEntityType();
        List<String> fields = selectFields(type);
        provider.setQuery(type.getName(), String.join(",", fields), lastFilters, event.getOrderBy());
        // Loads all matching rows in one call with no paging, unlike the platform's list, which
        // asks its data provider for one page at a time as the user pages through the list.
        rows = provider.getData(0, -1);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        listPlugins().forEach(p -> p.beforePackageData(before));
        shownRows.clear();
        List<String> columns = meta.getListColumns().isEmpty() ? fields : meta.getListColumns();
        for (DynamicObject row : rows) {
            Map<String, Object> shown = new LinkedHashMap<>();
            for (String key : columns) {
                PackageDataEvent cell = new PackageDataEvent(new AbstractColumnDesc(key), row,
                        row.getValueMap().containsKey(key) ? row.get(key) : null);   // selected, or its "as" alias
                listPlugins().forEach(p -> p.packageData(cell));
                shown.put(key, cell.getFormatValue());
            }
            shownRows.add(shown);
        }
    }

    private List<String> selectFields(MainEntityType type) {
        List<String> fields = new ArrayList<>();
        String listFields = meta.getListFields();
        if (listFields != null) {
            for (String field : listFields.split(",")) {
                fields.add(field.trim());
            }
            return fields;
        }
        for (IDataEntityProperty prop : type.getProperties().values()) {
            String kind = prop.getFieldType();
            if (!"entry".equals(kind) && !"mulbasedata".equals(kind)) {
                fields.add(prop.getName());
            }
        }
        return fields;
    }

    /** The fast filter's search ("FieldName", "Compare", "Value" per filter): plug-ins see it, then the list loads. */
    public void search(List<Map<String, List<Object>>> commonFilters) {
        run(() -> searchNow(commonFilters));
    }

    private void searchNow(List<Map<String, List<Object>>> commonFilters) {
        MainEntityType type = model.getDataEntityType();
        FilterObject filterObject = new FilterObject(type);
        FilterBuilder builder = new FilterBuilder(type, filterObject);
        builder.setSchemeSetting(commonFilters, true);
        builder.buildFilter();
        Map<String, List<Object>> current = commonFilters.isEmpty() ? new LinkedHashMap<>() : commonFilters.get(0);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, current, filterObject);
        listPlugins().forEach(p -> p.filterContainerSearchClick(args));
        builder.buildFilter();
        fastFilters = filterObject.getQFilters();
        refresh();
    }

    public String getEntityTypeId() {
        return model.getDataEntityType().getName();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user ticks rows by primary key. */
    public void selectRows(Object... pks) {
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    /** An F7 or lookup list's OK: the selected rows go back to the parent and the list closes. */
    public void returnSelected() {
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.addAll(selectedRows);
        closeWithReturnData(chosen);
    }

    /** The rows loaded, as queried. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The rows as shown: column key to the formatted value. */
    public List<Map<String, Object>> getShownRows() {
        return shownRows;
    }

    @Override
    protected ListSelectedRowCollection getOperationSelection() {
        return selectedRows;
    }

    @Override
    protected DynamicObject[] getOperationData() {
        if (selectedRows.isEmpty()) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(), model.getDataEntityType());
    }

    // the rows load again after an operation of type refresh or one that may change them (save, delete ...)
    @Override
    protected void afterOperation(FormOperate operate, OperationResult result) {
        if (result.isSuccess() && !"donothing".equals(operate.getType())) {
            refresh();
        }
    }
}
