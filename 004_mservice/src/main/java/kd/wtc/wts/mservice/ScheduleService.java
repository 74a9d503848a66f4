/*
 * Exposes a person's or attendance file's schedule as per-day maps keyed by yyyy-MM-dd, holding
 * the date attribute code and name, the rest flag, holiday ids and names, and sometimes an
 * exception flag or shift id. Month queries either trim raw duty shifts with filterRosterData and
 * shape them in setScheduleInfo, or go through genRosterData, which walks each day of a window and
 * picks the covering attendance file. isShiftPeriodOverlap resolves two work-schedule entries to
 * shift versions and compares their clock windows. It can do this one pair at a time or in
 * batches. The two sync entry points hand roster sync work to SyncRosterService, after checking
 * and converting the input.
 */
package kd.wtc.wts.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.syncroster.SyncRosterService;
import kd.wtc.wts.common.model.roster.ShiftInfoVo;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileModel;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileParam;
import kd.wtc.wts.mservice.api.IScheduleService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * <p>排班接口</p>
 */
public class ScheduleService implements IScheduleService {
    private static final Log LOGGER = LogFactory.getLog(ScheduleService.class);

    /**
     * 查询考勤档案在指定月的排班场景信息
     * 不可排班的休息日期无法返回
     * @param personId
     * @param yearMonth
     * @param type
     * @return  {"排班日期":{"dateattributename":"日期属性"，"dateattributecode":"日期属性编码","isoff":"是否休息","isexception","是否例外"},...}
     */
    @Override
    public Map<String, Map<String, Object>> queryScheduleInfo(Long personId, String yearMonth, String type) {
        LOGGER.info("RosterService.queryRosterInfo, personId:{}, yearMonth:{}, type: {}",personId,yearMonth,type);
        // Both arguments are required; the month string is then turned into the first and last day
        // of that month, which bound every lookup below.
        if (personId == null || HRStringUtils.isEmpty(yearMonth)) {
            throw new KDBizException("request param personId and yearMonth could not be null");
        }
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(yearMonth);

        // 1.获取周期内的排班
        DynamicObject[] rosterDyArray = WTCRosterService.getPersonRosterDy(Collections.singletonList(personId),
                beginDayOfMonth, lastDayOfMonth);

        // 2.获取周期内的值班信息
        Map<Long, List<DutyShift>> shiftDutyMap = WTCRosterService.getShiftDutyMap(Collections.singletonList(personId),
                beginDayOfMonth, lastDayOfMonth, rosterDyArray);
        // No duty shift for the person in the month makes the method return null rather than an
        // empty map, so callers must handle null.
        List<DutyShift> dutyShifts = shiftDutyMap.get(personId);
        if (CollectionUtils.isEmpty(dutyShifts)) {
            return null;
        }

        // 3过滤值班信息
        List<DutyShift> dutyShiftList = filterRosterData(dutyShifts);

        // 4.获取班次是否休息
        Map<Long, Boolean> shiftMap = RosterService.getInstance().getShiftIsOffInfo(dutyShiftList);
        // holidayMap (duty shift id to holiday ids) and holidayIdSet start empty and are handed to
        // getHolidayDetail; setScheduleInfo later reads holidayMap, so that call is the only place
        // it can be filled.
        Map<Long, Set<Long>> holidayMap = new HashMap<>(16);
        Set<Long> holidayIdSet = new HashSet<>(10);
        // 5.获取假期明细
        Map<Long, String> holidayDetailMap = RosterService.getInstance().getHolidayDetail(dutyShiftList, holidayMap, holidayIdSet);

        // 6.获取该用户该月份的排班例外
        List<String> exDateList = (List<String>) WTCServiceHelper.invokeBizService("wtc", "wtte", "IExRecordService",
                "getExDateByPersonMonth",new Object[]{personId,yearMonth,type});
        // 7.设置返回值
        return setScheduleInfo(dutyShiftList, holidayMap, holidayDetailMap, shiftMap, exDateList);
    }

    /**
     * 查询考勤档案在指定月的排班场景信息
     * 不可排班的休息日期无法返回
     * @param personId
     * @param yearMonth
     * @param typeIdSet
     * @return {"排班日期":{"dateattributename":"日期属性"，"dateattributecode":"日期属性编码","isoff":"是否休息","isexception","是否例外"},...}
     */
    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByPersonId(Long personId, String yearMonth, Set<Long> typeIdSet) {
        LOGGER.info("RosterService.queryRosterInfo, personId:{}, yearMonth:{}, type: {}",personId,yearMonth,typeIdSet);
        if (personId == null || HRStringUtils.isEmpty(yearMonth)) {
            throw new KDBizException("request param personId and yearMonth could not be null");
        }
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(yearMonth);
        // Unlike queryScheduleInfo(Long, String, String), this path resolves the person's
        // attendance files and builds the result day by day through genRosterData, so the entries
        // also carry shiftid.
        return queryScheduleInfo(personId, typeIdSet, beginDayOfMonth, lastDayOfMonth);
    }

