/*
 * Drives a roster screen that shows attendance-file rows per person, or per administrative org,
 * over a cached date range whose month difference may not exceed one. It pushes search results to
 * a front-end custom control and handles the events that control raises. Nearly all state lives in
 * the page cache as string keys: the date range, the active tab, each tab's page number and size,
 * the selected org ("groupId"), filter strings, and unsaved cell edits stored as JSON. Every
 * search goes through searchRoster, which reads those keys, queries attendance files built by
 * getAttFileQueryParam and returns a map that setCustomData sends to the control under a tag such
 * as "initdata" or "updatedata". Cell edits arrive as "changeShift" events, are merged per date
 * into the cached maps and are written later by saveRoster. Page and date changes ask for
 * confirmation first while unsaved person edits exist.
 */
package kd.wtc.wts.formplugin.web.roster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterControlService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.RosterShowEnum;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterButtonPermEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.SheetOpTypeConst;
import kd.wtc.wts.common.model.AttFileFilterModel;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterFilterModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.roster.PageChangeDto;
import kd.wtc.wts.common.model.roster.RosterPermVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.viewmodel.ChangeShiftVO;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.formplugin.web.roster.manage.BatchRosterViewService;
import kd.wtc.wts.formplugin.web.roster.service.RosterSearchService;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 排班界面表单插件
 * </p>
 */
