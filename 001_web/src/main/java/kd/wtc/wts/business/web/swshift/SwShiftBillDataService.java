/*
 * Reads the data that shift-swap bill logic needs: attendance file versions and current records,
 * frozen periods, shifts, bill attachments, swap-plan assignments, and the swap bills that touch
 * given files within a date range. Bill lookups go through queryBills, which loads both bill
 * entities with a coarse database filter. SwShiftBillService.genDetailDys then expands each entry
 * into per-person, per-day rows, and isFileInRange checks each row again. The class keeps no
 * mutable state and is used through the singleton taken from the application context. Most lookups
 * drop null and zero ids first and return an empty result without querying when nothing is left.
 */
package kd.wtc.wts.business.web.swshift;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;

/**
 * 调班单数据查询服务
 */
public class SwShiftBillDataService {

    private static final Log LOG = LogFactory.getLog(SwShiftBillDataService.class);

    /**
     * Resolved once, when the class loads, from the application context; getInstance hands out
     * this shared bean.
     */
    private static final SwShiftBillDataService INS = WTCAppContextHelper.getBean(SwShiftBillDataService.class);

    /**
     * 调班单（代他人申请、本人申请）
     */
    private static final String[] BILL_ENTITIES = {"wts_swshiftbill", "wts_swshiftselfbill"};

    /**
     * 调班明细（每个人每天一行）
     */
    public static final String DETAIL_ENTITY = "wts_swshiftdetail";

    /**
     * 审批中的单据状态：已提交、待重新提交
     */
    private static final Set<String> IN_AUDIT_STATUS = Sets.newHashSet("B", "D");

    /**
     * The same permission item goes to both the data-rule lookup and the permitted-org lookup in
     * getAttFileAuthQFilter, so changing it changes both checks together.
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /**
     * Appends person, organisation and affiliated admin organisation (each with id, number and
     * name) to the file query's base properties, so callers can read them from each version
     * without another query.
     */
    private static final String FILE_VERSION_PROPS = AttFileQueryParam.baseProperties + ","
            + "attperson,attperson.id,attperson.number,attperson.name,"
            + "org,org.id,org.number,org.name,"
            + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name";

    public static SwShiftBillDataService getInstance() {
        return INS;
    }

    /**
     * 查询考勤档案当前数据，key为档案boId
     */
    public Map<Long, DynamicObject> getAttFileDys(List<Long> attFileBoIds) {
        // Delegates unchanged to the roster data service, so both services return the same
        // current-file map.
        return RosterDataService.getInstance().getAttFileDys(attFileBoIds);
    }

    /**
     * 查询考勤档案的冻结期间，无冻结期间的档案不返回
     */
    public Map<Long, Map<Date, Date>> queryAttFileFrozenData(List<Long> attFileBoIds) {
        // Delegates unchanged to the roster data service.
        return RosterDataService.getInstance().queryAttFileFrozenData(attFileBoIds);
    }

    /**
     * 查询考勤档案的全部版本，按生效日期排序；校验权限时只返回有权限的版本
     *
     * @param attFileBoIds 档案boId
     * @param authCheck    是否校验权限
     * @param appId        权限应用
     * @param formId       权限表单
     * @param permField    表单上的档案字段
     * @return key为档案boId，value为各版本
     */
    public Map<Long, List<DynamicObject>> getAttFileVersionsMap(List<Long> attFileBoIds, boolean authCheck, String appId,
                                                                String formId, String permField) {
        // The set drops nulls and zeros and collapses duplicate ids; an empty set returns an empty
        // map without querying.
        Set<Long> boIds = attFileBoIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (boIds.isEmpty()) {
            return new HashMap<>(0);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties(FILE_VERSION_PROPS);
        attFileQueryParam.setSetBoIds(boIds);
        // Asks for all versions rather than only the current one, does not filter attendance
        // status, and keeps only usable-status values 0 and -1.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        // The query's built-in permission check is off; when authCheck is true, permission comes
        // only from the filter set below.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Sorting by bsed matters because groupingBy keeps encounter order: versions of file 5
        // effective in January, March and July stay in that order in its list, and the
        // LinkedHashMap keeps files in order of their first version.
        attFileQueryParam.setOrderBy("bsed");
        if (authCheck) {
            // getAttFileAuthQFilter returns null for super users.
            attFileQueryParam.setqFilter(getAttFileAuthQFilter(appId, formId, permField));
        }
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid"), LinkedHashMap::new, Collectors.toList()));
    }

    /**
     * 表单档案字段的数据权限：数据规则 + 有权限的业务单元，超级用户返回null
     */
    private QFilter getAttFileAuthQFilter(String appId, String formId, String permField) {
        long userId = RequestContext.get().getCurrUserId();
        // Super users get no permission filter at all.
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        QFilter authQFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(userId, appId, formId, permField,
                VIEW_PERM_ITEM, new HashMap<>(0));
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, "26", appId, formId, VIEW_PERM_ITEM);
        // A null result or all-org permission adds nothing. Otherwise an org IN filter is ANDed
        // onto the data rule, or used alone when the data rule is null.
        if (permOrgResult != null && !permOrgResult.hasAllOrgPerm()) {
            QFilter orgQFilter = new QFilter("org", "in", permOrgResult.getHasPermOrgs());
            authQFilter = authQFilter == null ? orgQFilter : authQFilter.and(orgQFilter);
        }
        LOG.info("SwShiftBillDataService.getAttFileAuthQFilter:{}", authQFilter);
        return authQFilter;
    }

