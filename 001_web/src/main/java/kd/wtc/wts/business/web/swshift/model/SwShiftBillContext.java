/*
 * Collects a batch of bill objects and their entry rows, then serves the reference data that
 * checks on those rows need, such as attendance file objects and versions, rosters, shifts, date
 * types, plans, rules, frozen data, in-audit dates and attachments. Almost every getter fills its
 * cache on the first call, from getBillDys and getBillEntryDys, and then returns the same object,
 * so later changes to the bills do not refresh a cache that is already built. The caches build on
 * one another: base-set versions come from config rules, config rules from plans, file versions
 * and file objects, and the shift map from the roster map. The permission attributes in force at
 * the first version lookup become fixed into both version caches. fillBillEntryInfo writes derived
 * fields back into the bills using these caches.
 */
package kd.wtc.wts.business.web.swshift.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

/**
 * Serializable, so every cache field travels with the context. Each map is keyed by attendance
 * file object id, and per-date inner maps use "yyyy-MM-dd" strings.
 */
public class SwShiftBillContext implements Serializable {

    private static final long serialVersionUID = -6116182987879032233L;

    private String appId;
    private String mainFormId;
    private String permField;

    /**
     * Bill header objects. The entry list below is derived from their "entryentity" collections
     * unless it is set directly.
     */
    private List<DynamicObject> billDys;
    private List<DynamicObject> billEntryDys;

    /**
     * Entries supplied from outside through the setter. The getter never returns null.
     */
    private List<DynamicObject> otherCurrBillEntryDys;

    private Map<Long, DynamicObject> attFileBoDyMap;
    /**
     * File versions fetched with the permission flag set to true. attFileVersionDyMap holds the
     * same query with the flag set to false.
     */
    private Map<Long, List<DynamicObject>> attFileHasRightVersionDyMap;
    private Map<Long, Map<Date, Date>> frozenInfoMap;
    private Map<Long, List<DynamicObject>> attFileVersionDyMap;
    /**
     * Plan object per file per swdate string. It can hold null when no plan is found for that
     * date.
     */
    private Map<Long, Map<String, DynamicObject>> attFilePlanDyMap;
    private Map<Long, Map<String, DynamicObject>> attFileConfigRuleDyMap;
    private Map<Long, Map<String, DynamicObject>> attFileBaseSetDyMap;
    /**
     * Per file, the set of "yyyy-MM-dd" dates that the in-audit query returned.
     */
    private Map<Long, Set<String>> inAuditWayMap;
    /**
     * Per file and date string, the roster rows for that day. Only arrays with at least two slots
     * are served, and slots 0 and 1 are read.
     */
    private Map<Long, Map<String, DynamicObject[]>> fileRosterDyMap;
    private Map<Long, DynamicObject> shiftDyMap;
    /**
     * Boxed so that null can mean the system parameter has not been read yet.
     */
    private Boolean isAllowSwInLock;
    private Map<Long, Set<Long>> shiftGrpMap;
    private Map<Long, DateType> dateTypeMap;
    private Map<Long, List<Map<String, Object>>> attachmentDataMap;
    private Map<String, Object> currOpAttachmentMap;

    private List<SwValidateMsgVo> swValidateMsgVos;

    /**
     * Starts with an empty list, not null, so getBillEntryDys and the other getters can iterate
     * without a null check.
     */
    public SwShiftBillContext() {
        this(new ArrayList<>(0));
    }

