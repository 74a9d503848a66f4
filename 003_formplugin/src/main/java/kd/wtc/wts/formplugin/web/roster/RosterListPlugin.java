/*
 * Drives the roster list page: it narrows, orders and seeds the list query, and checks the export
 * button before it runs. While the page cache holds an "isInit" entry, filters passed as JSON in
 * the "filters" custom parameter are parsed into a RosterFilterModel. That model presets the org
 * and employee group fast filters and adds extra roster conditions. A search click or refresh
 * removes the entry, so the passed filters stop applying. setFilter caches the merged query
 * filters under the "filter" key, and the export check reads them back when no rows are selected.
 * List data comes through a RosterProvider that holds the same page cache.
 */
package kd.wtc.wts.formplugin.web.roster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterFilterModel;

/**
 * @Description 排班表列表界面插件
 */
public class RosterListPlugin extends HRCoreBaseBillList {

    /**
     * Page cache key where setFilter stores the Base64-serialized merged filters; beforeItemClick
     * reads it back for export.
     */
    private static final String FILTER = "filter";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Sets the app id to "wtam", the same app id passed to the data permission lookup in
        // setFilter.
        getView().getFormShowParameter().setAppId("wtam");
        // Defaults are preset only while "isInit" is in the page cache, so after a search or
        // refresh the user's own filter values stay.
        if (getView().getPageCache().get("isInit") != null) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            RosterFilterModel model = JSON.parseObject((String) customParams.get("filters"), RosterFilterModel.class);
            String filterParam = model.getFilterParam();
            if (filterParam == null) {
                return;
            }