    /**
     * 查询考勤档案在指定月的排班场景信息
     * 不可排班的休息日期无法返回
     * @param personId
     * @param yearMonth
     * @param typeIdSet
     * @param fileBoIds
     * @return {"排班日期":{"dateattributename":"日期属性"，"dateattributecode":"日期属性编码","isoff":"是否休息","isexception","是否例外"},...}
     */
    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByPersonIdAndFileBoId(Long personId, String yearMonth, Set<Long> typeIdSet, List<Long> fileBoIds) {
        LOGGER.info("RosterService.queryRosterInfo, personId:{}, yearMonth:{}, type: {}, boid:{}",personId,yearMonth,typeIdSet,fileBoIds);
        if (personId == null || HRStringUtils.isEmpty(yearMonth)) {
            throw new KDBizException("request param personId and yearMonth could not be null");
        }
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(yearMonth);
        // fileBoIds narrows the attendance-file lookup to those business ids; null or empty leaves
        // it unrestricted.
        return queryScheduleInfo(personId, typeIdSet, beginDayOfMonth, lastDayOfMonth, fileBoIds);
    }

    private Map<String, Map<String, Object>> queryScheduleInfo(Long personId, Set<Long> typeIdSet, Date startDate, Date endDate) {
        // Passing null for fileBoIds makes getAttFileBoDyMapByPersonId skip the boid filter.
        return queryScheduleInfo(personId, typeIdSet, startDate, endDate, null);
    }

    private Map<String, Map<String, Object>> queryScheduleInfo(Long personId, Set<Long> typeIdSet, Date startDate, Date endDate, List<Long> fileBoIds) {
        // 获取考勤档案信息
        Map<Long, DynamicObject> attFileDys = getAttFileBoDyMapByPersonId(personId, fileBoIds);
        // Holds, per attendance file boid, the part of [startDate, endDate] that file covers; it
        // is sent only to the exception-record service.
        Map<Long, Tuple<Date,Date>> attFileBoidMap = Maps.newHashMapWithExpectedSize(attFileDys.size());
        for (Map.Entry<Long,DynamicObject> attFileBoDyEntry : attFileDys.entrySet() ) {
            DynamicObject attFileBoDy = attFileBoDyEntry.getValue();
            Date fileStartDate = attFileBoDy.getDate("startdate");
            Date fileEndDate = attFileBoDy.getDate("enddate");
            // An open-ended file gets a far-future end date so it still counts as covering the
            // requested window.
            if(fileEndDate==null){
                fileEndDate= WTCDateUtils.str2Date("2999-12-31", "yyyy-MM-dd");
            }
            // Files with no start date, or whose span lies wholly before or after the window, get
            // no entry and so add no exception dates.
            if(fileStartDate==null||fileStartDate.after(endDate)||fileEndDate == null ||fileEndDate.before(startDate)){
                continue;
            }
            // The window is clipped to the overlap, e.g. a file starting on the 10th against a
            // whole-month window gives the 10th to month end. genRosterData below still receives
            // the unclipped startDate and endDate.
            attFileBoidMap.put(attFileBoDyEntry.getKey(), new Tuple<>(WTCDateUtils.getMaxDate(fileStartDate,startDate),WTCDateUtils.getMinDate(fileEndDate,endDate)));
        }
        //获取排班例外
        List<String> exDateList =
                (List<String>) WTCServiceHelper.invokeBizService("wtc", "wtte", "IExRecordService", "getExRecordByAttFileBo", new Object[]{personId, attFileBoidMap, typeIdSet});

        // 3.返回值处理
        return genRosterData(attFileDys, startDate, endDate, exDateList );
    }