public class RosterPlugin extends HRDataBaseEdit implements RosterConstants, BeforeF7SelectListener,
        AfterF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(RosterPlugin.class);
    /**
     * Set to true at the end of afterCreateNewData. beforeBindData runs its own refresh only while
     * this is still false, so a newly created form is not searched a second time during binding.
     */
    private boolean isInit = false;

    /**
     * Hooks this plugin into the F7 events of the attendance-file picker and applies the view
     * service's file authorization to that field. When the form has no such control, nothing is
     * registered and the F7 handlers below are never called for it.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 考勤档案基础资料注册F7选择前后监听
        BasedataEdit targetAttFilesEdit = this.getControl("searchattfilebase");
        if (targetAttFilesEdit != null) {
            targetAttFilesEdit.addBeforeF7SelectListener(this);
            targetAttFilesEdit.addAfterF7SelectListener(this);
            RosterViewService.getInstance().setAttFileAuth(getView(), "searchattfilebase");
        }
    }

    /**
     * Before the picker opens, the cached date range is checked and handed on. The serialized
     * person QFilter cached under "cache_person_qfilter" then becomes the list filter, so the
     * picker uses the same person filter as the grid query. Other properties pass through
     * untouched.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("searchattfilebase".equals(name)) {
            this.dealAttFileF7Select(beforeF7SelectEvent);
            String attFileQFilterStr = this.getPageCache().get("cache_person_qfilter");
            if (HRStringUtils.isNotEmpty(attFileQFilterStr)) {
                QFilter attFileQFilter = QFilter.fromSerializedString(attFileQFilterStr);
                // The cast requires the picker to open as a list; any other show parameter type
                // throws ClassCastException.
                ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                ListFilterParameter listFilterParameter = new ListFilterParameter();
                listFilterParameter.setFilter(attFileQFilter);
                formShowParameter.setListFilterParameter(listFilterParameter);
            }

        }
    }

    /**
     * Stores the boid of each picked file as one comma-joined string and invokes "search".
     * afterDoOperation handles that operation by resetting paging and searching again, and
     * getAttFileQueryParam turns the string back into a "boid in" condition. Example: picks with
     * boid 101 and 205 are stored as "101,205" and read back as the set {101, 205}. An empty
     * selection stores an empty string, which the isNotEmpty checks skip.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("searchattfilebase");
        // Each row of the multi-select collection holds the picked file under "fbasedataid"; the
        // file's boid is kept, not its id.
        List<Long> attFileBaseList = collection.stream().map(attFileDy -> attFileDy.getDynamicObject("fbasedataid")
                .getLong("boid")).collect(Collectors.toList());
        this.getPageCache().put("selectedattfilebase", StringUtils.join(attFileBaseList, ","));
        this.getView().invokeOperation("search");

    }

    /**
     * 处理关联人员F7
     *
     * @param beforeF7SelectEvent F7选择前事件
     */
    private void dealAttFileF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Date startDate = WTCDateUtils.str2Date(this.getPageCache().get("datepickerstart"), "yyyy-MM-dd");
        Date endDate = WTCDateUtils.str2Date(this.getPageCache().get("datepickerend"), "yyyy-MM-dd");
        // Both cached bounds must parse as yyyy-MM-dd. If either gives null, the user is prompted
        // to pick a range and the picker is not opened.
        if (startDate != null && endDate != null) {
            RosterViewService.getInstance().dealAttFileF7Select((ListShowParameter) beforeF7SelectEvent
                            .getFormShowParameter(), startDate, endDate);
        } else {
            getView().showTipNotification(RosterKDString.TIP_SELECT_DATETIMERANGE.loadKDString());
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * Builds the first screen in order: the current calendar month as the range, default paging
     * for the person tab, the starting tab, and an optional person pre-filter. It then runs
     * searchRoster and sends the result as "initdata" with layout keys added. Every cache key has
     * to be written before searchRoster, because searchRoster reads them back.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        //加载默认值
        Date now = new Date();
        Date firstDayOfMonth = WTCDateUtils.getFirstDayOfMonth(HRDateTimeUtils.getYear(now),
                HRDateTimeUtils.getMonth(now));
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(HRDateTimeUtils.getYear(now),
                HRDateTimeUtils.getMonth(now));
        // Both bounds are cut to midnight before being formatted, so the cache holds plain
        // yyyy-MM-dd dates for the first and last day of the current month.
        Date startDate = WTCDateUtils.getZeroDate(firstDayOfMonth);
        Date endDate = WTCDateUtils.getZeroDate(lastDayOfMonth);
        this.getPageCache().put("datepickerstart", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        this.getPageCache().put("datepickerend", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
        // Only person-tab paging is seeded here; the org-tab page keys are written later by
        // pageChange or resetPageCacheForPagination.
        int currentPage = PaginationData.DEFAULT_CURRENT_PAGE;
        int pageSize = PaginationData.DEFAULT_PAGE_SIZE;
        this.getPageCache().put("personRosterCurrentPage", String.valueOf(currentPage));
        this.getPageCache().put("personRosterPageSize", String.valueOf(pageSize));
        //默认显示人员tab
        String currentTab = (String) this.getView().getFormShowParameter().getCustomParam("currentTab");
        // The default tab is also written back into the show parameter, because getCurrentTab
        // reads the parameter, not the cache.
        if (HRStringUtils.isEmpty(currentTab)) {
            currentTab = "tabperson";
            getView().getFormShowParameter().setCustomParam("currentTab", currentTab);
        }
        this.getPageCache().put("currentTab", currentTab);
        // 传入考勤人员时，默认按该人员筛选
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // An "attperson" id is wrapped into a one-element JSON list under
        // "default_filter_persons", replacing any list the opener passed. cacheFormShowParameter
        // keeps the changed parameter for later requests.
        Long attFileId = (Long) formShowParameter.getCustomParam("attperson");
        if (attFileId != null) {
            formShowParameter.setCustomParam("default_filter_persons", SerializationUtils.toJsonString(
                    Collections.singletonList(attFileId)));
            getView().cacheFormShowParameter();
        }

        String personIdsStr = (String) getView().getFormShowParameter().getCustomParam("default_filter_persons");
        if (HRStringUtils.isNotEmpty(personIdsStr)) {
            // The list is read with String elements, and each element is turned into text and
            // parsed to a Long; an element that is not a number throws NumberFormatException.
            List<Object> defaultSelectedPersonIds = SerializationUtils.fromJsonStringToList(personIdsStr, String.class);
            RosterViewService.getInstance().handlePersonFilter(getView(), defaultSelectedPersonIds.stream().map(Object
                    ::toString).map(Long::parseLong).collect(Collectors.toSet()));
        }
        // The search runs after the person filter is applied, so the first page already reflects
        // it.
        Map<String, Object> rosterData = searchRoster();
        RosterViewService.getInstance().handleShiftGrpInfo(rosterData, getView());
        rosterData.put("showType", RosterShowEnum.SHOW_ALL);
        rosterData.put("rosterview", currentTab);
        DatePickerModel datePickerModel = RosterControlService.getInstance().setDatePickerModel(startDate, endDate);
        rosterData.put("datePicker", datePickerModel);
        rosterData.put("showConfig", RosterViewService.getInstance().getDefaultShowConfigMap(true, true));
        RosterViewService.getInstance().setCustomData(this.getView(), "initdata", rosterData);
        this.isInit = true;
    }

    /**
     * Returns the map the control renders. It validates the cached range, then branches on the
     * cached tab. On the person tab it pages through attendance files. On the org tab it either
     * lists the authorized admin orgs (no "groupId") or pages the files of one org. Three of the
     * early exits add empty paging data through handlePersonEmptyData so the control can clear its
     * grid.
     */
    protected Map<String, Object> searchRoster() {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        resultMap.put("createdate", new Date());
        IPageCache pageCache = this.getView().getPageCache();
        //获取特殊操作权限
        RosterService.getInstance().getSpecPerm(resultMap);
        Tuple<Date, Date> dateTuple = getDateFromPageCache();
        if (dateTuple == null || dateTuple.item1 == null || dateTuple.item2 == null) {
            this.handlePersonEmptyData(resultMap);
            this.getView().showErrorNotification(ResManager.loadKDString("请先输入查询日期范围。",
                    "RosterPlugin_1", "wtc-wts-formplugin"));
            return resultMap;
        }
        Date startDate = dateTuple.item1;
        Date endDate = dateTuple.item2;
        // A month difference above one is rejected, so a difference of exactly one still passes;
        // the message states this as the two-month limit.
        long diff = HRDateTimeUtils.dateDiff("m", startDate, endDate);
        if (diff > 1) {
            this.handlePersonEmptyData(resultMap);
            this.getView().showErrorNotification(ResManager.loadKDString("所选择的日期范围不能大于2个月。",
                    "RosterPlugin_2", "wtc-wts-formplugin"));
            return resultMap;
        }
        // Column header labels are built only once the range has passed both checks.
        List<String> dateAndWeekStrList = RosterService.getInstance().getDateAndWeekStrList(startDate, endDate);
        resultMap.put("dateList", dateAndWeekStrList);
        String currentTab = pageCache.get("currentTab");
        // Tab names are compared ignoring case. Any other tab value skips both branches and
        // returns only the date list and permissions, plus "rosterview" and "type".
        if ("tabperson".equalsIgnoreCase(currentTab)) {
            // A fresh person search discards staged person edits. pageChange and dateChange ask
            // for confirmation before reaching here while such edits exist; a refresh does not.
            getPageCache().remove("catch_person_roster_save");
            Page<DynamicObject> page = this.getPageDys(pageCache);
            // Zero matching files ends the search with empty paging data and a message.
            if (page.getTotalRecord() == 0) {
                this.handlePersonEmptyData(resultMap);
                this.getView().showErrorNotification(ResManager.loadKDString("当前筛选条件下暂无考勤人员排班数据。",
                        "RosterPlugin_0", "wtc-wts-formplugin"));
                return resultMap;
            }
            // 查询、筛选，返回一个人员维度记录
            RosterSearchService.getInstance().searchPersonRoster(page, startDate, endDate, resultMap);
        } else if ("taborg".equalsIgnoreCase(currentTab)) {
            // With no "groupId", the org tab shows the overview of authorized admin orgs and
            // discards staged org edits. With a group id, it shows the files of that one org.
            String orgId = pageCache.get("groupId");
            AuthorizedOrgResult authorizedAdminOrgResult = ShiftGroupService.getInstance()
                    .getAuthorizedAdminOrgResult();
            if (HRStringUtils.isEmpty(orgId)) {
                getPageCache().remove("catch_adminorg_roster_save");
                String adminOrgQFilterStr = getPageCache().get("cache_adminorg_qfilter");
                QFilter adminOrgQFilter = null;
                if (HRStringUtils.isNotEmpty(adminOrgQFilterStr)) {
                    adminOrgQFilter = QFilter.fromSerializedString(adminOrgQFilterStr);
                }
                // A cached org sort order is handed to the search service through the result map.
                String orgOrderBy = getPageCache().get("orgOrderBy");
                if (HRStringUtils.isNotEmpty(orgOrderBy)) {
                    resultMap.put("orgOrderBy", orgOrderBy);
                }
                RosterSearchService.getInstance().searchAdminOrgRoster(authorizedAdminOrgResult, startDate, endDate,
                        adminOrgQFilter, resultMap);
            } else {
                resultMap.put("groupId", orgId);
                // groupId must hold a numeric string; Long.valueOf throws NumberFormatException on
                // other text.
                Long orgIdVal = Long.valueOf(orgId);
                // 无该行政组织权限时提示无数据
                if (!authorizedAdminOrgResult.isHasAllOrgPerm() &&
                        !authorizedAdminOrgResult.getHasPermOrgs().contains(orgIdVal)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("当前筛选条件下暂无考勤人员排班数据。",
                            "RosterPlugin_0", "wtc-wts-formplugin"));
                    return resultMap;
                }
                // Both org-page keys must be present, since parseInt of a missing value throws
                // NumberFormatException. The page number is one-based in the cache and zero-based
                // in the query: cached 2 is queried as 1, and the page is relabelled 2 afterwards.
                int currentPage = Integer.parseInt(pageCache.get("orgPersonRosterCurrentPage"));
                int pageSize = Integer.parseInt(pageCache.get("orgPersonRosterPageSize"));
                Page<DynamicObject> page = this.getPermAttFileArr(orgIdVal, currentPage - 1, pageSize);
                page.setCurrentPage(currentPage);
                // An org without files returns "existRoster" as false instead of empty paging
                // data.
                if (CollectionUtils.isEmpty(page.getListRecords())) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该行政组织下无考勤人员。",
                            "RosterPlugin_4", "wtc-wts-formplugin"));
                    resultMap.put("existRoster", Boolean.FALSE);
                    return resultMap;
                }
                RosterSearchService.getInstance().searchPersonRoster(page, startDate, endDate, resultMap);
            }
        }
        // Only searches that ran to the end get "rosterview" and "type" set.
        resultMap.put("rosterview", currentTab);
        resultMap.put("type", 1);
        return resultMap;
    }

    /**
     * Pages person-tab files with no org restriction. The cached page is converted from one-based
     * to zero-based: cached page 3 with size 50 queries index 2 with size 50, then the page is
     * relabelled 3 for the control. Both cache keys must be present.
     */
    private Page<DynamicObject> getPageDys(IPageCache pageCache) {
        int currentPage = Integer.parseInt(pageCache.get("personRosterCurrentPage"));
        int pageSize = Integer.parseInt(pageCache.get("personRosterPageSize"));
        LOGGER.info("RosterPlugin.getPermAttFileArr start");
        Page<DynamicObject> page = this.getPermAttFileArr(null, currentPage - 1, pageSize);
        page.setCurrentPage(currentPage);
        return page;
    }

    /**
     * Fills the keys the control needs for an empty grid: page 1, the first of the default
     * page-size options, zero records and an empty summary. The same page and size are written
     * back to the person-tab cache keys, so the next person search starts on page 1.
     */
    private void handlePersonEmptyData(Map<String, Object> resultMap) {
        PaginationData paginationData = new PaginationData(1, PaginationData.DEFAULT_PART_PAGE_LIST.get(0), 0,
                PaginationData.DEFAULT_PART_PAGE_LIST);
        resultMap.put("paginationData", paginationData);
        resultMap.put("rosterShiftModelList", new ArrayList<>());
        RosterSumModel emptySumModel = new RosterSumModel();
        emptySumModel.setRosterSummaryList(new ArrayList<>(0));
        resultMap.put("rosterSum", emptySumModel);
        this.getPageCache().put("personRosterCurrentPage", String.valueOf(paginationData.getCurPage()));
        this.getPageCache().put("personRosterPageSize", String.valueOf(paginationData.getCurPartPage()));
    }

    /**
     * Returns null when either cached bound parses to null. A malformed string is logged and
     * rethrown as a KDException with code 500, not treated as a missing date.
     */
    private Tuple<Date, Date> getDateFromPageCache() {
        Date startDate, endDate;
        try {
            startDate = HRDateTimeUtils.parseDate(getPageCache().get("datepickerstart"), "yyyy-MM-dd");
            endDate = HRDateTimeUtils.parseDate(getPageCache().get("datepickerend"), "yyyy-MM-dd");
            if (endDate == null || startDate == null) {
                return null;
            }
        } catch (ParseException parseException) {
            LOGGER.error(parseException);
            throw new KDException(parseException, ErrorCode.of("500",
                    "RosterPlugin",
                    "wtc-wts-formplugin", "Date ParseException"));
        }
        return new Tuple<>(startDate, endDate);
    }

    /**
     * 获取当前选中的tab
     *
     * @return currentTab
     */
    private String getCurrentTab() {
        // Reads the form show parameter, not the "currentTab" cache key, and falls back to
        // "tabperson". Several methods copy this value into the cache before searching.
        String currentTab = (String) this.getView().getFormShowParameter().getCustomParam("currentTab");
        return HRStringUtils.isNotEmpty(currentTab) ? currentTab : "tabperson";
    }

    /**
     * 自定义事件 监听
     *
     * @param args 事件参数
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        // Event names not listed fall through to default and are ignored. "save" ignores its
        // arguments; every other case hands the raw argument string to its handler.
        String key = args.getEventName();
        String eventArgs = args.getEventArgs();
        switch (key) {
            case "save":
                saveRoster();
                break;
            // 时间选择器日期修改
            case "dateChange":
                dateChange(eventArgs);
                break;
            case "pageChange":
                pageChange(eventArgs);
                break;
            case "changeShift":
                changeShift(eventArgs);
                break;
            case "getGridDataByFilter": // 数据筛选
                getGridDataByFilter(eventArgs);
                break;
            // 查看班次明细
            case "viewShiftDetail":
                RosterViewService.getInstance().viewShiftDetail(eventArgs, this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Keeps at most one column filter per field in the cache as a JSON array, keyed by the first
     * entry of the field-name list, then searches again. A new filter with values adds or replaces
     * the stored one; a new filter without values removes it. Example: stored filters on fields a
     * and b, plus an empty filter on a, leave only b. The rebuilt list comes from HashMap values,
     * so its order is not kept.
     */
    private void getGridDataByFilter(String eventArgs) {
        AttFileFilterModel attFileFilterModel = JSON.parseObject(eventArgs, AttFileFilterModel.class);
        String filterListStr = this.getPageCache().get("getGridDataByFilter");
        List<AttFileFilterModel> attFileFilterModels = StringUtils.isNotBlank(filterListStr)
                ? JSON.parseArray(filterListStr, AttFileFilterModel.class)
                : new ArrayList<>(1);
        Map<String, AttFileFilterModel> map = new HashMap<>(16);
        // If the stored list holds two filters for the same field, the later one wins.
        attFileFilterModels.forEach(model -> map.put(model.getFieldName().get(0), model));
        String newFilterName = attFileFilterModel.getFieldName().get(0);
        AttFileFilterModel newFilterModel = map.get(newFilterName);
        if (newFilterModel == null) {
            if (!CollectionUtils.isEmpty(attFileFilterModel.getValue())) {
                map.put(newFilterName, attFileFilterModel);
            }
        } else {
            if (!CollectionUtils.isEmpty(attFileFilterModel.getValue())) {
                map.put(newFilterName, attFileFilterModel);
            } else {
                map.remove(newFilterName);
            }
        }
        attFileFilterModels = new ArrayList<>(map.values());
        filterListStr = JSON.toJSONString(attFileFilterModels);
        this.getPageCache().put("getGridDataByFilter", filterListStr);
        Map<String, Object> resultMap = this.searchRoster();
        RosterViewService.getInstance().setCustomData(getView(), "updatedata", resultMap);
    }

    /**
     * Turns the cached column filters into a QFilter on the attendance file entity. It returns
     * null when nothing is cached or the list is empty.
     */
    private QFilter convertGridDataQFilter() {
        String filterListStr = this.getPageCache().get("getGridDataByFilter");
        if (filterListStr == null) {
            return null;
        }
        LOGGER.info("convertGridDataQFilter.str:{}", filterListStr);
        // Each map must carry a non-empty "FieldName" list, or get(0) fails. The rewritten name is
        // set back into that same list, so setSchemeSetting below receives the dotted names.
        List<Map<String, List<Object>>> maps = (List) SerializationUtils.fromJsonString(filterListStr, List.class);
        if (CollectionUtils.isEmpty(maps)) {
            return null;
        }
        MainEntityType personRosterEntity = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
        FilterObject filterObject = new FilterObject(personRosterEntity);
        for (Map<String, List<Object>> map : maps) {
            List<Object> fieldNameList = map.get("FieldName");
            String fieldName = fieldNameList.get(0).toString();
            // 需要将下划线 转换成 点号
            fieldNameList.set(0, fieldName.replace('_', '.'));
            // replace swaps every underscore, so a_b_c becomes a.b.c. Each field is registered on
            // the FilterObject before the builder reads the scheme.
            FilterField filterField = FilterField.create(personRosterEntity, fieldNameList.get(0).toString());
            filterObject.addField(filterField);
        }
        FilterBuilder filterBuilder = new FilterBuilder(personRosterEntity, filterObject);
        filterBuilder.setSchemeSetting(maps, true);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }

    /**
     * 保存
     */
    private void saveRoster() {

        // The comma-joined op types staged by tempOperate are checked first. A non-empty result is
        // an error message and stops the save.
        String result = RosterService.getInstance().hasOpPerms(this.getPageCache().get("opTypeStr"));
        if (HRStringUtils.isNotEmpty(result)) {
            this.getView().showErrorNotification(result);
            return;
        }

        // The loading mask is hidden in finally, so it clears even when saving throws. Only a
        // successful save invokes "refresh", which afterDoOperation handles by searching again.
        this.getView().showLoading(new LocaleString(RosterKDString.TIP_WAITTING.loadKDString()));
        boolean isSuccess;
        try {
            isSuccess = RosterViewService.getInstance().saveRosterData(this);
            if (isSuccess) {
                this.getView().invokeOperation("refresh");
            }
        } finally {
            this.getView().hideLoading();
        }

    }

    /**
     * 换班
     */
    private void changeShift(String eventArgs) {
        // All selected cells arrive in one JSON array. An empty or missing array does nothing.
        List<ChangeShiftVO> changeShiftArr = JSON.parseArray(eventArgs, ChangeShiftVO.class);
        if (CollectionUtils.isEmpty(changeShiftArr)) {
            return;
        }
        // Single-cell changes are logged in full; larger selections are not logged.
        if (LOGGER.isInfoEnabled() && changeShiftArr.size() == 1) {
            LOGGER.info("RosterPlugin.changeShift changeShiftArr:{}", eventArgs);
        }

        // The first cell's op type and tab type decide how the whole batch is handled and which
        // permission is checked. A denied op shows its message and stops here.
        ChangeShiftVO vo = changeShiftArr.get(0);
        String opType = vo.getOpType();
        RosterPermVo rosterPermVo = RosterService.getInstance().hasSpecPerm(opType);
        if (!rosterPermVo.isHasPerm()) {
            this.getView().showErrorNotification(rosterPermVo.getMsg());
            return;
        }

        // Changing the date type takes a second step. The raw cells are cached as a big object
        // under the button name, the date-type list opens, and the control is told to cancel its
        // local change. closedCallBack applies the change once a type is picked.
        if (SheetOpTypeConst.CHANGE_DATETYPE.equals(opType)) {
            // 缓存选中的单元格，日期类型选择回调时使用
            getPageCache().putBigObject(RosterButtonPermEnum.CHANGEDATETYPE.getButtonName(), eventArgs);
            this.openDateTypeF7();
            RosterViewService.getInstance().setCustomData(getView(), "cancelUpdate", Maps.newHashMap());
        } else if (StringUtils.equalsAny(opType, SheetOpTypeConst.LOCK, SheetOpTypeConst.UNLOCK)) {
            boolean isSuccess = BatchRosterViewService.getInstance().batchOperate(opType, vo.getType(), changeShiftArr,
                    getView());
            if (isSuccess) {
                refresh();
            } else {
                // 取消当前操作
                RosterViewService.getInstance().setCustomData(getView(), "cancelUpdate", Maps.newHashMap());
            }
        } else {
            // Every other op type is only staged in the page cache until saveRoster writes it.
            tempOperate(changeShiftArr, vo, opType);
        }
    }

    /**
     * Lists date types with status "C" and enable "1", excluding those with the holiday date
     * property and the single REST_SPECIAL type. The close callback id is the same button name
     * that changeShift used as its cache key.
     */
    private void openDateTypeF7() {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("wtbd_datetype", false);
        showParameter.setCloseCallBack(new CloseCallBack(this, RosterButtonPermEnum.CHANGEDATETYPE.getButtonName()));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter statusEqual = new QFilter("status", "=", "C");
        statusEqual.and(new QFilter("enable", "=", "1"));
        statusEqual.and(new QFilter("dateproperty", "!=", DateAttribute.HOLIDAY.getId()));// 非节假日类型
        statusEqual.and(new QFilter("id", "!=", DateTypeEnum.REST_SPECIAL.getId()));
        listFilterParameter.setFilter(statusEqual);
        showParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(showParameter);
    }

    /**
     * Stages a batch of edits. The op type is appended to "opTypeStr" ("A" then "B" gives "A,B"),
     * and "opPower" tells the control the op is allowed. Each cell is then merged into the cached
     * person map, keyed by file id, or the admin-org map, keyed by org id; both maps are stored as
     * JSON.
     */
    private void tempOperate(List<ChangeShiftVO> changeShiftArr, ChangeShiftVO vo, String opType) {
        String opTypeStr = this.getPageCache().get("opTypeStr");
        opTypeStr = HRStringUtils.isEmpty(opTypeStr) ? opType : opTypeStr + "," + opType;
        this.getPageCache().put("opTypeStr", opTypeStr);
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("power", Boolean.TRUE);
        resultMap.put("opType", opType);
        resultMap.put("timestamp", System.currentTimeMillis());


        IPageCache pageCache = this.getPageCache();
        String cachedPersonData = pageCache.get("catch_person_roster_save");
        Map<Long, RosterShiftModel> fileBoRosterMap;
        if (HRStringUtils.isEmpty(cachedPersonData)) {
            fileBoRosterMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            // The TypeReference keeps the Long keys and model types when fastjson reads the cached
            // JSON back.
            fileBoRosterMap = JSON.parseObject(cachedPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {
            });
        }
        // 人员维度的 1/3/4 类操作需预处理换班数据，并回传各单元格的日期类型
        if (StringUtils.equalsAny(opType, SheetOpTypeConst.INSERT, SheetOpTypeConst.PARSE, SheetOpTypeConst.DELETE) && "tabperson".equals(vo.getType())) {
            BatchRosterViewService.getInstance().handleAdjChangeShiftArr(changeShiftArr, fileBoRosterMap);
            resultMap.put("opDateType", changeShiftArr.stream()
                    .map(csvo -> csvo.getRosterInfoModel().getDateType())
                    .collect(Collectors.toList()));
        }
        // This reply goes out before the cells are merged into the caches below.
        RosterViewService.getInstance().setCustomData(getView(), "opPower", resultMap);

        String cachedAdminOrgData = pageCache.get("catch_adminorg_roster_save");
        Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap;
        if (HRStringUtils.isEmpty(cachedAdminOrgData)) {
            adminOrgRosterModelMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            adminOrgRosterModelMap = JSON.parseObject(cachedAdminOrgData, new TypeReference<Map<Long,
                    RosterAdminOrgModel>>() {
            });
        }
        for (ChangeShiftVO changeShiftVo : changeShiftArr) {
            RosterInfoModel rosterInfoModel = changeShiftVo.rosterInfoModel;
            // Cells without roster info are skipped, and cells whose type is neither tab are not
            // cached.
            if (rosterInfoModel == null) {
                continue;
            }
            // Cells are keyed by their yyyy-MM-dd date, so two edits to the same day and roster
            // type collapse into the later one.
            String dateKey = WTCDateUtils.date2Str(rosterInfoModel.getRosterDate(), "yyyy-MM-dd");
            if ("tabperson".equals(changeShiftVo.type)) {
                cachePersonRosterData(fileBoRosterMap, changeShiftVo, rosterInfoModel, dateKey);
            } else if ("taborg".equals(changeShiftVo.type)) {
                cacheAdminOrgRosterData(adminOrgRosterModelMap, changeShiftVo, rosterInfoModel, dateKey);
            }
        }
        // An empty map is not written, so an existing cache entry is never replaced here by an
        // empty one.
        if (!CollectionUtils.isEmpty(fileBoRosterMap)) {
            pageCache.put("catch_person_roster_save", JSON.toJSONString(fileBoRosterMap));
        }
        if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
            pageCache.put("catch_adminorg_roster_save", JSON.toJSONString(adminOrgRosterModelMap));
        }
        // Restore is enabled while either staged cache holds data, including data left from
        // earlier batches.
        if (HRStringUtils.isNotEmpty(pageCache.get("catch_person_roster_save")) || HRStringUtils.isNotEmpty
                (pageCache.get("catch_adminorg_roster_save"))) {
            this.getView().setEnable(Boolean.TRUE, "restore");
        }
    }

    /**
     * attFileId must be a numeric string. A person seen for the first time gets a new shift model
     * holding the file id and attendance person id before the cell is stored in it.
     */
    private void cachePersonRosterData(Map<Long, RosterShiftModel> fileBoRosterMap, ChangeShiftVO changeShiftVo,
                                       RosterInfoModel rosterInfoModel, String dateKey) {
        String attFileId = changeShiftVo.attFileId;
        String attPersonId = changeShiftVo.attPersonId;
        long attFileLongId = Long.parseLong(attFileId);
        RosterShiftModel rosterShiftModel = fileBoRosterMap.get(attFileLongId);
        if (rosterShiftModel != null) {
            // 缓存中已有该人员的排班记录
            this.setRosterInfoModel(rosterInfoModel, rosterShiftModel, dateKey);
        } else {
            // 缓存中无该人员的记录
            RosterPersonModel rosterPersonModel = new RosterPersonModel();
            rosterPersonModel.setId(attFileId);
            rosterPersonModel.setAttPersonId(attPersonId);
            rosterShiftModel = new RosterShiftModel(rosterPersonModel);
            this.setRosterInfoModel(rosterInfoModel, rosterShiftModel, dateKey);
            fileBoRosterMap.put(attFileLongId, rosterShiftModel);
        }
    }

    /**
     * Keeps one entry per date in an org's list. A cell for a date already present replaces that
     * entry, and the list is rebuilt from a map, losing its order; a cell for a new date is
     * appended. Two existing entries with the same date make toMap throw IllegalStateException.
     */
    private void cacheAdminOrgRosterData(Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap,
                                         ChangeShiftVO changeShiftVo,
                                         RosterInfoModel rosterInfoModel, String dateKey) {
        String adminOrgId = changeShiftVo.adminOrgId;
        long adminOrgLongId = Long.parseLong(adminOrgId);
        RosterAdminOrgModel rosterAdminOrgModel = adminOrgRosterModelMap.get(adminOrgLongId);
        if (rosterAdminOrgModel != null) {
            // 缓存中已有该行政组织的排班记录
            List<RosterInfoModel> adminOrgRosterList = rosterAdminOrgModel.getAdminOrgRosterList();
            Map<String, RosterInfoModel> adminOrgRosterInfoMap = adminOrgRosterList.stream().collect(Collectors
                    .toMap(dy -> WTCDateUtils.date2Str(dy.getRosterDate(), "yyyy-MM-dd"), Function
                            .identity()));
            if (adminOrgRosterInfoMap.containsKey(dateKey)) {
                adminOrgRosterInfoMap.put(dateKey, rosterInfoModel);
                rosterAdminOrgModel.setAdminOrgRosterList(new ArrayList<>(adminOrgRosterInfoMap.values()));
            } else {
                adminOrgRosterList.add(rosterInfoModel);
            }
        } else {
            // 缓存中无该行政组织的记录
            rosterAdminOrgModel = new RosterAdminOrgModel(adminOrgId, Lists.newArrayListWithExpectedSize(16));
            rosterAdminOrgModel.getAdminOrgRosterList().add(rosterInfoModel);
            adminOrgRosterModelMap.put(adminOrgLongId, rosterAdminOrgModel);
        }
    }

    /**
     * Routes a cell to the real or plan list by its roster type. A cell of any other type is
     * dropped without notice.
     */
    private void setRosterInfoModel(RosterInfoModel rosterInfoModel, RosterShiftModel rosterShiftModel,
                                    String dateKey) {
        String rosterType = rosterInfoModel.getRosterType();
        if (RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            this.handlePersonOneRosterInfo(rosterInfoModel, rosterShiftModel, dateKey, RosterTypeEnum.ACTUAL);
        } else if (RosterTypeEnum.PLAN.getValue().equals(rosterType)) {
            this.handlePersonOneRosterInfo(rosterInfoModel, rosterShiftModel, dateKey, RosterTypeEnum.PLAN);
        }
    }

    /**
     * Same per-date upsert as for org data, applied to the plan or real list. Example: a list with
     * entries for the 3rd and 5th still has two entries after a new cell for the 5th, with the 5th
     * replaced; a cell for the 7th makes three.
     */
    private void handlePersonOneRosterInfo(RosterInfoModel rosterInfoModel, RosterShiftModel rosterShiftModel, String
            dateKey, RosterTypeEnum rosterTypeEnum) {
        List<RosterInfoModel> rosterInfoModels;
        if (RosterTypeEnum.PLAN == rosterTypeEnum) {
            rosterInfoModels = rosterShiftModel.getPlanRosterList();
        } else {
            rosterInfoModels = rosterShiftModel.getRealRosterList();
        }
        Map<String, RosterInfoModel> realRosterMap = rosterInfoModels.stream().collect(Collectors.toMap(dy ->
                        WTCDateUtils.date2Str(dy.getRosterDate(), "yyyy-MM-dd"), Function.identity()));
        if (realRosterMap.containsKey(dateKey)) {
            realRosterMap.put(dateKey, rosterInfoModel);
            if (RosterTypeEnum.PLAN == rosterTypeEnum) {
                rosterShiftModel.setPlanRosterList(new ArrayList<>(realRosterMap.values()));
            } else {
                rosterShiftModel.setRealRosterList(new ArrayList<>(realRosterMap.values()));
            }
        } else {
            rosterInfoModels.add(rosterInfoModel);
        }
    }

    /**
     * 翻页
     * @param eventArgs 翻页参数
     */
    private void pageChange(String eventArgs) {
        // On the person tab, staged person edits first trigger a Yes/No confirmation. Without
        // edits, or on the org tab, the new page and size replace the active tab's keys and the
        // other tab's keys are cleared before searching.
        PageChangeDto pageChangeDto = JSON.parseObject(eventArgs, PageChangeDto.class);
        LOGGER.info("RosterPlugin.pageChange: pageChangeDto:{}", JSON.toJSONString(pageChangeDto));
        IPageCache pageCache = this.getPageCache();
        String currentTab = this.getCurrentTab();
        if ("tabperson".equalsIgnoreCase(currentTab)) {
            String cachedPersonData = pageCache.get("catch_person_roster_save");
            // parseObject on a missing cache entry gives null, which the check below treats as
            // having no edits.
            Map<Long, RosterShiftModel> fileBoRosterMap = JSON.parseObject(cachedPersonData, new TypeReference<Map<Long
                    , RosterShiftModel>>() {
            });
            if (fileBoRosterMap != null && !fileBoRosterMap.isEmpty()) {
                String msg = ResManager.loadKDString("未保存的排班数据将被清空，请确认是否继续?", "RosterPlugin_11",
                        "wtc-wts-formplugin");
                MessageBoxOptions yesNo = MessageBoxOptions.YesNo;
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("pageChange", this);
                // The original arguments travel as the custom value, so confirmCallBack can replay
                // this call once the edits are cleared.
                this.getView().showConfirm(msg, null, yesNo, ConfirmTypes.Default, confirmCallBackListener, null, eventArgs);
                return;
            }
            // A person-tab page change also drops "groupId" and the org page keys, so the search
            // cannot mix tabs.
            pageCache.put("personRosterCurrentPage", String.valueOf(pageChangeDto.getCurPage()));
            pageCache.put("personRosterPageSize", String.valueOf(pageChangeDto.getCurPartPage()));
            pageCache.remove("orgPersonRosterCurrentPage");
            pageCache.remove("orgPersonRosterPageSize");
            pageCache.remove("groupId");
        } else {
            pageCache.remove("personRosterPageSize");
            pageCache.remove("personRosterCurrentPage");
            pageCache.remove("groupId");
            pageCache.put("orgPersonRosterCurrentPage", String.valueOf(pageChangeDto.getCurPage()));
            // A page size of 0 from the control falls back to the default size.
            pageCache.put("orgPersonRosterPageSize", String.valueOf(pageChangeDto.getCurPartPage() != 0 ?
                    pageChangeDto.getCurPartPage() : PaginationData.DEFAULT_PAGE_SIZE));
            // When the DTO has no group id, "groupId" stays removed and searchRoster shows the org
            // overview instead of one org's files.
            if (pageChangeDto.getGroupId() != null) {
                pageCache.put("groupId", String.valueOf(pageChangeDto.getGroupId()));
            }
        }
        // Copies the tab from the show parameter into the cache before searching.
        pageCache.put("currentTab", this.getCurrentTab());
        Map<String, Object> resultMap = this.searchRoster();
        // The org tab gets its own tag, so the control can load person rows under an org instead
        // of replacing the whole grid.
        RosterViewService.getInstance().setCustomData(getView(), "tabperson".equalsIgnoreCase(currentTab) ?
                "updatedata" : "onloadOrgPersonRoster", resultMap);
    }

    /**
     * 消息框回调
     *
     * @param messageBoxClosedEvent 消息框关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Yes clears staged person edits and replays the original page or date change from the
        // custom value; No tells the control to undo its local change. Staged org edits are not
        // touched here.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("pageChange".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                IPageCache pageCache = this.getPageCache();
                pageCache.remove("catch_person_roster_save");
                String customVaule = messageBoxClosedEvent.getCustomVaule();
                this.pageChange(customVaule);
            } else {
                // 取消当前操作
                RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
            }
        } else if ("dateChange".equalsIgnoreCase(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                IPageCache pageCache = this.getPageCache();
                pageCache.remove("catch_person_roster_save");
                String customVaule = messageBoxClosedEvent.getCustomVaule();
                this.dateChange(customVaule);
            } else {
                // 取消当前操作
                RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
            }
        }
    }

    /**
     * 日期修改
     */
    private void dateChange(String eventArgs) {
        // eventArgs is a JSON array holding the new start and end dates. As in pageChange, staged
        // person edits first require confirmation.
        IPageCache pageCache = this.getPageCache();
        String cachedPersonData = pageCache.get("catch_person_roster_save");
        Map<Long, RosterShiftModel> fileBoRosterMap = JSON.parseObject(cachedPersonData, new TypeReference<Map<Long,
                RosterShiftModel>>() {
        });
        if (fileBoRosterMap != null && !fileBoRosterMap.isEmpty()) {
            String msg = ResManager.loadKDString("未保存的排班数据将被清空，请确认是否继续?", "RosterPlugin_11",
                    "wtc-wts-formplugin");
            MessageBoxOptions yesNo = MessageBoxOptions.YesNo;
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("dateChange", this);
            this.getView().showConfirm(msg, null, yesNo, ConfirmTypes.Default, confirmCallBackListener,
                    null, eventArgs);
            return;
        }
        JSONArray jsonArray = JSON.parseArray(eventArgs);
        Date startDate = jsonArray.getDate(0);
        Date endDate = jsonArray.getDate(1);
        // The new bounds are cached before the limit check below, so a range that is too wide
        // still replaces the cached one and later searches report it.
        pageCache.put("datepickerstart", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        pageCache.put("datepickerend", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
        if (endDate == null || startDate == null) {
            return;
        }
        // Same one-month-difference limit as searchRoster.
        long diff = HRDateTimeUtils.dateDiff("m", startDate, endDate);
        if (diff > 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选择的日期范围不能大于2个月。",
                    "RosterPlugin_2", "wtc-wts-formplugin"));
            return;
        }
        // On the org tab, a date change returns to the org overview by dropping the selected org.
        if ("taborg".equalsIgnoreCase(pageCache.get("currentTab"))) {
            pageCache.remove("groupId");
        }
        Map<String, Object> resultMap = this.searchRoster();
        // The date picker model is rebuilt from the new bounds and sent with the search result.
        DatePickerModel datePickerModel = RosterControlService.getInstance().setDatePickerModel(startDate, endDate);
        resultMap.put("datePicker", datePickerModel);
        RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", resultMap);
    }

    /**
     * 数据绑定前
     *
     * @param eventObject 事件源
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        // Restore starts disabled until tempOperate stages an edit, and the buttons for the
        // current tab are shown or hidden. A form on which afterCreateNewData did not run loads
        // its data here.
        super.beforeBindData(eventObject);
        this.getView().setEnable(Boolean.FALSE, "restore");
        this.tabSelect(this.getCurrentTab());
        if (!this.isInit) {
            this.refresh();
        }
    }

    /**
     * Only the roster-table export is checked before it runs; other operations pass through.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        if ("exportrostertable".equals(source.getOperateKey())) {
            handleExportTable(args);
        }
    }

    /**
     * Cancels the export when the cached range holds more days than the configured maximum. It
     * then queries every matching file id and caches the list under "exportrostertable"; when no
     * file matches, the export is cancelled with a message. A missing range skips the length
     * check.
     */
    private void handleExportTable(BeforeDoOperationEventArgs args) {
        Tuple<Date, Date> dateRanges = getDateFromPageCache();
        if (dateRanges != null && dateRanges.item1 != null && dateRanges.item2 != null) {
            // Both ends are counted: if daysBetween gives 30 for the 1st to the 31st, days is 31.
            int days = (int) WTCDateUtils.daysBetween(dateRanges.item1, dateRanges.item2) + 1;
            int exportMaxDate = RosterService.getInstance().getExportMaxDate();
            if (days > exportMaxDate) {
                this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_MESSAGE.loadKDString(
                        new Object[]{exportMaxDate}));
                args.setCancel(true);
                return;
            }
        }

        // Org id 0 means no org restriction. Only "id" is loaded, because the file ids are all
        // that is cached.
        AttFileQueryParam attFileQueryParam = getAttFileQueryParam(0L);
        // 最小化属性来查询
        attFileQueryParam.setProperties("id");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isNotEmpty(attFiles)) {
            List<Long> attFileIds = attFiles.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            this.getPageCache().put("exportrostertable", SerializationUtils.toJsonString(attFileIds));
        } else {
            this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_EMPTY_MESSAGE.loadKDString());
            args.setCancel(true);
        }
    }

    /**
     * 操作后
     *
     * @param args 事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Nothing happens after a failed operation or one without a result.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        // Only the two org lock captions are set; the other forms get null, so
        // showFormShowParameter sets no caption.
        String caption = "";
        switch (operateKey) {
            case "copypersonroster":
                this.showFormShowParameter("person", "copypersonroster", "wts_copyroster", null);
                return;
            case "copyorgroster":
                this.showFormShowParameter("org", "copyorgroster", "wts_copyorgroster", null);
                return;
            case "syncplanroster":
                this.showFormShowParameter("person", "syncplanroster", "wts_syncplanroster", null);
                return;
            case "lockpersonroster":
                this.showFormShowParameter("person", "lockpersonroster", "wts_lockpersonroster", null);
                return;
            case "lockorgroster":
                caption = ResManager.loadKDString("锁定行政组织排班", "RosterPlugin_6", "wtc-wts-formplugin");
                this.showFormShowParameter("org", "lockorgroster", "wts_lockorgroster", caption);
                return;
            case "unlockpersonroster":
                this.showFormShowParameter("person", "unlockpersonroster", "wts_unlockpersonroster", null);
                return;
            case "unlockorgroster":
                caption = ResManager.loadKDString("解锁行政组织排班", "RosterPlugin_7", "wtc-wts-formplugin");
                this.showFormShowParameter("org", "unlockorgroster", "wts_unlockorgroster", caption);
                return;
            case "completepersonroster":
                this.showFormShowParameter("person", "completepersonroster", "wts_completepersonroster", null);
                return;
            case "completeorgroster":
                this.showFormShowParameter("org", "completeorgroster", "wts_completeorgroster", null);
                return;
            case "saveroster":
                RosterViewService.getInstance().setCustomData(getView(), "save", "save");
                return;
            case "search":
                getPageCache().remove("groupId");
                // 继续执行 restore 的逻辑
            case "restore":
                // Paging returns to the default first page for the current tab, so a search never
                // keeps an old page number.
                this.resetPageCacheForPagination(this.getCurrentTab());
                Map<String, Object> resultMap = this.searchRoster();
                RosterViewService.getInstance().setCustomData(getView(), "updatedata", resultMap);
                getView().setEnable(Boolean.FALSE, "restore");
                return;
            case "cyclepersonroster":
                this.showFormShowParameter("person", "cyclepersonroster", "wts_cycleroster", null);
                return;
            case "viewlog":
                this.viewLog();
                return;
            case "refresh":
                getView().setEnable(Boolean.FALSE, "restore");
                getPageCache().remove("groupId");
                // Clearing "cached_shift_model_list" and calling handleShiftGrpInfo again makes
                // this refresh reload shift group data as well, which restore and the private
                // refresh do not.
                getPageCache().remove("cached_shift_model_list");
                Map<String, Object> refreshedData = this.searchRoster();
                RosterViewService.getInstance().handleShiftGrpInfo(refreshedData, getView());
                RosterViewService.getInstance().setCustomData(getView(), "updatedata", refreshedData);
                return;
            case "importroster":
                // 导入事件
                openImportExportView(true);
                break;
            case "exportroster":
                // 导出事件
                openImportExportView(false);
                break;
            case "datetypeadjust":
                this.showFormShowParameter("person", "datetypeadjust", "wts_rosterdatetypeadj", null);
                return;
            default:
                break;
        }
    }

    /**
     * Opens the person roster list in a new main tab, passing the current filters as JSON and the
     * import or export flag. "isInit" is both passed as a custom parameter and written into the
     * new page's cache, keyed by its page id, before the page is shown.
     */
    private void openImportExportView(boolean isImport) {
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("isImport", isImport);
        customParams.put("filters", JSON.toJSONString(this.getRosterQFilter()));
        customParams.put("isInit", "isInit");
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(this.getView().getFormShowParameter().getStatus());
        parameter.setBillFormId("wts_personroster");
        parameter.setCustomParams(customParams);
        if (isImport) {
            parameter.setCaption(RosterConst.ROSTER_IMPORT_TITLE.loadKDString());
        } else {
            parameter.setCaption(RosterConst.ROSTER_EXPORT_TITLE.loadKDString());
        }
        // This cache is bound to the new page's id, not to this page.
        PageCache pageCache = new PageCache(parameter.getPageId());
        pageCache.put("isInit", "isInit");
        this.getView().showForm(parameter);
    }

    /**
     * 获取页面上的查询过滤条件
     *
     * @return 条件列表
     */
    private RosterFilterModel getRosterQFilter() {
        // Gathers the same filters the grid query uses into one model for the import/export page.
        // It holds the serialized column filters, the person QFilter, the picked files as a boid
        // set, the date range when both bounds exist, and the plan-roster checkbox.
        RosterFilterModel filterModel = new RosterFilterModel();
        String attFileQFilterStr = this.getPageCache().get("cache_person_qfilter");

        String orgIdStr = this.getPageCache().get("groupId");
        // A missing groupId counts as org 0, meaning no org is selected.
        long orgId = orgIdStr == null ? 0 : Long.parseLong(orgIdStr);

        boolean orgIdIsNull = orgId == 0;
        QFilter gridDataQFilter = convertGridDataQFilter();
        if (gridDataQFilter != null) {
            filterModel.setGridDataByFilter(gridDataQFilter.toSerializedString());
        }
        // The person filter is passed on only when no org is selected.
        if (orgIdIsNull) {
            if (HRStringUtils.isNotEmpty(attFileQFilterStr)) {
                filterModel.setFilterParam(attFileQFilterStr);
            }
        }
        String attFileListStr = this.getPageCache().get("selectedattfilebase");
        if (HRStringUtils.isNotEmpty(attFileListStr)) {
            // Same comma-separated boid parsing as getAttFileQueryParam; a part that is not a
            // number throws NumberFormatException.
            List<String> list = Arrays.asList(attFileListStr.split(","));

            Set<Long> set = list.stream().map(Long::valueOf).collect(Collectors.toSet());
            filterModel.setSelectPersons(set);
        }
        Tuple<Date, Date> dateTuple = getDateFromPageCache();
        if (dateTuple != null && dateTuple.item1 != null && dateTuple.item2 != null) {
            filterModel.setStartDate(dateTuple.item1);
            filterModel.setEndDate(dateTuple.item2);
        }

        // The plan-roster choice comes from the form's checkbox, not from the page cache.
        boolean isNeedPlanRoster = this.getModel().getDataEntity().getBoolean("checkboxplan");
        filterModel.setNeedPlanRoster(isNeedPlanRoster);
        return filterModel;
    }

    /**
     * Lock, unlock and complete forms that return a RosterValidateResult get a result pop-up
     * registered under the same actionId. When that pop-up later closes without such a result, the
     * switch below refreshes. The person variants pass a message-type set to the result builder;
     * the org variants do not.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // 下面的case 需要展示校验结果
        if (StringUtils.equalsAny(actionId, "lockpersonroster", "unlockpersonroster", "completepersonroster")
                && returnData instanceof RosterValidateResult) {
            RosterValidateResult result = (RosterValidateResult) returnData;
            FormShowParameter resultPopParams = RosterLogService.getInstance()
                    .getRosterBatchOperateResultPopParams(result, actionId, RosterConst.NO_IGNORE_MSG_TYPE_SET_FOR_LOCK);
            resultPopParams.setCloseCallBack(new CloseCallBack(this, actionId));
            this.getView().showForm(resultPopParams);
            return;
        } else if (StringUtils.equalsAny(actionId, "lockorgroster", "unlockorgroster") &&
                returnData instanceof RosterValidateResult) {
            RosterValidateResult result = (RosterValidateResult)returnData;
            FormShowParameter resultPopParams = RosterLogService.getInstance()
                    .getRosterBatchOperateResultPopParams(result, actionId);
            resultPopParams.setCloseCallBack(new CloseCallBack(this, actionId));
            this.getView().showForm(resultPopParams);
            return;
        }

        // Each of these ids, including a result pop-up closed under the same id, ends in a grid
        // reload.
        switch (actionId) {
            case "lockpersonroster":
            case "lockorgroster":
            case "unlockpersonroster":
            case "unlockorgroster":
            case "completepersonroster":
            case "completeorgroster":
            case "cyclepersonroster":
            case "copypersonroster":
            case "copyorgroster":
            case "syncplanroster":
            case "datetypeadjust":
            case "refresh":
                this.refresh();
                break;
            // The task result pop-up appears only when the closed form returned data.
            case "taskclosecallback":
                if (event.getReturnData() != null) {
                    RosterViewService.getInstance().showTaskResultPop(this, event);
                }
                break;
            // Any non-null return data under this id saves the staged org edits.
            case "catch_adminorg_roster_save":
                this.saveAdminOrgDataAfterConfirm(returnData);
                break;
            // This literal must equal RosterButtonPermEnum.CHANGEDATETYPE's button name, which
            // changeShift used as both the callback id and the big-object key. The first picked
            // row's primary key is used as the date type id. The result pop-up closes under
            // "refresh", so the grid reloads.
            case "changeDateType":
                if (event.getReturnData() instanceof ListSelectedRowCollection
                        && !((ListSelectedRowCollection)event.getReturnData()).isEmpty()) {
                    Object dateTypeId = ((ListSelectedRowCollection)event.getReturnData()).get(0).getPrimaryKeyValue();
                    String cellStr = getPageCache().getBigObject("changeDateType");
                    List<ChangeShiftVO> changeShiftVOList = SerializationUtils.fromJsonStringToList(cellStr,
                            ChangeShiftVO.class);
                    RosterValidateResult rosterValidateResult = BatchRosterViewService.getInstance()
                            .changeDateType(changeShiftVOList, (Long)dateTypeId);
                    FormShowParameter resultPageParams = RosterLogService.getInstance()
                            .getRosterBatchOperateResultPopParams(rosterValidateResult, RosterBatchOpTypeEnum
                                    .DATETYPE_ADJUST.CODE, null);
                    // 回调重新加载
                    resultPageParams.setCloseCallBack(new CloseCallBack(this, "refresh"));
                    this.getView().showForm(resultPageParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the selected org, so an org-tab refresh returns to the overview, then searches and
     * sends "updatedata". It keeps the cached shift-model list, unlike the refresh operation.
     */
    private void refresh() {
        this.getPageCache().remove("groupId");
        Map<String, Object> rosterData = this.searchRoster();
        RosterViewService.getInstance().setCustomData(getView(), "updatedata", rosterData);
    }

    /**
     * Saves all staged org edits as one batch. A nonzero log id counts as saved and clears the
     * cache; otherwise the edits stay staged. The grid reloads either way once there was something
     * to save.
     */
    private void saveAdminOrgDataAfterConfirm(Object returnData) {
        if (returnData != null) {
            String cachedAdminOrgData = getPageCache().get("catch_adminorg_roster_save");
            Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap = JSON.parseObject(cachedAdminOrgData,
                    new TypeReference<Map<Long, RosterAdminOrgModel>>() {
                    });
            if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
                long logId = BatchRosterViewService.getInstance().saveAdminOrgRosterData(
                        new ArrayList<>(adminOrgRosterModelMap.values()),
                        RosterOpTypeEnum.BATCH_ROSTER_ADMINORG, this, true);
                if (logId != 0) {
                    getPageCache().remove("catch_adminorg_roster_save");
                }
                this.refresh();
            }
        }
    }

    /**
     * The page id joins the log form id with this page's id, so each roster page has its own log
     * tab id.
     */
    private void viewLog() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setPageId("wts_rosterlog" + this.getView().getPageId());
        listShowParameter.setBillFormId("wts_rosterlog");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 以模态方式弹出页面
     *
     * @param param 排班对象 person/org
     * @param actionId 回调标识
     * @param formId 表单标识
     * @param caption 标题，为空时不设置
     */
    public void showFormShowParameter(String param, String actionId, String formId, String caption) {
        // Besides the target and callback, the child receives the cached "search_orgs" value.
        // Closing it hands actionId to closedCallBack, which reloads the grid, or first shows a
        // validation result, for every actionId afterDoOperation passes here.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setParentPageId(this.getView().getPageId());
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParam("search_orgs",this.getPageCache().get("search_orgs"));
        formShowParameter.setCustomParam("rostertarget", param);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        if (HRStringUtils.isNotEmpty(caption)) {
            formShowParameter.setCaption(caption);
        }
        this.getView().showForm(formShowParameter);
    }


    /**
     * currentPage is already zero-based here; callers subtract one from the cached page.
     */
    private Page<DynamicObject> getPermAttFileArr(Long orgId, int currentPage, int pageSize) {
        AttFileQueryParam attFileQueryParam = getAttFileQueryParam(orgId);
        return AttFileQueryServiceImpl.getInstance().queryAttFile(attFileQueryParam,currentPage, pageSize);
    }

    /**
     * Builds the file query shared by the grid and the export. It combines an optional org
     * restriction (null or 0 means none), the cached person QFilter, a "boid in" condition for
     * picked files, the column filters, current records only, a fixed property list, and the
     * cached sort order or "number". Example: person filter F with picks 101 and 205 gives F and
     * boid in {101, 205}.
     */
    private AttFileQueryParam getAttFileQueryParam(Long orgId) {
        AttFileQueryParam attFileQueryParam;
        attFileQueryParam = new AttFileQueryParam();
        if (orgId != null && orgId != 0) {
            attFileQueryParam.setAffiliateAdminOrgId(orgId);
        }
        String attFileQFilterStr = this.getPageCache().get("cache_person_qfilter");

        QFilter attFileQFilter = null;
        if (HRStringUtils.isNotEmpty(attFileQFilterStr)) {
            attFileQFilter = QFilter.fromSerializedString(attFileQFilterStr);
            attFileQueryParam.setqFilter(attFileQFilter);
            LOGGER.info("RosterPlugin.getPermAttFileArr attFileQFilter:{}", attFileQFilter);

        }
        String attFileListStr = this.getPageCache().get("selectedattfilebase");
        if (HRStringUtils.isNotEmpty(attFileListStr)) {
            List<String> list = Arrays.asList(attFileListStr.split(","));
            Set<Long> set = list.stream().map(boid -> Long.valueOf(boid)).collect(Collectors.toSet());
            // The boid condition joins the person filter when there is one and stands alone
            // otherwise; either way the result is set on the query.
            if (attFileQFilter != null) {
                attFileQFilter.and("boid", "in", set);
            } else {
                attFileQFilter = new QFilter("boid", "in", set);
            }
            attFileQueryParam.setqFilter(attFileQFilter);
        }
        //考勤状态
        attFileQueryParam.setAttStatus(null);
        // Several properties carry an alias after a space, such as number as attfilebasenumber and
        // adminorg.id as adminorgid.
        attFileQueryParam.setProperties("id,name,number attfilebasenumber,boid,bsed,bsled,firstbsed,attperson.id,"
                + "attperson.name ,attperson.number,position.name position,job.name job," + "managingscope.name "
                + "cmpempname,company.name company,adminorg.name adminorg,adminorg.id adminorgid,org.name org," +
                "affiliateadminorg.name affiliateadminorgname,affiliateadminorg.id," +
                "empgroup.name group,dependency.name  dependencyname," + "dependencytype.name dependencytypename,"
                + "workplace.name workplacename,atttag.attendstatus,startdate,enddate,atttag.name");
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // Column filters from convertGridDataQFilter are and-ed in last, after the person and boid
        // conditions.
        QFilter gridDataQFilter = convertGridDataQFilter();
        QFilter filter = attFileQueryParam.getqFilter();
        if (filter != null) {
            filter.and(gridDataQFilter);
        } else {
            attFileQueryParam.setqFilter(gridDataQFilter);
        }
        if (attFileQueryParam.getqFilter() != null) {
            LOGGER.info("RosterPlugin.attFileQueryParam.attFileQFilter:{}", attFileQFilter);
        }
        // The sort comes from "fileOrderBy" in the cache and defaults to "number".
        String orderBy = this.getPageCache().get("fileOrderBy");
        if (HRStringUtils.isEmpty(orderBy)) {
            orderBy = "number";
        }
        attFileQueryParam.setOrderBy(orderBy);
        return attFileQueryParam;
    }

    /**
     * tab选择，根据不同的tab是否显示对应的按钮
     *
     * @param tabKey 选中的tab key
     */
    private void tabSelect(String tabKey) {
        // Only shows or hides controls; an unknown key changes nothing. The org branch hides
        // "clearselect", "labelap" and "searchattfilebase", which the person branch does not
        // touch.
        switch (tabKey) {
            case "tabperson":
                this.getView().setVisible(Boolean.FALSE, "orgmore");
                this.getView().setVisible(Boolean.TRUE, "cyclepersonroster", "copypersonroster", "personmore",
                        "rosterpersonselect", "selectattfile", "syncplanroster", "barpersonimpt",
                        "barpersonexpt");
                break;
            case "taborg":
                this.getView().setVisible(Boolean.FALSE, "cyclepersonroster", "copypersonroster", "personmore",
                        "rosterpersonselect", "clearselect", "labelap", "searchattfilebase", "syncplanroster",
                        "barpersonimpt",
                        "barpersonexpt");
                this.getView().setVisible(Boolean.TRUE, "copyorgroster", "orgmore");
                break;
            default:
                break;
        }
    }

    /**
     * 重置分页
     *
     * @param tabName tab name
     */
    private void resetPageCacheForPagination(String tabName) {
        // Writes the tab to the cache, sets the default first page and size for that tab, and
        // removes the other tab's page keys. It always drops "groupId", so the org tab returns to
        // the overview. An unknown tab gets only the cache write and the groupId removal.
        IPageCache pageCache = this.getPageCache();
        pageCache.put("currentTab", tabName);
        if ("tabperson".equalsIgnoreCase(tabName)) {
            pageCache.put("personRosterCurrentPage", String.valueOf(PaginationData.DEFAULT_CURRENT_PAGE));
            pageCache.put("personRosterPageSize", String.valueOf(PaginationData.DEFAULT_PAGE_SIZE));
            pageCache.remove("orgPersonRosterPageSize");
            pageCache.remove("orgPersonRosterCurrentPage");
        } else if ("taborg".equalsIgnoreCase(tabName)) {
            pageCache.remove("personRosterCurrentPage");
            pageCache.remove("personRosterPageSize");
            pageCache.put("orgPersonRosterPageSize", String.valueOf(PaginationData.DEFAULT_PAGE_SIZE));
            pageCache.put("orgPersonRosterCurrentPage", String.valueOf(PaginationData.DEFAULT_CURRENT_PAGE));
        }
        pageCache.remove("groupId");
    }

}