    public SwShiftBillContext(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    /**
     * appId, mainFormId and permField are passed to the file version queries in
     * getAttFileVersionDyMap and getAttFileHasRightVersionDyMap.
     */
    public SwShiftBillContext(String appId, String mainFormId, String permField, List<DynamicObject> billDys) {
        this.appId = appId;
        this.mainFormId = mainFormId;
        this.permField = permField;
        this.billDys = billDys;
    }

    /**
     * 填充单据信息
     */
    public void fillBillEntryInfo() {
        // First pass. When the header's file object is loaded and its "attperson" differs from
        // "personid", personid is overwritten so that the header follows the file. Calling
        // getAttFileBoDyMap here loads that cache if it is not loaded yet.
        for (DynamicObject billDy : getBillDys()) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
            long personId = WTCDynamicObjectUtils.getBaseDataId(billDy, "personid");
            DynamicObject fileBoDy = getAttFileBoDyMap().get(fileBoId);
            if (fileBoDy != null) {
                long filePersonId = WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson");
                if (filePersonId != personId) {
                    billDy.set("personid", filePersonId);
                }
            }
        }

        // Second pass. It stores the id of the file version valid on swdate in "fromattfilebase",
        // and the id of the version valid on todate in "toattfilebase". Entries with a zero file
        // id, a null date, or no matching version keep their existing value.
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            long fromFileId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date swDate = billEntryDy.getDate("swdate");
            if (fromFileId != 0 && swDate != null) {
                DynamicObject fileVersion = getFileVersion(fromFileId, swDate);
                if (fileVersion != null) {
                    billEntryDy.set("fromattfilebase", fileVersion.getLong("id"));
                }
            }

            long toFileId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            Date toDate = billEntryDy.getDate("todate");
            if (toFileId != 0 && toDate != null) {
                DynamicObject fileVersion = getFileVersion(toFileId, toDate);
                if (fileVersion != null) {
                    billEntryDy.set("toattfilebase", fileVersion.getLong("id"));
                }
            }
        }

        // Third pass. It derives the before and after fields from swapscope. For example, swtype
        // "2" with swapscope "A" gives aftershift = toshift and afterdatetype = fromdatetype,
        // while "A,B" takes both values from the "to" side.
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            String swapScope = billEntryDy.getString("swapscope");
            String swType = billEntryDy.getString("swtype");