    /**
     * 查询考勤档案在指定月的排班场景信息
     * 不可排班的休息日期无法返回
     * @param attFileBoId
     * @param yearMonth
     * @param typeIdSet
     * @return {"排班日期":{"dateattributename":"日期属性"，"dateattributecode":"日期属性编码","isoff":"是否休息","isexception","是否例外"},...}
     */
    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long attFileBoId, String yearMonth, Set<Long> typeIdSet) {
        LOGGER.info("RosterService.queryRosterInfo, attFileBoId:{}, yearMonth:{}, typeIdSet: {}",attFileBoId,yearMonth,typeIdSet);
        if (attFileBoId == null || HRStringUtils.isEmpty(yearMonth)) {
            throw new KDBizException("request param personId and yearMonth could not be null");
        }
        // Same month bounds as the person-based queries, but the rosters are read by attendance
        // file id, and only rows whose shift is not 0 are kept.
        Date startDate = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date endDate = WTCDateUtils.getLastDayOfMonth(yearMonth);
        //只查询有效排班数据
        QFilter qFilter = new QFilter("shift", "!=", 0L);
        //获取排班
        DynamicObject[] rosterDyArray = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(Collections.singletonList(attFileBoId),
                startDate, endDate, null, qFilter);
        Map<Long, List<DutyShift>> shiftDutyMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(Collections.singletonList(attFileBoId),startDate,endDate,rosterDyArray);
        // The map is keyed by the attendance file boid here, so lookup uses attFileBoId, not a
        // person id; an empty list returns null.
        List<DutyShift> dutyShifts = shiftDutyMap.get(attFileBoId);
        if (CollectionUtils.isEmpty(dutyShifts)) {
            return null;
        }

        //获取考勤档案信息
        DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance()
                .queryOneAttFile("id,name,attperson", attFileBoId);

        // The file's attperson id is needed because exceptions are still fetched per person and
        // month, not per file.
        long attPersonId = dynamicObject.getLong("attperson");
        // 过滤值班信息
        List<DutyShift> dutyShiftList = filterRosterData(dutyShifts);
        // From here the flow matches queryScheduleInfo(Long, String, String): dedupe per day, rest
        // flags per shift id, holiday details, then setScheduleInfo.
        Map<Long, Boolean> shiftMap = RosterService.getInstance().getShiftIsOffInfo(dutyShiftList);
        Map<Long, Set<Long>> holidayMap = new HashMap<>(16);
        Set<Long> holidayIdSet = new HashSet<>(10);
        Map<Long, String> holidayDetailMap = RosterService.getInstance().getHolidayDetail(dutyShiftList, holidayMap, holidayIdSet);
        //调用获取排班例外
        List<String> exDateList =
                (List<String>) WTCServiceHelper.invokeBizService("wtc", "wtte", "IExRecordService", "getExDateByPersonMonth", new Object[]{attPersonId, yearMonth, typeIdSet});
        //设置返回值
        return setScheduleInfo(dutyShiftList, holidayMap, holidayDetailMap, shiftMap, exDateList);
    }

    /**
     * 设置返回值
     * @param dutyShiftList
     * @param holidayMap
     * @param holidayDetailMap
     * @param shiftMap
     * @param exDateList
     * @return
     */
    private Map<String, Map<String, Object>> setScheduleInfo(List<DutyShift> dutyShiftList, Map<Long, Set<Long>> holidayMap, Map<Long, String> holidayDetailMap, Map<Long, Boolean> shiftMap, List<String> exDateList) {
        // Builds one detail map per filtered duty shift, keyed by its roster date as yyyy-MM-dd; a
        // later shift on the same formatted date would overwrite an earlier one, which
        // filterRosterData is meant to prevent.
        Map<String, Map<String, Object>> map = new HashMap<>(32);
        for (DutyShift dutyShift : dutyShiftList) {
            Map<String, Object> detail = new HashMap<>(16);
            String dateAttributeCode = dutyShift.getDateAttribute().getCode();
            String dateAttributeName = DateAttribute.from(dateAttributeCode).getName();
            detail.put("dateattributename", dateAttributeName);
            detail.put("dateattributecode", dateAttributeCode);
            long shiftId = dutyShift.getShiftId();
            // Holidays are attached only when getHolidayDetail recorded some for this duty shift
            // id; a holiday id missing from holidayDetailMap yields a null entry in the name set.
            if (holidayMap.containsKey(dutyShift.getId())) {
                Set<Long> dutyHolidayIdSet = holidayMap.get(dutyShift.getId());
                Set<String> dutyHolidayNameSet = dutyHolidayIdSet.stream().map(holidayDetailMap::get).collect(Collectors.toSet());
                detail.put("holidayidset", dutyHolidayIdSet);
                detail.put("holidaynameset", dutyHolidayNameSet);
            }
            //isoff:是否休息,true休息
            detail.put("isoff", Boolean.TRUE.equals(shiftMap.get(shiftId)));

            // The same yyyy-MM-dd string is both the result key and the value matched against
            // exDateList, so the exception service must return dates in that format.
            String rosterDate = WTCDateUtils.date2Str(dutyShift.getRosterDate(),"yyyy-MM-dd");
            //isexception：是否例外
            detail.put("isexception",exDateList.contains(rosterDate));
            map.put(rosterDate, detail);
        }
        return map;
    }

    /**
     * 过滤值班信息
     * 考勤位置优先
     * @param dutyShifts
     * @return
     */
    private List<DutyShift> filterRosterData(List<DutyShift> dutyShifts) {
        // Keeps at most one duty shift per calendar day, drops shifts with id 0, and, when a day
        // has several, prefers a roster of type "1" over any other.
        List<DutyShift> dutyShiftList = new ArrayList<>(dutyShifts.size());
        // 按值班日期排序
        dutyShifts.sort((e1, e2) -> {
            // Entries on the same calendar day compare equal, so List.sort, which is stable, keeps
            // their original relative order within a day.
            if (DateUtils.isSameDay(e1.getRosterDate(), e2.getRosterDate())) {
                return 0;
            }
            return e1.getRosterDate().after(e2.getRosterDate()) ? 1 : -1;
        });

        int keptCount = 0;
        for (DutyShift dutyShift : dutyShifts) {
            // keptCount always equals dutyShiftList.size(), so lastKept is simply the most
            // recently kept entry, or null before the first.
            DutyShift lastKept  = ((keptCount > 0) && (dutyShiftList.size() == keptCount)) ? dutyShiftList.get(keptCount - 1) : null;
            // A shift id of 0 is never kept, and it is also never compared against lastKept.
            if (dutyShift.getShiftId() != 0) {
                // rosterType：1 表示是 考勤位置
                if ((lastKept != null) && DateUtils.isSameDay(lastKept.getRosterDate(), dutyShift.getRosterDate())) {
                    // 考勤位置优先
                    if (!StringUtils.equals(lastKept.getRosterType(), "1")) {
                        // The kept entry is replaced unless it has roster type "1". E.g. same-day
                        // entries of types "0","1","0" keep "0", then swap to "1", then keep "1".
                        // With "0","0" the later one wins.
                        dutyShiftList.set(keptCount - 1, dutyShift);
                    }
                } else {
                    keptCount++;
                    dutyShiftList.add(dutyShift);
                }
            }
        }
        // The caller's list is overwritten with the filtered result, so the original list, taken
        // from the duty-shift map, no longer holds the dropped entries.
        dutyShifts.clear();
        dutyShifts.addAll(dutyShiftList);
        return dutyShiftList;
    }

    /**
     *  前班结束时间和次班开始时间是否重叠（是否有交集）
     * @param startDate n班日期
     * @param startDateWorkScheduleId n班工作制方案
     * @param endDate n+1班日期
     * @param endDateWorkScheduleId n+1班工作制方案
     * @return
     */
    @Override
    public boolean isShiftPeriodOverlap(Date startDate, Long startDateWorkScheduleId, Date endDate, Long endDateWorkScheduleId) {
        LOGGER.info("ScheduleService.isShiftPeriodOverlap   startDate:{}, startDateWorkScheduleId:{}, endDate:{}, endDateWorkScheduleId:{}",
                startDate, startDateWorkScheduleId, endDate, endDateWorkScheduleId);

            // Any missing date or a null or 0 work schedule id means no overlap; nothing is
            // queried.
            if (startDate == null || startDateWorkScheduleId == null || startDateWorkScheduleId == 0
                || endDate == null || endDateWorkScheduleId == null || endDateWorkScheduleId == 0) {
            return false;
        }
        // 1.获取班次id
        Map<String, DynamicObject> startDateWorkScheduleEntryMap = WTCRosterService.getWorkScheduleEntryMap(startDate,
                startDate, new HashSet<>(Collections.singletonList(startDateWorkScheduleId)));
        Map<String, DynamicObject> endDateWorkScheduleEntryMap = WTCRosterService.getWorkScheduleEntryMap(endDate,
                endDate, new HashSet<>(Collections.singletonList(endDateWorkScheduleId)));
        if (startDateWorkScheduleEntryMap == null || endDateWorkScheduleEntryMap == null) {
            return false;
        }

        // Entries are looked up by the schedule id followed directly by the date formatted as
        // yyyy-MM-dd, e.g. id 1001 on day D gives "1001" plus D's date string.
        String startDateAndScheduleIdKey = startDateWorkScheduleId + HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        String endDateAndScheduleIdKey = endDateWorkScheduleId + HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
        DynamicObject startDateScheduleEntryDy = startDateWorkScheduleEntryMap.get(startDateAndScheduleIdKey);
        DynamicObject endDateScheduleEntryDy = endDateWorkScheduleEntryMap.get(endDateAndScheduleIdKey);
        if (startDateScheduleEntryDy == null || endDateScheduleEntryDy == null) {
            return false;
        }
        long startDateShiftId = startDateScheduleEntryDy.getLong("shiftid");
        long endDateShiftId = endDateScheduleEntryDy.getLong("shiftid");

        // A missing shift (0), or the same shift on both days, is reported as no overlap.
        if (startDateShiftId == 0 || endDateShiftId == 0 || startDateShiftId == endDateShiftId) {
            return false;
        }

        // 2.获取班次具体数据
        RosterDataService instance = RosterDataService.getInstance();
        // Both shifts' history records are fetched in one call and grouped by boid, so that
        // getShiftVersionInfo can pick the version valid on each date.
        List<ShiftInfoVo> shiftInfoVos = instance.queryShiftHisInfoByBoId(new HashSet<Long>(Arrays.asList(startDateShiftId,endDateShiftId)));
        Map<Long, List<ShiftInfoVo>> shiftInfoVoMap = shiftInfoVos.stream()
                .collect(Collectors.groupingBy(ShiftInfoVo::getBoid));
        ShiftInfoVo startDateShiftInfoVo = instance.getShiftVersionInfo(shiftInfoVoMap.get(startDateShiftId), startDate);
        ShiftInfoVo endDateShiftInfoVo =instance.getShiftVersionInfo(shiftInfoVoMap.get(endDateShiftId), endDate);
        // No version found, or a shift flagged isOffNonPlan, gives false before any times are
        // compared.
        if (startDateShiftInfoVo == null || endDateShiftInfoVo == null
                || startDateShiftInfoVo.isOffNonPlan() || endDateShiftInfoVo.isOffNonPlan()) {
            return false;
        }

        // 3.判断两段时间是否有交集
        Date currentStartTime = HRDateTimeUtils.addSecond(startDate, startDateShiftInfoVo.getStartTime());
        // Shift start and end times are added as second offsets to their own day. E.g. an end time
        // of 108000 on day D lands 6 hours into D+1.
        Date currentEndTime = HRDateTimeUtils.addSecond(startDate, startDateShiftInfoVo.getEndTime());
        Date nextStartTime =  HRDateTimeUtils.addSecond(endDate, endDateShiftInfoVo.getStartTime());
        Date nextEndTime = HRDateTimeUtils.addSecond(endDate, endDateShiftInfoVo.getEndTime());
        // True if either bound of the first shift falls after either bound of the second. E.g.
        // first ends at D+1 06:00 and second starts D+1 05:00, so the end is after the next start
        // and the result is true.
        return  (currentStartTime.after(nextStartTime) || currentEndTime.after(nextStartTime)
                || currentStartTime.after(nextEndTime) || currentEndTime.after(nextEndTime));
    }

    /**
     * 批量判断n班结束时间和n+1班开始时间是否重叠（是否有交集）
     * @return key：bizKey，value：是否重叠
     */
    @Override
    public Map<String, Boolean> isShiftPeriodOverlap(List<Map<String, Object>> queryParam) {
        // Requests go to the batching helper in batches of 1000; returnMap is passed in to collect
        // what each batch returns.
        Map<String, Boolean> returnMap = Maps.newHashMapWithExpectedSize(queryParam.size());
        WTCBatchHandleUtils.batchHandleMap(returnMap, queryParam, 1000, this::batchAccessIsShiftPeriodOverlap);
        return returnMap;
    }

    private Map<String, Boolean> batchAccessIsShiftPeriodOverlap(List<Map<String, Object>> queryParam){
        if (queryParam == null) {
            return null;
        }
        Map<String, Boolean> returnMap = Maps.newHashMapWithExpectedSize(queryParam.size());
        queryParam.forEach(item -> {
            // Each item must carry these keys with exactly these types; a value of another type,
            // such as an Integer id, fails the cast.
            String bizKey = (String)item.get("bizKey");
            Date startDate = (Date)item.get("startDate");
            Long startDateWorkScheduleId = (Long)item.get("startDateWorkScheduleId");
            Date endDate = (Date)item.get("endDate");
            Long endDateWorkScheduleId = (Long)item.get("endDateWorkScheduleId");
            // Invalid items map to FALSE, but only when they have a bizKey; items without bizKey
            // never appear in the result.
            if (startDate == null || startDateWorkScheduleId == null || startDateWorkScheduleId == 0
                    || endDate == null || endDateWorkScheduleId == null || endDateWorkScheduleId == 0) {
                if (bizKey != null) {
                    returnMap.put(bizKey, Boolean.FALSE);
                }
                return;
            }
            if (bizKey != null) {
                returnMap.put(bizKey, isShiftPeriodOverlap(startDate, startDateWorkScheduleId,
                        endDate, endDateWorkScheduleId));
            }
        });
        return returnMap;
    }


    /**
     * 同步考勤档案事件引起的排班数据
     * @param requestParam
     */
    @Override
    public void syncRosterData(Map<Long, Long> requestParam) {
        // The whole map is logged only when it has at most 500 entries; larger maps log just their
        // size.
        LOGGER.info("ScheduleService.syncRosterDate ...start:{}, requestParam: {},", System.currentTimeMillis(),
                requestParam.size() <= 500 ? requestParam : requestParam.size());
        if (CollectionUtils.isEmpty(requestParam)) {
            return;
        }
        // An empty map returns early above, so only non-empty requests reach SyncRosterService.
        SyncRosterService.getInstance().syncRosterData(requestParam);
        LOGGER.info("ScheduleService.syncRosterData.end:{}", System.currentTimeMillis());
    }

    /**
     * 查询指定档案指定周期的排班数据
     * @param attFileBoId
     * @param startDate
     * @param endDate
     * @return
     */
    public Map<String, Map<String, Object>> queryRosterDataByFileId( Long attFileBoId, Date startDate, Date endDate) {
        // 1.获取考勤档案
        Map<Long, DynamicObject> attFileDyMap = getAttFileBoDyMapByBoId(Collections.singletonList(attFileBoId));
        // No exception list is passed, so the returned day maps never contain isexception.
        return genRosterData(attFileDyMap, startDate, endDate, null);
    }

    /**
     * 查询指定档案指定周期的排班数据
     * @param attFileBoIds
     * @param startDate
     * @param endDate
     * @return
     */
    public Map<Long, Map<String, Map<String, Object>>> queryRosterDataByFileIds( List<Long> attFileBoIds, Date startDate, Date endDate) {
        // Missing ids or dates give an empty map rather than null or an exception.
        if (attFileBoIds == null || attFileBoIds.isEmpty() || startDate == null || endDate == null)
            return new HashMap<>(0);

        // 1.获取考勤档案
        Map<Long, DynamicObject> attFileDyMap = getAttFileBoDyMapByBoId(attFileBoIds);

        Map<Long, Map<String, Map<String, Object>>> retMap = Maps.newLinkedHashMapWithExpectedSize(attFileBoIds.size());
        // Duty shifts for all requested files are fetched in a single call and shared by every
        // per-file genRosterData run.
        DutyShiftResponse dutyResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
                new ArrayList<>(attFileBoIds), startDate, endDate);
        for(Long attFileBoId : attFileBoIds) {
            DynamicObject attFileDy = attFileDyMap.get(attFileBoId);
            if (attFileDy == null) {
                continue;
            }
            // Each file is processed alone with its own single-entry map; boids not found in
            // attFileDyMap are skipped, and the result keeps input order through the linked map.
            Map<String, Map<String, Object>> currMap = genRosterData(Collections.singletonMap(attFileBoId, attFileDy), startDate, endDate, null, dutyResponse);
            retMap.put(attFileBoId, currMap);
        }
        return retMap;
    }

    /**
     * 根据用户ID查询时间范围内的排班数据
     * @param personId
     * @param startDate
     * @param endDate
     * @return
     */
    @Override
    public Map<String, Map<String, Object>> queryRosterDataByPersonId( Long personId, Date startDate, Date endDate) {
        // 1.获取考勤档案
        Map<Long, DynamicObject> attFileDyMap = getAttFileBoDyMapByPersonId(personId, null);
        return genRosterData(attFileDyMap, startDate, endDate, null);
    }

    /**
     * 根据用户ID查询时间范围内的排班数据
     * @param personIds
     * @param startDate
     * @param endDate
     * @return
     */
    @Override
    public Map<Long, Map<String, Map<String, Object>>> queryRosterDataByPersonIds( List<Long> personIds, Date startDate, Date endDate) {
        if (personIds == null || personIds.isEmpty() || startDate == null || endDate == null)
            return new HashMap<>(0);

        // 1.获取考勤档案
        Map<Long, Map<Long, DynamicObject>> attFileBoDyMapByPersonId = getAttFileBoDyMapByPersonId(personIds);

        Map<Long, Map<String, Map<String, Object>>> retMap = Maps.newLinkedHashMapWithExpectedSize(personIds.size());
        // All attendance file boids of all persons are flattened into one duty-shift query.
        DutyShiftResponse dutyResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoDyMapByPersonId.values().stream()
                .map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toList()), startDate, endDate);
        for (Long personId : personIds) {
            Map<Long, DynamicObject> personFileDys = attFileBoDyMapByPersonId.get(personId);
            // Persons with no attendance file are left out of the result instead of mapping to an
            // empty map.
            if (personFileDys == null || personFileDys.isEmpty()) {
                continue;
            }
            Map<String, Map<String, Object>> currMap = genRosterData(personFileDys, startDate, endDate, null, dutyResponse);
            retMap.put(personId, currMap);
        }
        return retMap;
    }

    private Map<String, Map<String, Object>> genRosterData( Map<Long, DynamicObject> attFileBoDyMap, Date startDate, Date endDate, List<String> exDateList ) {

        // Fetches duty shifts for every file in the map over the whole window, then delegates to
        // the five-argument variant.
        DutyShiftResponse dutyResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
                new ArrayList<>(attFileBoDyMap.keySet()), startDate, endDate);
        return genRosterData(attFileBoDyMap, startDate, endDate, exDateList, dutyResponse);
    }


    private Map<String, Map<String, Object>> genRosterData( Map<Long, DynamicObject> attFileBoDyMap, Date startDate, Date endDate, List<String> exDateList, DutyShiftResponse dutyResponse) {

        // Collects holiday ids across all days so their names can be resolved with one query after
        // the loop.
        Set<Long> holidayIdSet = new HashSet<>(16);

        Calendar instance = Calendar.getInstance();
        instance.setTime(startDate);
        Map<String, Map<String, Object>> retMap = Maps.newLinkedHashMapWithExpectedSize(30);

        // Walks day by day from startDate to endDate inclusive; the Calendar keeps startDate's
        // time of day, and every continue must advance it first or the loop never ends.
        for (Date currDate = instance.getTime(); !currDate.after(endDate); currDate = instance.getTime()) {

            DynamicObject currAttFileDy = null;
            // The first file whose start-to-end span contains the day wins; files with a null
            // start or end date are never chosen here.
            for(DynamicObject attFileDy: attFileBoDyMap.values()){
                long attFileBoId = attFileDy.getLong("boid");
                Date fileStartDate = attFileDy.getDate("startdate");
                Date fileEndDate = attFileDy.getDate("enddate");

                if(fileEndDate!=null&&fileStartDate!=null){
                    if(WTCDateUtils.betweenDay(currDate, fileStartDate, fileEndDate)){
                        currAttFileDy = attFileDy;
                        break;
                    }
                }
            }
            // Days with no covering file, or no duty shift for that file, are absent from the
            // result.
            if(currAttFileDy==null){
                instance.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }
            long attFileBoId = currAttFileDy.getLong("boid");
            Optional<DutyShift> dutyShiftOp = dutyResponse.getDutyShift(attFileBoId, currDate);
            if (!dutyShiftOp.isPresent()) {
                instance.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }
            DutyShift dutyShift = dutyShiftOp.get();
            Map<String, Object> detail =Maps.newHashMap();
            String dateAttributeCode = dutyShift.getDateAttribute().getCode();
            String dateAttributeName = DateAttribute.from(dateAttributeCode).getName();
            detail.put("dateattributename", dateAttributeName);
            detail.put("dateattributecode", dateAttributeCode);

            // A day with a duty shift but no current shift history record is also left out, since
            // only this branch puts an entry in retMap.
            Shift shift = dutyResponse.getCurrShiftHis(attFileBoId, currDate).orElse(null);
            if (shift != null) {
               {
                    // Holiday ids arrive as a comma-separated string, e.g. "3,7" gives {3, 7}; a
                    // non-numeric part makes Long.parseLong throw.
                    if(HRStringUtils.isNotEmpty(dutyShift.getHoliday())){
                        Set<Long> holidayIds = Arrays.stream(dutyShift.getHoliday().split(","))
                                .map(Long::parseLong).collect(Collectors.toSet());
                        holidayIdSet.addAll(holidayIds);
                        detail.put("holidayidset", holidayIds);
                    }
                    //isoff:是否休息,true休息
                    detail.put("isoff", shift.isOff());
                    detail.put("shiftid", shift.getId());

                    String rosterDate = WTCDateUtils.date2Str(dutyShift.getRosterDate(), "yyyy-MM-dd");
                    //isexception：是否例外
                    if (exDateList != null) {
                        // isexception is set only when an exception list was supplied; the file-id
                        // and person-id range queries pass null.
                        detail.put("isexception", exDateList.contains(rosterDate));
                    }
                    retMap.put(rosterDate, detail);
                }
            }
            // Advancing by DAY_OF_YEAR rolls into the next month and year as needed.
            instance.add(Calendar.DAY_OF_YEAR, 1);
        }
        // 批量查询假期名称
        Map<Long, String> holidayNameMap = RosterDataService.getInstance().queryHolidayNameMap(holidayIdSet);
        // Holiday names are filled in afterwards for every entry that has holidayidset; an id with
        // no name in holidayNameMap becomes a null entry.
        for (Map<String, Object> map : retMap.values()) {
            Object obj = map.get("holidayidset");
            if (obj instanceof Set) {
                Set<String> holidayNames = ((Set<Long>) obj).stream().map(holidayNameMap::get).collect(Collectors.toSet());
                map.put("holidaynameset", holidayNames);
            }
        }
        return retMap;
    }

    //获取用户考勤档案
    private Map<Long, DynamicObject> getAttFileBoDyMapByPersonId(long personId, List<Long> fileBoIds) {

        // Queries attendance files for one person with the base properties, current records, no
        // permission check and no status filter. personId is a primitive, so a null Long from a
        // caller fails on unboxing.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttPersonId(personId);
        if (fileBoIds != null && !fileBoIds.isEmpty()) {
            attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIds));
        }
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // The toMap below has no merge function, so two records with the same boid throw
        // IllegalStateException.
        attFileQueryParam.setAttStatus(null);
        //获取考勤档案
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity()));
    }

    private Map<Long, Map<Long, DynamicObject>> getAttFileBoDyMapByPersonId(List<Long> personIds) {

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // attperson is added to the base properties because the result is grouped by that person
        // id.
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties + "," + "attperson");
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(personIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        //获取考勤档案
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Groups files by person, then by boid within each person; on duplicate boids the later
        // record wins.
        return fileDys.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"), Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (o1, o2) -> o2)));
    }

    private Map<Long, DynamicObject> getAttFileBoDyMapByBoId(List<Long> fileBoIds) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Loads files by business id with the usual property set; duplicate boids keep the later
        // record.
        attFileQueryParam.setProperties(AttFileQueryParam.usuallyProperties);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        //获取考勤档案
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).
                stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 根据考勤档案同步排班数据
     * @param async true-是异步
     * @param attFileWsDataList 考勤档案数据列表
     * @return
     */
    @Override
    public Map<String, Object> syncRosterByAttFile(boolean async, List<Map<String, String>> attFileWsDataList) {
        LOGGER.info("ScheduleService.syncRosterByAttFile.start:{}", System.currentTimeMillis());
        Map<String, Object> resultMap = Maps.newHashMap();
        SyncRosterFileParam syncRosterFileParam = new SyncRosterFileParam();
        // Validation fills syncRosterFileParam and, on failure, writes a message into resultMap;
        // sync runs only when it returns true.
        boolean validate = validateAndConvertParam(async, attFileWsDataList, resultMap, syncRosterFileParam);

        if (validate) {
            // 同步至排班数据
            SyncRosterService.getInstance().executeAutoSyncRosterByFile(syncRosterFileParam, resultMap);
            // success is set only after the sync call returns; if that call throws, the exception
            // propagates and no success flag is written.
            resultMap.put("success", Boolean.TRUE);
        } else {
            resultMap.put("success", Boolean.FALSE);
        }
        LOGGER.info("ScheduleService.syncRosterByAttFile.end:{}", System.currentTimeMillis());
        return resultMap;
    }

    private boolean validateAndConvertParam(boolean async, List<Map<String, String>> attFileWsDataList, Map<String, Object> resultMap,
                                            SyncRosterFileParam syncRosterFileParam) {

        // A null or empty list is rejected at once with an input error message.
        if (WTCCollections.isEmpty(attFileWsDataList)) {
            resultMap.put("message", "input param error.");
            return false;
        }
        try {
            syncRosterFileParam.setAsync(async);
            List<SyncRosterFileModel> syncRosterFileModels = Lists.newArrayListWithCapacity(attFileWsDataList.size());
            for (Map<String, String> dataMap : attFileWsDataList) {
                String attFileBoId = dataMap.get("attFileBoId");
                String orgId = dataMap.get("orgId");
                String startDate = dataMap.get("startDate");
                String endDate = dataMap.get("endDate");
                String workSchId = dataMap.get("workSchId");

                SyncRosterFileModel syncRosterFileModel = new SyncRosterFileModel();
                // All five keys are read as strings and parsed; a missing or non-numeric id makes
                // Long.parseLong throw, which the generic catch reports as a convert error.
                syncRosterFileModel.setAttFileBoId(Long.parseLong(attFileBoId));
                syncRosterFileModel.setOrgId(Long.parseLong(orgId));
                syncRosterFileModel.setStartDate(WTCDateUtils.parseDate(startDate, "yyyy-MM-dd"));
                syncRosterFileModel.setEndDate(WTCDateUtils.parseDate(endDate, "yyyy-MM-dd"));
                syncRosterFileModel.setWorkSchId(Long.parseLong(workSchId));
                syncRosterFileModels.add(syncRosterFileModel);
            }
            // Rows are grouped by attendance file boid, so one file may carry several date ranges
            // or schedules.
            syncRosterFileParam.setRosterFileModelMap(syncRosterFileModels.stream()
                    .collect(Collectors.groupingBy(SyncRosterFileModel::getAttFileBoId)));
            SyncRosterService.getInstance().handleFileSyncRosterParam(syncRosterFileParam);

            // minStartDate and maxEndDate are read only after handleFileSyncRosterParam, so that
            // call must run first; an end before the start is rejected as a business error.
            if (syncRosterFileParam.getMaxEndDate().before(syncRosterFileParam.getMinStartDate())) {
                throw new KDBizException("time data is error.");
            }
        } catch (NullPointerException ex) {
            // A NullPointerException anywhere in the conversion, e.g. a null map in the list, is
            // reported as a null-value input error.
            LOGGER.warn("ScheduleService.syncRosterByAttFile.param.error", ex);
            resultMap.put("message", "input param exist null value.");
            return false;
        } catch (KDBizException ex) {
            LOGGER.warn("ScheduleService.syncRosterByAttFile.param.error", ex);
            // Business errors, including the date-order check above, pass their own message back
            // to the caller.
            resultMap.put("message", ex.getMessage());
            return false;
        } catch (Exception ex) {
            LOGGER.warn("ScheduleService.syncRosterByAttFile.param.error", ex);
            // Any other failure, such as a number or date that does not parse, is reported as a
            // conversion error.
            resultMap.put("message", "input param convert error.");
            return false;
        }

        return true;
    }
}