    /**
     * 按id查询班次，忽略0
     */
    public Map<Long, DynamicObject> queryShiftDyMap(Collection<Long> shiftIds) {
        // Nulls, zeros and duplicates are removed; an empty set returns an empty map without
        // loading.
        Set<Long> ids = shiftIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        Map<Long, DynamicObject> retMap = Maps.newHashMapWithExpectedSize(ids.size());
        if (ids.isEmpty()) {
            return retMap;
        }
        // Loads full shift objects. Ids with no matching shift are simply absent from the returned
        // map.
        DynamicObject[] shiftDys = new HRBaseServiceHelper("wtbd_shift")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        for (DynamicObject shiftDy : shiftDys) {
            retMap.put(shiftDy.getLong("id"), shiftDy);
        }
        return retMap;
    }

    /**
     * 查询审批中的调班单涉及的人员日期（发起人、交换人）
     *
     * @return 调班明细行，含 attfilebo、swdate 等
     */
    public DynamicObjectCollection queryInAuditWayInfo(List<Long> attFileBoIds, Date startDate, Date endDate) {
        // The empty result is still typed as the detail entity, so callers get the same collection
        // type whether or not anything matched.
        DynamicObjectCollection retColl = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(DETAIL_ENTITY), null);
        Set<Long> boIds = attFileBoIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (boIds.isEmpty()) {
            return retColl;
        }
        QFilter qFilter = new QFilter("billstatus", "in", IN_AUDIT_STATUS);
        for (DynamicObject billDy : queryBills(boIds, startDate, endDate, qFilter)) {
            for (DynamicObject entryDy : billDy.getDynamicObjectCollection("entryentity")) {
                // Each entry yields one or two rows, and only rows whose own file and own day are
                // in range are kept. Example: file 1 on 3 March swaps with file 2 on 10 April, and
                // the query is for file 1 over April. The bill passes the database filter, but
                // file 1's row (March) and file 2's row (file not requested) are both dropped.
                for (DynamicObject detailDy : SwShiftBillService.getInstance().genDetailDys(billDy, entryDy, null)) {
                    if (isFileInRange(detailDy, boIds, startDate, endDate)) {
                        retColl.add(detailDy);
                    }
                }
            }
        }
        return retColl;
    }

    /**
     * 查询单据附件，key为单据id
     */
    public Map<Long, List<Map<String, Object>>> queryAttachment(String formId, List<Long> pks) {
        // An empty pks list returns an empty map without querying.
        Map<Long, List<Map<String, Object>>> retMap = Maps.newHashMapWithExpectedSize(pks.size());
        if (pks.isEmpty()) {
            return retMap;
        }
        // interid is held as a string, so the ids are turned into strings for the IN filter and
        // parsed back to long when grouping.
        List<String> pkStrs = pks.stream().map(String::valueOf).collect(Collectors.toList());
        DynamicObject[] attachmentDys = new HRBaseServiceHelper("bos_attachment").queryOriginalArray(
                "id,interid,attachmentpanel,name,url,size,createtime",
                new QFilter[]{new QFilter("billtype", "=", formId), new QFilter("interid", "in", pkStrs)});
        for (DynamicObject attachmentDy : attachmentDys) {
            // Exposes id as uid and createtime as createdate; the other keys keep their column
            // names.
            Map<String, Object> attachment = new HashMap<>(8);
            attachment.put("uid", attachmentDy.getLong("id"));
            attachment.put("name", attachmentDy.getString("name"));
            attachment.put("url", attachmentDy.getString("url"));
            attachment.put("size", attachmentDy.getLong("size"));
            attachment.put("attachmentpanel", attachmentDy.getString("attachmentpanel"));
            attachment.put("createdate", attachmentDy.getDate("createtime"));
            // Groups by bill id, so several attachments of one bill append to the same list.
            retMap.computeIfAbsent(Long.parseLong(attachmentDy.getString("interid")), key -> new ArrayList<>(2))
                    .add(attachment);
        }
        return retMap;
    }

    /**
     * 查询档案当前及以后生效的换班方案分配，无方案的档案不返回
     *
     * @return key为档案boId，value为方案分配记录
     */
    public Map<Long, List<DynamicObject>> querySwsPlanOfFileByFileBoId(List<Long> attFileBoIds) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        // The ids go in as given, with duplicates collapsed by the set; the start date is today
        // truncated to midnight.
        queryParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
        queryParam.setStartDate(WTCDateUtils.getZeroDate(new Date()));
        queryParam.setProperties(AttFileQueryHelper.getQueryField(AttFileScheduleEnum.SWSHIFT));
        return AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.SWSHIFT, queryParam);
    }

    /**
     * 查询档案在日期范围内的调班单（发起人或交换人为该档案）
     *
     * @param qFilter 额外过滤条件
     * @return key为档案boId，value为调班单
     */
    public Map<Long, List<DynamicObject>> querySwsBill(List<Long> attFileBoIds, Date startDate, Date endDate, QFilter qFilter) {
        // Nulls, zeros and duplicates are removed; an empty set returns an empty map without
        // querying.
        Set<Long> boIds = attFileBoIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> retMap = Maps.newHashMapWithExpectedSize(boIds.size());
        if (boIds.isEmpty()) {
            return retMap;
        }
        for (DynamicObject billDy : queryBills(boIds, startDate, endDate, qFilter)) {
            // Ordered per-bill set, so a file on both sides, or in several entries of one bill,
            // gets that bill only once.
            Set<Long> billFileBoIds = new LinkedHashSet<>(4);
            for (DynamicObject entryDy : billDy.getDynamicObjectCollection("entryentity")) {
                for (DynamicObject detailDy : SwShiftBillService.getInstance().genDetailDys(billDy, entryDy, null)) {
                    if (isFileInRange(detailDy, boIds, startDate, endDate)) {
                        billFileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(detailDy, "attfilebo"));
                    }
                }
            }
            // A bill touching files 1 and 2 is added under both keys, in the order the files were
            // first seen.
            billFileBoIds.forEach(fileBoId -> retMap.computeIfAbsent(fileBoId, key -> new ArrayList<>(4)).add(billDy));
        }
        return retMap;
    }

    /**
     * 查询分录中发起人或交换人属于档案、日期在范围内的调班单（两种单据）
     */
    private List<DynamicObject> queryBills(Set<Long> boIds, Date startDate, Date endDate, QFilter qFilter) {
        // The file test and the date test are independent, so a bill matches even when the file is
        // on one side and the date on the other; rows are rechecked by isFileInRange.
        QFilter fileQFilter = new QFilter("entryentity.fromattfilebo", "in", boIds)
                .or(new QFilter("entryentity.toattfilebo", "in", boIds));
        QFilter dateQFilter = getDateRangeQFilter("entryentity.swdate", startDate, endDate)
                .or(getDateRangeQFilter("entryentity.todate", startDate, endDate));
        List<DynamicObject> billDys = new ArrayList<>(16);
        // Each bill entity is loaded separately with the same filters and the results are
        // concatenated, so the list mixes both bill kinds.
        for (String billEntity : BILL_ENTITIES) {
            DynamicObject[] dys = new HRBaseServiceHelper(billEntity).loadDynamicObjectArray(
                    new QFilter[]{fileQFilter, dateQFilter, qFilter});
            billDys.addAll(Arrays.asList(dys));
        }
        return billDys;
    }

    /**
     * Builds "field not null" plus day bounds truncated to midnight; a null bound leaves that side
     * open. Example: start null, end 31 March gives "not null and field <= 31 March 00:00".
     */
    private QFilter getDateRangeQFilter(String dateField, Date startDate, Date endDate) {
        QFilter qFilter = new QFilter(dateField, "is not null", null);
        if (startDate != null) {
            qFilter.and(new QFilter(dateField, ">=", WTCDateUtils.getZeroDate(startDate)));
        }
        if (endDate != null) {
            qFilter.and(new QFilter(dateField, "<=", WTCDateUtils.getZeroDate(endDate)));
        }
        return qFilter;
    }

    /**
     * Keeps a row only if it has a date, its file is among boIds, and its day lies inclusively
     * within the bounds. Example: range 1–31 March with swdate 31 March 15:00 truncates to 31
     * March, which is not after the end, so the row is kept.
     */
    private boolean isFileInRange(DynamicObject detailDy, Set<Long> boIds, Date startDate, Date endDate) {
        Date swDate = detailDy.getDate("swdate");
        if (swDate == null || !boIds.contains(WTCDynamicObjectUtils.getBaseDataId(detailDy, "attfilebo"))) {
            return false;
        }
        Date day = WTCDateUtils.getZeroDate(swDate);
        return (startDate == null || !day.before(WTCDateUtils.getZeroDate(startDate)))
                && (endDate == null || !day.after(WTCDateUtils.getZeroDate(endDate)));
    }
}