            // The serialized filter is a root condition plus nested ones, and each property is
            // mapped to its value. For example, a root on org.id and a nest on empgroup.id give
            // two entries. If a property repeats, the later nest's value wins.
            QFilter filter = QFilter.fromSerializedString(filterParam);
            Map<String, Object> param = new HashMap<>(16);
            param.put(filter.getProperty(), filter.getValue());
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                QFilter nestFilter = nest.getFilter();
                param.put(nestFilter.getProperty(), nestFilter.getValue());
            }
            List<FilterColumn> fastFilterColumns = args.getCommonFilterColumns();
            for (FilterColumn fastFilterColumn : fastFilterColumns) {
                // Columns are matched by their string form; any column other than the org name and
                // employee group name keeps its defaults.
                switch (fastFilterColumn.toString()) {
                    case "attfilebase.org.name":
                        Object org = param.get("org.id");
                        if (org != null) {
                            // The value may arrive as a fastjson array, another List or a single
                            // value, and each case becomes string ids. For example, the list
                            // [1001, 1002] becomes {"1001", "1002"}.
                            if (org instanceof JSONArray) {
                                fastFilterColumn.setDefaultValues(((JSONArray) org).stream().map(String::valueOf).toArray());
                            } else if (org instanceof List) {
                                fastFilterColumn.setDefaultValues(((List) org).stream().map(String::valueOf).toArray());
                            } else {
                                fastFilterColumn.setDefaultValues(new Object[]{org.toString()});
                            }
                        } else {
                            // When the passed filter has no org, the org column gets an
                            // empty-string default. A missing employee group leaves that column's
                            // defaults as they are.
                            fastFilterColumn.setDefaultValues(new Object[]{""});
                        }

                        break;
                    case "attfilebase.empgroup.name":
                        Object emp = param.get("empgroup.id");
                        if (emp != null) {
                            if (emp instanceof JSONArray) {
                                fastFilterColumn.setDefaultValues(((JSONArray) emp).stream().map(String::valueOf).toArray());
                            } else if (emp instanceof List) {
                                fastFilterColumn.setDefaultValues(((List) emp).stream().map(String::valueOf).toArray());
                            } else {
                                fastFilterColumn.setDefaultValues(new Object[]{emp.toString()});
                            }
                        }
                }


            }

        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // After the user searches, the passed filters are no longer applied by setFilter or
        // filterContainerInit.
        this.getPageCache().remove("isInit");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // setCustomQFilters replaces the event's custom list with the list built from the passed
        // model. The permission and fixed conditions below are added to that same list.
        if (this.getPageCache().get("isInit") != null) {
            if (customParams.get("filters") instanceof String) {
                RosterFilterModel model = JSON.parseObject((String) customParams.get("filters"), RosterFilterModel.class);
                event.setCustomQFilters(buildFilter(model));
            }
        }
        // For users who are not super users, the data rule for "wtp_attfilebase" in app "wtam" is
        // applied. recombine splits it into single conditions, and only those whose property is a
        // field of the attendance file entity are kept. Each kept condition is prefixed with
        // "attfilebase." so it acts through the roster's attendance file reference; for example,
        // "org" becomes "attfilebase.org". All other conditions are dropped.
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            QFilter dimQFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(), "wtam", "wtp_attfilebase", "org", "47150e89000000ac", Maps.newHashMap());
            MainEntityType attFileEntityType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
            if (dimQFilter != null) {
                QFilter[] qFilters = dimQFilter.recombine();
                for (QFilter qFilter : qFilters) {
                    if (attFileEntityType.getAllFields().containsKey(qFilter.getProperty())) {
                        qFilter.__setProperty("attfilebase." + qFilter.getProperty());
                        event.getCustomQFilters().add(qFilter);
                    }
                }
            }
        }
        // These conditions apply to every query, whether or not the passed filters did: rows whose
        // shift is 0 are excluded, only current versions are kept, and only usable attendance
        // files are included.
        List<QFilter> customQFilters = event.getCustomQFilters();
        customQFilters.add(new QFilter("shift", "!=", 0L));
        customQFilters.add(new QFilter("iscurrentversion", "=", "1"));
        customQFilters.add(RosterDataService.getInstance().getAttFileUsableQFilter("attfilebase"));
        event.setOrderBy("attfilebase.number desc,rosterdate asc");
        // The merged filters are cached so that export can rerun the same query when no rows are
        // selected.
        this.getPageCache().put(FILTER, WTCSerializationUtils.serializeToBase64(event.getMergeQFilters()));
    }

    /**
     * Translates the passed model into roster conditions. Attendance file conditions are moved
     * onto the "attfilebase." path and keep their compare operator and value. Conditions whose
     * property is the literal "1" are skipped. From filterParam, org.id and empgroup.id are also
     * skipped, because filterContainerInit feeds them to the fast filter columns. Conditions from
     * the grid filter keep org and employee group.
     */
    private List<QFilter> buildFilter(RosterFilterModel model) {
        List<QFilter> qFilters = new ArrayList<>(16);
        if (model.getSelectPersons() != null) {
            qFilters.add(new QFilter("attfilebase", "in", model.getSelectPersons()));
        }
        if (model.getFilterParam() != null) {
            QFilter filter = QFilter.fromSerializedString(model.getFilterParam());
            if (!"org.id".equals(filter.getProperty()) && !"empgroup.id".equals(filter.getProperty()) && !Objects.equals("1", filter.getProperty())) {
                qFilters.add(new QFilter("attfilebase." + filter.getProperty(), filter.getCP(), filter.getValue()));
            }
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                QFilter nestFilter = nest.getFilter();
                if (!"org.id".equals(nestFilter.getProperty()) && !"empgroup.id".equals(nestFilter.getProperty()) && !Objects.equals("1", nestFilter.getProperty())) {
                    qFilters.add(new QFilter("attfilebase." + nestFilter.getProperty(), nestFilter.getCP(), nestFilter.getValue()));
                }
            }
        }
        if (model.getGridDataByFilter() != null) {
            QFilter gridFilter = QFilter.fromSerializedString(model.getGridDataByFilter());
            if (!Objects.equals("1", gridFilter.getProperty())) {
                qFilters.add(new QFilter("attfilebase." + gridFilter.getProperty(), gridFilter.getCP(), gridFilter.getValue()));
            }
            List<QFilter.QFilterNest> nests = gridFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                QFilter filter = nest.getFilter();
                if (!Objects.equals("1", filter.getProperty())) {
                    qFilters.add(new QFilter("attfilebase." + filter.getProperty(), filter.getCP(), filter.getValue()));
                }
            }
        }
        // Plan rosters are excluded unless the model asks for them.
        if (!model.getNeedPlanRoster()) {
            qFilters.add(new QFilter("rostertype", "!=", RosterTypeEnum.PLAN.getValue()));
        }
        // The date range applies only when both ends are given. If either end is missing, no date
        // condition is added at all, not a one-sided one.
        if (model.getStartDate() != null && model.getEndDate() != null) {
            qFilters.add(new QFilter("rosterdate", ">=", model.getStartDate()));
            qFilters.add(new QFilter("rosterdate", "<=", model.getEndDate()));
        }
        return qFilters;
    }

    /**
     * If a FormShowParameter is cached, its JSON is rewritten with the roster title as caption.
     * The isImport flag hides exactly one toolbar item: "tbexport" when true, and "baritemap"
     * otherwise, including when the flag is absent.
     */
    public void beforeBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IPageCache pageCache = getPageCache();
        String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
        if (StringUtils.isNotBlank(parameter)) {
            FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
            formShowParameter.endInit();
            formShowParameter.setCaption(RosterConst.ROSTER_TITLE.loadKDString());
            pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(formShowParameter));
        }
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Boolean isImport = (Boolean) customParams.get("isImport");
        if (Boolean.TRUE.equals(isImport)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tbexport"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"baritemap"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The caption is reset before every operation. A refresh also removes "isInit", so the
        // passed filters no longer apply.
        this.getView().getFormShowParameter().setCaption(RosterConst.ROSTER_TITLE.loadKDString());
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("refresh".equals(operateKey)) {
            this.getPageCache().remove("isInit");
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        IPageCache pageCache = this.getPageCache();
        // Export queries only rosterdate. With no selection it uses the filters cached by
        // setFilter; otherwise it uses the selected primary keys. If no row is found, the click is
        // cancelled with a tip.
        if (Objects.equals("tbexport", itemKey)) {
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            DynamicObject[] query;
            if (selectedRows.isEmpty()) {
                List<QFilter> filters = (List<QFilter>) WTCSerializationUtils.deSerializeFromBase64(pageCache.get(FILTER));
                query = HRBaseServiceHelper.create("wts_personroster").query("rosterdate", filters.toArray(new QFilter[0]));
            } else {
                query = HRBaseServiceHelper.create("wts_personroster").query("rosterdate", new QFilter[]{new QFilter("id", "in", selectedRows.getPrimaryKeyValues())});
            }
            if (query.length == 0) {
                this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_EMPTY_MESSAGE.loadKDString());
                evt.setCancel(true);
                return;
            }
            // export is limited to a configured number of distinct roster dates
            Set<Date> dateSet = new HashSet<>(query.length);
            for (DynamicObject dy : query) {
                dateSet.add(dy.getDate("rosterdate"));
            }
            // For example, three persons over 40 days give 40 distinct dates, so a maximum of 31
            // cancels the export.
            int exportMaxDate = RosterService.getInstance().getExportMaxDate();
            if (dateSet.size() > exportMaxDate) {
                this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_MESSAGE.loadKDString(exportMaxDate));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        IPageCache pageCache = this.getPageCache();
        // The provider gets this page's cache instance.
        args.setListDataProvider(new RosterProvider(pageCache));
    }

}