            // An empty torostertype falls back to fromrostertype, so later roster lookups always
            // have a type.
            if (!"1".equals(swType)) {
                String toRosterType = billEntryDy.getString("torostertype");
                if (HRStringUtils.isEmpty(toRosterType)) {
                    billEntryDy.set("torostertype", billEntryDy.getString("fromrostertype"));
                }

                billEntryDy.set("beforeshift", billEntryDy.get("fromshift"));
                billEntryDy.set("beforedatetype", billEntryDy.get("fromdatetype"));
                // contains is a substring test, so "A", "A,B" and any other string holding an "A"
                // all take the target shift.
                if (swapScope != null && swapScope.contains("A")) {
                    billEntryDy.set("aftershift", billEntryDy.get("toshift"));
                } else {
                    billEntryDy.set("aftershift", billEntryDy.get("fromshift"));
                }

                if (swapScope != null && swapScope.contains("B")) {
                    billEntryDy.set("afterdatetype", billEntryDy.get("todatetype"));
                } else {
                    billEntryDy.set("afterdatetype", billEntryDy.get("fromdatetype"));
                }
            } else {
                // Type "1" always has its scope forced to "A,B", and its before and after fields
                // are left untouched by this pass.
                List<String> swapScopes = new LinkedList<>();
                swapScopes.add("A");
                swapScopes.add("B");
                billEntryDy.set("swapscope", String.join(",", swapScopes));
            }
        }
    }

    /**
     * Splits the bills by "applytyperadio". Value "0" is queried against "wts_swshiftselfbill" and
     * "1" against "wts_swshiftbill", while any other value is never queried. Results are merged by
     * key, and a key returned by both queries keeps the second result.
     */
    public Map<Long, List<Map<String, Object>>> getAttachmentDataMap() {
        if (attachmentDataMap != null) {
            return attachmentDataMap;
        }
        attachmentDataMap = Maps.newHashMapWithExpectedSize(getBillDys().size());

        List<Long> selfPkIds = getBillDys().stream().filter(billDy -> "0".equals(billDy.getString("applytyperadio")))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        if (!selfPkIds.isEmpty()) {
            attachmentDataMap.putAll(SwShiftBillDataService.getInstance().queryAttachment("wts_swshiftselfbill", selfPkIds));
        }

        List<Long> otherPkIds = getBillDys().stream().filter(billDy -> "1".equals(billDy.getString("applytyperadio")))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        if (!otherPkIds.isEmpty()) {
            attachmentDataMap.putAll(SwShiftBillDataService.getInstance().queryAttachment("wts_swshiftbill", otherPkIds));
        }
        return attachmentDataMap;
    }

    /**
     * Collects the before and after date type ids of every entry and resolves them in one call.
     * Ids are passed as read, without dropping zero.
     */
    public Map<Long, DateType> getDateTypeMap() {
        if (dateTypeMap != null) {
            return dateTypeMap;
        }

        Set<Long> dateTypeIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            dateTypeIds.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforedatetype"));
            dateTypeIds.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "afterdatetype"));
        }
        dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
        return dateTypeMap;
    }

    /**
     * The admin orgs come from every loaded version in the permission-free version map, using
     * "affiliateadminorg". A null version list is skipped.
     */
    public Map<Long, Set<Long>> getShiftGrpMap() {
        if (shiftGrpMap != null) {
            return shiftGrpMap;
        }

        Set<Long> adminOrgIds = getAttFileVersionDyMap().values().stream().filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "affiliateadminorg"))
                .collect(Collectors.toSet());
        shiftGrpMap = ShiftGroupService.getInstance().getShiftIdsByAdminOrgIds(adminOrgIds);
        return shiftGrpMap;
    }

    /**
     * Gathers shift ids from slots 0 and 1 of each cached roster array and from the four shift
     * fields of every entry, then loads them all with one query. Building the roster map first
     * means roster shifts are covered too.
     */
    public Map<Long, DynamicObject> getShiftDyMap() {
        if (shiftDyMap != null) {
            return shiftDyMap;
        }

        Map<Long, Map<String, DynamicObject[]>> fileRosterDyMap = getFileRosterDyMap();
        Set<Long> shiftIdSet = Sets.newHashSetWithExpectedSize(16);
        for (Map<String, DynamicObject[]> rosterDyMap : fileRosterDyMap.values()) {
            if (rosterDyMap == null) {
                continue;
            }
            for (DynamicObject[] rosterDys : rosterDyMap.values()) {
                // Arrays shorter than two are skipped, the same rule getRosterDys applies.
                if (rosterDys == null || rosterDys.length <= 1) {
                    continue;
                }
                if (rosterDys[0] != null) {
                    shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift"));
                }
                if (rosterDys[1] != null) {
                    shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift"));
                }
            }
        }
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforeshift"));
            shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "aftershift"));
            shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toshift"));
            shiftIdSet.add(WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromshift"));
        }
        shiftDyMap = SwShiftBillDataService.getInstance().queryShiftDyMap(shiftIdSet);
        return shiftDyMap;
    }

    /**
     * The system parameter is read once and then served from the field.
     */
    public boolean isAllowSwInLock() {
        if (isAllowSwInLock == null) {
            isAllowSwInLock = RosterSysParamQueryUtil.allowSwInLock();
        }
        return isAllowSwInLock;
    }

    /**
     * Returns null when the file has no versions. Otherwise BillAttFileService picks the version
     * that matches the date.
     */
    public DynamicObject getFileVersion(long attFileBoId, Date date) {
        Map<Long, List<DynamicObject>> attFileVersionDyMap = getAttFileVersionDyMap();
        List<DynamicObject> attFileVersionDys = attFileVersionDyMap.get(attFileBoId);
        if (WTCCollections.isEmpty(attFileVersionDys)) {
            return null;
        }
        return BillAttFileService.getInstance().getAttFileVersionByDate(attFileVersionDys, date);
    }

    /**
     * Roster type "1" prefers slot 1 and falls back to slot 0 when slot 1 is null or its shift id
     * is 0; any other type uses slot 0. For example, [a, b] where b has shift 0 returns a.
     */
    public DynamicObject getRosterDy(long attFileBoId, Date rosterDate, String rosterType) {
        DynamicObject[] rosterDys = getRosterDys(attFileBoId, rosterDate);
        if (rosterDys == null) {
            return null;
        }
        if ("1".equals(rosterType)) {
            return rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift") == 0
                    ? rosterDys[0] : rosterDys[1];
        } else {
            return rosterDys[0];
        }
    }

    /**
     * Returns null when the file, the date string, or an array of at least two slots is missing,
     * so callers can read indexes 0 and 1 without a length check.
     */
    public DynamicObject[] getRosterDys(long attFileBoId, Date rosterDate) {
        Map<Long, Map<String, DynamicObject[]>> fileRosterDyMap = getFileRosterDyMap();
        Map<String, DynamicObject[]> rosterDyMap = fileRosterDyMap.get(attFileBoId);
        if (rosterDyMap == null) {
            return null;
        }
        DynamicObject[] rosterDys = rosterDyMap.get(WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"));
        if (rosterDys != null && rosterDys.length > 1) {
            return rosterDys;
        }
        return null;
    }

    public Map<Long, Map<String, DynamicObject[]>> getFileRosterDyMap() {
        // Runs one query for all file ids from the earliest entry date minus one day to the latest
        // plus one. It then keeps only the three days around each entry's swdate for the
        // from-file, and around its todate for the to-file. For example, dates on the 5th and 9th
        // query the 4th to the 10th, and an entry dated the 5th keeps the 4th, 5th and 6th.
        if (fileRosterDyMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            fileRosterDyMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
            Set<Date> dates = getDates();
            // With no dates, the map stays empty but non-null, so later calls do not query again.
            if (!dates.isEmpty()) {
                Date minDate = dates.stream().min(Date::compareTo).get();
                Date maxDate = dates.stream().max(Date::compareTo).get();
                Map<Long, Map<Date, DynamicObject[]>> rosterDataMap = RosterDataService.getInstance()
                        .queryRosterDataMap(attFileBoIds, WTCDateUtils.addDays(minDate, -1),
                                WTCDateUtils.addDays(maxDate, 1), null);
                for (DynamicObject billEntryDy : getBillEntryDys()) {
                    Date swDate = billEntryDy.getDate("swdate");
                    long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
                    addRosterData(rosterDataMap, swDate, fromFileBoId);

                    Date toDate = billEntryDy.getDate("todate");
                    long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                    addRosterData(rosterDataMap, toDate, toFileBoId);
                }
            }
        }
        return fileRosterDyMap;
    }

    /**
     * Caches the rosters of the day before, the day itself and the day after.
     */
    private void addRosterData(Map<Long, Map<Date, DynamicObject[]>> rosterDataMap, Date swDate, long fromFileBoId) {
        // A zero file id or a null date adds nothing. The parameter is used for the from-file and
        // for the to-file alike.
        if (fromFileBoId == 0 || swDate == null) {
            return;
        }
        // Lookups use Date keys, so they match only when the millisecond value equals a key
        // returned by the roster query.
        for (Date date : new Date[]{WTCDateUtils.addDays(swDate, -1), new Date(swDate.getTime()), WTCDateUtils.addDays(swDate, 1)}) {
            Map<Date, DynamicObject[]> fileRosterMap = rosterDataMap.get(fromFileBoId);
            if (fileRosterMap == null) {
                continue;
            }

            DynamicObject[] rosterDys = fileRosterMap.get(date);
            if (rosterDys != null) {
                // Writes into the field itself. getFileRosterDyMap assigns the field before
                // calling this, so it is never null here.
                Map<String, DynamicObject[]> rosterDyMap = fileRosterDyMap.computeIfAbsent(fromFileBoId, key -> Maps.newHashMap());
                rosterDyMap.put(WTCDateUtils.date2Str(date, "yyyy-MM-dd"), rosterDys);
            }
        }
    }

    /**
     * Unlike the roster query, the range is exactly the earliest to the latest entry date, with no
     * one-day margin. Each result row adds its swdate string to the set of its file.
     */
    public Map<Long, Set<String>> getInAuditWayMap() {
        if (inAuditWayMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            Set<Date> dates = getDates();
            if (!dates.isEmpty()) {
                Date minDate = dates.stream().min(Date::compareTo).get();
                Date maxDate = dates.stream().max(Date::compareTo).get();
                DynamicObjectCollection inAuditDetailDys = SwShiftBillDataService.getInstance()
                        .queryInAuditWayInfo(attFileBoIds, minDate, maxDate);
                inAuditWayMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
                for (DynamicObject inAuditDetailDy : inAuditDetailDys) {
                    Date swDate = inAuditDetailDy.getDate("swdate");
                    long fileBoId = WTCDynamicObjectUtils.getBaseDataId(inAuditDetailDy, "attfilebo");
                    Set<String> hasBillDates = inAuditWayMap.computeIfAbsent(fileBoId, key -> Sets.newHashSet());
                    hasBillDates.add(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
                }
            } else {
                // No entry dates means an empty map is cached and no query runs.
                inAuditWayMap = new HashMap<>(0);
            }
        }
        return inAuditWayMap;
    }

    private Set<Date> getDates() {
        // Capacity is twice the entry count, since each entry gives up to two dates. Null dates
        // are skipped, and equal dates collapse into one.
        Set<Date> dates = new HashSet<>(getBillEntryDys().size() << 1);
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            Date swDate = billEntryDy.getDate("swdate");
            if (swDate != null) {
                dates.add(swDate);
            }
            Date toDate = billEntryDy.getDate("todate");
            if (toDate != null) {
                dates.add(toDate);
            }
        }
        return dates;
    }

    /**
     * Returns null when the file has no rule map or no rule for that date string.
     */
    public DynamicObject getSwShiftConfigRuleDy(long attFileBoId, Date swDate) {
        Map<String, DynamicObject> dyMap = getAttFileConfigRuleDyMap().get(attFileBoId);
        if (dyMap == null) {
            return null;
        }
        return dyMap.get(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
    }

    public DynamicObject getSwShiftBaseSetDy(long attFileBoId, Date swDate) {
        Map<Long, Map<String, DynamicObject>> attFileBaseSetDyMap = getAttFileBaseSetDyMap();
        Map<String, DynamicObject> baseSetDyMap = attFileBaseSetDyMap.get(attFileBoId);
        if (baseSetDyMap == null) {
            return null;
        }
        return baseSetDyMap.get(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
    }

    /**
     * Reads the "swshiftbaseset" id of each cached config rule and loads the history versions of
     * all those ids with one query. It then keeps, per file and date, the version current on that
     * date. Dates with no current version are left out.
     */
    public Map<Long, Map<String, DynamicObject>> getAttFileBaseSetDyMap() {
        if (attFileBaseSetDyMap != null) {
            return attFileBaseSetDyMap;
        }

        attFileBaseSetDyMap = Maps.newHashMapWithExpectedSize(getBillDys().size());

        Map<Long, Map<String, DynamicObject>> attFileConfigRuleDyMap = getAttFileConfigRuleDyMap();
        Set<Long> baseSetBoIdSet = attFileConfigRuleDyMap.values().stream().flatMap(configMap -> configMap.values().stream())
                .map(configRuleDy -> WTCDynamicObjectUtils.getBaseDataId(configRuleDy, "swshiftbaseset"))
                .collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> baseSetVersionDyMap = WTCHisServiceHelper.queryHisVersionDyMap("wtp_swshiftbaseset", baseSetBoIdSet, null, null);

        for (Map.Entry<Long, Map<String, DynamicObject>> fileConfigMapEntry : attFileConfigRuleDyMap.entrySet()) {
            for (Map.Entry<String, DynamicObject> configMapEntry : fileConfigMapEntry.getValue().entrySet()) {
                // Turns the date key back into a Date so that the history helper can choose the
                // version valid on that day.
                Date date = WTCDateUtils.str2Date(configMapEntry.getKey(), "yyyy-MM-dd");
                DynamicObject configRuleDy = configMapEntry.getValue();
                long baseSetBoId = WTCDynamicObjectUtils.getBaseDataId(configRuleDy, "swshiftbaseset");
                DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(baseSetVersionDyMap, baseSetBoId, date);
                if (currVersionDy != null) {
                    Map<String, DynamicObject> baseSetMap = attFileBaseSetDyMap.computeIfAbsent(fileConfigMapEntry.getKey(), key -> new LinkedHashMap<>(4));
                    baseSetMap.put(configMapEntry.getKey(), currVersionDy);
                }
            }
        }
        return attFileBaseSetDyMap;
    }

    /**
     * Builds one rule-info object per entry that has a from-file and a swdate, filled with the
     * plan, file object and version for that day, and resolves all of them with one rule service
     * call. The first rule returned is stored per file and date string, and a later entry with the
     * same file and date overwrites an earlier one.
     */
    public Map<Long, Map<String, DynamicObject>> getAttFileConfigRuleDyMap() {
        if (attFileConfigRuleDyMap != null) {
            return attFileConfigRuleDyMap;
        }
        attFileConfigRuleDyMap = Maps.newHashMapWithExpectedSize(getBillDys().size());
        List<BillDutyDateRuleInfo> ruleInfos = Lists.newArrayListWithExpectedSize(getBillEntryDys().size());

        Map<Long, DynamicObject> attFileBoDyMap = getAttFileBoDyMap();
        Map<Long, List<DynamicObject>> attFileVersionDyMap = getAttFileVersionDyMap();
        Map<Long, Map<String, DynamicObject>> attFilePlanDyMap = getAttFilePlanDyMap();
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date swDate = billEntryDy.getDate("swdate");
            if (attFileBoId == 0 || swDate == null) {
                continue;
            }
            DynamicObject attFileVersionDy = null;
            List<DynamicObject> versionDys = attFileVersionDyMap.get(attFileBoId);
            if (WTCCollections.isNotEmpty(versionDys)) {
                attFileVersionDy = BillAttFileService.getInstance().getAttFileVersionByDate(versionDys, swDate);
            }

            DynamicObject planDy = null;
            Map<String, DynamicObject> planDyMap = attFilePlanDyMap.get(attFileBoId);
            if (planDyMap != null) {
                planDy = planDyMap.get(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
            }

            BillDutyDateRuleInfo billDutyDateRuleInfo = new BillDutyDateRuleInfo(attFileBoId, swDate, planDy, null);
            billDutyDateRuleInfo.setCurrentAttFileBoDy(attFileBoDyMap.get(attFileBoId));
            billDutyDateRuleInfo.setAttFileVersionDy(attFileVersionDy);
            billDutyDateRuleInfo.setEntryKey("entryentity");
            // The rule service needs the bill and the entry's index in it. If seq does not point
            // at this same object in the parent's collection, a copy of the parent is built
            // holding only this entry, at index 0. For example, seq 3 with two rows makes a copy.
            if (billEntryDy.getParent() instanceof DynamicObject) {
                DynamicObject parentDy = (DynamicObject) billEntryDy.getParent();
                DynamicObjectCollection dyColl = parentDy.getDynamicObjectCollection("entryentity");
                // seq is 1-based, while the collection is 0-based.
                int entryIndex = billEntryDy.getInt("seq") - 1;
                // The check uses object identity, so a different object with equal data also leads
                // to the copy.
                if (dyColl.size() <= entryIndex || dyColl.get(entryIndex) != billEntryDy) {
                    DynamicObject copyDy = (DynamicObject) parentDy.getDataEntityType().createInstance();
                    HRDynamicObjectUtils.copy(parentDy, copyDy);
                    DynamicObjectCollection copyDyColl = copyDy.getDynamicObjectCollection("entryentity");
                    copyDyColl.clear();
                    copyDyColl.add(billEntryDy);
                    billDutyDateRuleInfo.setBillDy(copyDy);
                    billDutyDateRuleInfo.setEntryIndex(0);
                } else {
                    billDutyDateRuleInfo.setBillDy((DynamicObject) billEntryDy.getParent());
                    billDutyDateRuleInfo.setEntryIndex(entryIndex);
                }
            }
            ruleInfos.add(billDutyDateRuleInfo);
        }
        // With no usable entries, the empty cache is returned and the rule service is never
        // called.
        if (ruleInfos.isEmpty()) {
            return attFileConfigRuleDyMap;
        }

        BillRuleField ruleField = new BillRuleField();
        ruleField.setBillType(UnifyBillEnum.SWSHIFT.name());
        ruleField.setRuleInPlan("swshiftrule");
        ruleField.setRuleEntityName("wtp_swshiftrule");
        ruleField.setRuleCalEntryKeyName("entryentity");
        ruleField.setLimitJsonKeyName("limitscope");
        BillRuleService.getInstance().fillRuleCalByRetrieval(ruleInfos, PlanSceneEnum.SWS, ruleField, false);

        for (BillDutyDateRuleInfo ruleInfo : ruleInfos) {
            // The inner map is created before the empty check, so a file whose rules all come back
            // empty still gets an empty inner map.
            Map<String, DynamicObject> ruleDyMap = attFileConfigRuleDyMap.computeIfAbsent(ruleInfo.getAttFileBoId(), key -> new LinkedHashMap<>(4));
            if (WTCCollections.isEmpty(ruleInfo.getRuleCalList())) {
                continue;
            }
            ruleDyMap.put(WTCDateUtils.date2Str(ruleInfo.getQueryDate(), "yyyy-MM-dd"), ruleInfo.getRuleCalList().get(0));
        }
        return attFileConfigRuleDyMap;
    }

    /**
     * Builds one plan request per entry that has a from-file and a swdate, fills all of them with
     * one call, and stores each plan, possibly null, under file and date string.
     */
    public Map<Long, Map<String, DynamicObject>> getAttFilePlanDyMap() {
        if (attFilePlanDyMap != null) {
            return attFilePlanDyMap;
        }
        List<BillDutyDatePlanInfo> billDutyDatePlanInfos = Lists.newArrayListWithExpectedSize(getBillEntryDys().size());
        for (DynamicObject billEntryDy : getBillEntryDys()) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date swDate = billEntryDy.getDate("swdate");
            if (attFileBoId == 0 || swDate == null) {
                continue;
            }
            BillDutyDatePlanInfo billDutyDatePlanInfo = new BillDutyDatePlanInfo(attFileBoId, billEntryDy.getDate("swdate"));
            billDutyDatePlanInfos.add(billDutyDatePlanInfo);
        }
        attFilePlanDyMap = Maps.newHashMapWithExpectedSize(getBillDys().size());
        // The empty map is cached before this return, so later calls do not rebuild it.
        if (billDutyDatePlanInfos.isEmpty()) {
            return attFilePlanDyMap;
        }
        BillPlanService.getInstance().fillPlanByAttFileAndDate(billDutyDatePlanInfos, AttFileScheduleEnum.SWSHIFT, "wtp_swshiftplan");
        for (BillDutyDatePlanInfo billDutyDatePlanInfo : billDutyDatePlanInfos) {
            Map<String, DynamicObject> planDyMap = attFilePlanDyMap.computeIfAbsent(billDutyDatePlanInfo.getAttFileBoId(), key -> new LinkedHashMap<>(4));
            planDyMap.put(WTCDateUtils.date2Str(billDutyDatePlanInfo.getQueryDate(), "yyyy-MM-dd"), billDutyDatePlanInfo.getPlanDy());
        }
        return attFilePlanDyMap;
    }

    /**
     * Version query with the permission flag set to false. It uses appId, mainFormId and permField
     * as they are at the first call.
     */
    public Map<Long, List<DynamicObject>> getAttFileVersionDyMap() {
        if (attFileVersionDyMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            attFileVersionDyMap = SwShiftBillDataService.getInstance().getAttFileVersionsMap(attFileBoIds, false, appId, mainFormId, permField);
        }
        return attFileVersionDyMap;
    }

    public Map<Long, Map<Date, Date>> getFrozenInfoMap() {
        if (frozenInfoMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            frozenInfoMap = SwShiftBillDataService.getInstance().queryAttFileFrozenData(attFileBoIds);
        }
        return frozenInfoMap;
    }

    /**
     * Same query with the permission flag set to true, cached separately from the permission-free
     * map.
     */
    public Map<Long, List<DynamicObject>> getAttFileHasRightVersionDyMap() {
        if (attFileHasRightVersionDyMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            attFileHasRightVersionDyMap = SwShiftBillDataService.getInstance().getAttFileVersionsMap(attFileBoIds, true, appId, mainFormId, permField);
        }
        return attFileHasRightVersionDyMap;
    }

    public Map<Long, DynamicObject> getAttFileBoDyMap() {
        if (attFileBoDyMap == null) {
            List<Long> attFileBoIds = getAttFileBoIds();
            attFileBoDyMap = SwShiftBillDataService.getInstance().getAttFileDys(attFileBoIds);
        }
        return attFileBoDyMap;
    }

    /**
     * Takes the header "attfile" of each bill and the from and to file of each entry, then removes
     * zero ids. It is a list, so duplicates stay in it.
     */
    private List<Long> getAttFileBoIds() {
        List<Long> attFileBoIds = Lists.newArrayListWithCapacity(getBillEntryDys().size() * 2);
        for (DynamicObject billDy : getBillDys()) {
            attFileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"));
        }
        for (DynamicObject entryDy : getBillEntryDys()) {
            attFileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(entryDy, "fromattfilebo"));
            attFileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(entryDy, "toattfilebo"));
        }
        attFileBoIds.removeIf(id -> id == 0);
        return attFileBoIds;
    }

    /**
     * Flattens each header's "entryentity" once. After that, setBillDys does not rebuild the list,
     * and only setBillEntryDys replaces it.
     */
    public List<DynamicObject> getBillEntryDys() {
        if (billEntryDys == null) {
            billEntryDys = Lists.newArrayList();
            for (DynamicObject billDy : billDys) {
                billEntryDys.addAll(billDy.getDynamicObjectCollection("entryentity"));
            }
        }
        return billEntryDys;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    /**
     * Replaces the headers without clearing any cache that is already built.
     */
    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public void setBillEntryDys(List<DynamicObject> billEntryDys) {
        this.billEntryDys = billEntryDys;
    }

    public void setOtherCurrBillEntryDys(List<DynamicObject> otherCurrBillEntryDys) {
        this.otherCurrBillEntryDys = otherCurrBillEntryDys;
    }

    public List<DynamicObject> getOtherCurrBillEntryDys() {
        if (otherCurrBillEntryDys == null) {
            otherCurrBillEntryDys = new ArrayList<>(0);
        }
        return otherCurrBillEntryDys;
    }

    /**
     * Has effect on the version caches only if called before their first load.
     */
    public void setRightAttr(String appId, String mainFormId, String permField) {
        this.appId = appId;
        this.mainFormId = mainFormId;
        this.permField = permField;
    }

    /**
     * When unset, a new empty map is returned but not stored, so writes to it are not kept.
     */
    public Map<String, Object> getCurrOpAttachmentMap() {
        if (currOpAttachmentMap == null) {
            return new HashMap<>(0);
        }
        return currOpAttachmentMap;
    }

    public void setCurrOpAttachmentMap(Map<String, Object> currOpAttachmentMap) {
        this.currOpAttachmentMap = currOpAttachmentMap;
    }

    /**
     * Created once and kept, so callers can append messages to the returned list.
     */
    public List<SwValidateMsgVo> getSwValidateMsgVos() {
        if (swValidateMsgVos == null) {
            swValidateMsgVos = new ArrayList<>(0);
        }
        return swValidateMsgVos;
    }

    /**
     * Rebuilt on every call, grouping entries by the id of their parent bill. Entries whose parent
     * is not a DynamicObject are left out.
     */
    public Map<Long, List<DynamicObject>> getGroupByBillMap() {
        Map<Long, List<DynamicObject>> retMap = Maps.newHashMapWithExpectedSize(getBillDys().size());
        getBillEntryDys().forEach(entryDy -> {
            if (entryDy.getParent() instanceof DynamicObject) {
                DynamicObject parentDy = (DynamicObject) entryDy.getParent();
                List<DynamicObject> entryDys = retMap.computeIfAbsent(parentDy.getLong("id"), key -> new ArrayList<>(0));
                entryDys.add(entryDy);
            }
        });
        return retMap;
    }

    public Map<Long, DynamicObject> getBillDyMap() {
        // Keys each bill by its id. When two bills share an id, the later one in the list wins.
        return getBillDys().stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }
}
