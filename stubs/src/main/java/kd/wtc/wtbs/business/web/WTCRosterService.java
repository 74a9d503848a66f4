// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.WTCRosterService, written from the project's callers.
package kd.wtc.wtbs.business.web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.BaseDataVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The person roster (wts_personroster) and org roster (wts_orgroster) as the sibling app serves them:
 * history save, current-roster queries, the per-day DutyShift view and the work-schedule days.
 */
public final class WTCRosterService {

    private static final String PERSON_ROSTER = "wts_personroster";
    private static final String ORG_ROSTER = "wts_orgroster";

    private WTCRosterService() {
    }

    /** History save: a row with a boid becomes its bo's new current version, a row without is a new bo. */
    public static void saveRosterData(DynamicObject[] rosterDys) {
        WTCCommonHisService.saveNotTimeHisModelData(rosterDys, PERSON_ROSTER);
    }

    /** One row per attendance file, roster date and roster type: the latest (modify time, then id). */
    public static DynamicObject[] getDistinctDys(DynamicObject[] rosterDys) {
        if (rosterDys == null) {
            return new DynamicObject[0];
        }
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject dy : rosterDys) {
            String key = genRosterDataUniqueKey(refId(dy, "attfilebase"), dy.getDate("rosterdate"), dy.getString("rostertype"));
            map.merge(key, dy, (old, cur) -> isLater(cur, old) ? cur : old);
        }
        return map.values().toArray(new DynamicObject[0]);
    }

    public static String genRosterDataUniqueKey(long attFileBoId, Date rosterDate, String rosterType) {
        return attFileBoId + "_" + (rosterDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(rosterDate)) + "_" + rosterType;
    }

    /** Current valid person rosters of the people and/or files in the range, one per file, date and type. */
    public static DynamicObject[] getPersonRosterWithFilter(Collection<Long> personIds, Collection<Long> attFileBoIds,
                                                            Date startDate, Date endDate, QFilter... filters) {
        List<QFilter> list = new ArrayList<>(currentRosterFilters(startDate, endDate));
        if (personIds != null) {
            list.add(new QFilter("attperson", "in", personIds));
        }
        if (attFileBoIds != null) {
            list.add(new QFilter("attfilebase", "in", attFileBoIds));
        }
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(list::add);
        }
        DynamicObject[] dys = new HRBaseServiceHelper(PERSON_ROSTER).loadDynamicObjectArray(list.toArray(new QFilter[0]));
        return getDistinctDys(dys);
    }

    public static DynamicObject[] getPersonRosterDy(Collection<Long> personIds, Date startDate, Date endDate) {
        return getPersonRosterWithFilter(personIds, null, startDate, endDate);
    }

    /** As getPersonRosterWithFilter for files; rosterType "0"/"1" narrows to plan/actual, null keeps both. */
    public static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(Collection<Long> attFileBoIds, Date startDate,
                                                                     Date endDate, String rosterType, QFilter... filters) {
        List<QFilter> list = new ArrayList<>();
        if (rosterType != null && !rosterType.isEmpty()) {
            list.add(new QFilter("rostertype", "=", rosterType));
        }
        if (filters != null) {
            list.addAll(Arrays.asList(filters));
        }
        return getPersonRosterWithFilter(null, attFileBoIds, startDate, endDate, list.toArray(new QFilter[0]));
    }

    /** Current org rosters (plain rows: id, boid, adminorg, rosterdate, islock, plancomplete, shift), one per org and date. */
    public static DynamicObject[] getAdminOrgRosterDy(Collection<Long> adminOrgIds, Date startDate, Date endDate, QFilter filter) {
        List<QFilter> list = new ArrayList<>(currentRosterFilters(startDate, endDate));
        list.add(new QFilter("adminorg", "in", adminOrgIds));
        if (filter != null) {
            list.add(filter);
        }
        DynamicObject[] dys = new HRBaseServiceHelper(ORG_ROSTER).queryOriginalArray(
                "id,boid,adminorg,rosterdate,islock,plancomplete,shift,modifytime", list.toArray(new QFilter[0]), "adminorg,rosterdate");
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject dy : dys) {
            map.merge(genRosterDataUniqueKey(dy.getLong("adminorg"), dy.getDate("rosterdate"), ""), dy,
                    (old, cur) -> isLater(cur, old) ? cur : old);
        }
        return map.values().toArray(new DynamicObject[0]);
    }

    /** Per attendance person, the roster days (plan and actual) in the range; rows are queried when not given. */
    public static Map<Long, List<DutyShift>> getShiftDutyMap(Collection<Long> personIds, Date startDate, Date endDate,
                                                             DynamicObject[] rosterDys) {
        DynamicObject[] dys = rosterDys != null ? rosterDys : getPersonRosterDy(personIds, startDate, endDate);
        return toDutyShiftMap(dys, startDate, endDate, dy -> refId(dy, "attperson"), new HashSet<>(personIds));
    }

    /** Per attendance file bo id, the roster days (plan and actual) in the range; rows are queried when not given. */
    public static Map<Long, List<DutyShift>> getShiftDutyMapByAttFileBaseBoId(Collection<Long> attFileBoIds, Date startDate,
                                                                              Date endDate, DynamicObject[] rosterDys) {
        DynamicObject[] dys = rosterDys != null ? rosterDys
                : getPersonRosterDyByAttFileBaseBoId(attFileBoIds, startDate, endDate, null);
        return toDutyShiftMap(dys, startDate, endDate, dy -> refId(dy, "attfilebase"), new HashSet<>(attFileBoIds));
    }

    private static Map<Long, List<DutyShift>> toDutyShiftMap(DynamicObject[] dys, Date startDate, Date endDate,
                                                             Function<DynamicObject, Long> keyFn, Set<Long> keys) {
        List<Long> dateTypeIds = new ArrayList<>();
        for (DynamicObject dy : dys) {
            dateTypeIds.add(refId(dy, "datetype"));
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
        Map<Long, List<DutyShift>> retMap = new HashMap<>();
        for (DynamicObject dy : dys) {
            Date date = dy.getDate("rosterdate");
            long key = keyFn.apply(dy);
            if (!keys.contains(key) || !inRange(date, startDate, endDate)) {
                continue;
            }
            retMap.computeIfAbsent(key, k -> new ArrayList<>()).add(toDutyShift(dy, dateTypeMap));
        }
        return retMap;
    }

    /** A roster row as a DutyShift (the shift version id is left to callers that know the versions). */
    public static DutyShift toDutyShift(DynamicObject dy, Map<Long, DateType> dateTypeMap) {
        DutyShift dutyShift = new DutyShift();
        dutyShift.setId(dy.getLong("id"));
        dutyShift.setBoId(dy.getLong("boid"));
        dutyShift.setAttFileBaseBoId(refId(dy, "attfilebase"));
        dutyShift.setRosterDate(WTCDateUtils.getZeroDate(dy.getDate("rosterdate")));
        dutyShift.setRosterType(dy.getString("rostertype"));
        dutyShift.setShiftId(refId(dy, "shift"));
        long dateTypeId = refId(dy, "datetype");
        dutyShift.setDateType(dateTypeId == 0L ? "" : String.valueOf(dateTypeId));
        DateType dateType = dateTypeMap.get(dateTypeId);
        dutyShift.setDateTypeModel(dateType);
        DateAttribute attribute = DateAttribute.fromById(refId(dy, "dateproperty"));
        dutyShift.setDateAttribute(attribute != null ? attribute : dateType != null ? dateType.getDateAttribute() : null);
        dutyShift.setHoliday(dy.getString("holiday") == null ? "" : dy.getString("holiday"));
        dutyShift.setLock(dy.getBoolean("islock"));
        dutyShift.setPlanComplete(dy.getBoolean("plancomplete"));
        dutyShift.setRosterSource(dy.getString("rostersource"));
        return dutyShift;
    }

    /** Work-schedule days (wtbd_workscheduleentryq rows) of the schedules in the range, keyed by wsId + "yyyy-MM-dd". */
    public static Map<String, DynamicObject> getWorkScheduleEntryMap(Date startDate, Date endDate, Set<Long> workScheduleIds) {
        Map<String, DynamicObject> retMap = new LinkedHashMap<>();
        if (workScheduleIds == null || workScheduleIds.isEmpty()) {
            return retMap;
        }
        QFilter filter = new QFilter("fid", "in", workScheduleIds);
        if (startDate != null) {
            filter.and(new QFilter("workdate", ">=", WTCDateUtils.getZeroDate(startDate)));
        }
        if (endDate != null) {
            filter.and(new QFilter("workdate", "<=", WTCDateUtils.getZeroDate(endDate)));
        }
        DynamicObject[] entries = new HRBaseServiceHelper("wtbd_workscheduleentryq").queryOriginalArray(
                "id,fid,workdate,shiftid,holidayid,etimezoneid,datetype,datetype.id,datepropertyid,datepropertyid.id,"
                        + "oridatetype,oridatetype.id,oridatepropertyid,oridatepropertyid.id", new QFilter[]{filter}, "workdate");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject entry : entries) {
            retMap.put(entry.getLong("fid") + format.format(entry.getDate("workdate")), entry);
        }
        return retMap;
    }

    /** A wtbd_shift entry row as a ShiftDetail. */
    public static ShiftDetail genShiftDetailObj(DynamicObject entry) {
        ShiftDetail detail = new ShiftDetail();
        detail.setOutWorkType(entry.getString("outworktype"));
        detail.setRefStartDay(entry.getString("refstartday"));
        detail.setRefEndDay(entry.getString("refendday"));
        detail.setShiftStartDate(entry.getInt("shiftstartdate"));
        detail.setShiftEndDate(entry.getInt("shiftenddate"));
        detail.setShiftStartDateStr(WTCDateUtils.secondToTime(detail.getShiftStartDate(), "h:m"));
        detail.setShiftEndDateStr(WTCDateUtils.secondToTime(detail.getShiftEndDate(), "h:m"));
        detail.setWorkTimeStart(entry.getBoolean("isworktimestart"));
        detail.setWorkTimeEnd(entry.getBoolean("isworktimeend"));
        detail.setWorkTime(entry.getBigDecimal("worktime"));
        DynamicObject period = entry.getDynamicObject("shiftperiod");
        if (period != null) {
            BaseDataVo vo = new BaseDataVo();
            vo.setId(period.getLong("id"));
            vo.setNumber(period.getString("number"));
            vo.setName(period.getString("name"));
            detail.setShiftPeriod(vo);
        }
        return detail;
    }

    private static List<QFilter> currentRosterFilters(Date startDate, Date endDate) {
        List<QFilter> list = new ArrayList<>();
        list.add(WTCHisServiceHelper.isCurrentVersion(true));
        list.add(WTCHisServiceHelper.dataStatusValidQFilter());
        if (startDate != null) {
            list.add(new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(startDate)));
        }
        if (endDate != null) {
            list.add(new QFilter("rosterdate", "<=", WTCDateUtils.getZeroDate(endDate)));
        }
        return list;
    }

    private static boolean inRange(Date date, Date startDate, Date endDate) {
        if (date == null) {
            return false;
        }
        Date day = WTCDateUtils.getZeroDate(date);
        return (startDate == null || !day.before(WTCDateUtils.getZeroDate(startDate)))
                && (endDate == null || !day.after(WTCDateUtils.getZeroDate(endDate)));
    }

    private static boolean isLater(DynamicObject cur, DynamicObject old) {
        Date curTime = cur.containsProperty("modifytime") ? cur.getDate("modifytime") : null;
        Date oldTime = old.containsProperty("modifytime") ? old.getDate("modifytime") : null;
        if (curTime != null && oldTime != null && curTime.compareTo(oldTime) != 0) {
            return curTime.after(oldTime);
        }
        return cur.getLong("id") > old.getLong("id");
    }

    /** The base data id held in a field of a loaded object or a plain row. */
    public static long refId(DynamicObject dy, String key) {
        long id = DynamicObject.toLong(dy.get(key + "_id"));
        return id != 0L ? id : DynamicObject.toLong(dy.get(key + ".id"));
    }
}
