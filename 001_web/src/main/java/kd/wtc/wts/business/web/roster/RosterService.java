/*
 * Builds the data behind a roster maintenance page. It expands a date range into day keys and
 * fills missing days with blank entries. It turns each duty shift into a plan or actual cell,
 * adding per-day head counts and hours to a summary map that the caller passes in and that every
 * cell shares, and it totals one person's day types and hours. Other methods load shift groups,
 * shifts and holidays through HRBaseServiceHelper, read roster parameters from the wtp app, check
 * the current user's roster button permissions, and copy date data between same-day plan and
 * actual rows before saving. Filler duty shifts from completionPersonRoster carry source "-1",
 * which getRosterInfoModel reads as a day without a roster.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.WeekLocalStringEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.enums.roster.RosterButtonPermEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.SheetOpTypeConst;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSummaryDTO;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.RosterPermVo;
import kd.wtc.wts.common.model.roster.ShiftHisModel;

/**
 * description: 排班维护页面service
 *
 */
public class RosterService implements RosterConstants {

    /**
     * Written to only when a filler date string fails to parse and when hasOpPerms starts and
     * reads its operation list.
     */
    private static final Log LOGGER = LogFactory.getLog(RosterService.class);

    /**
     * Shared instance fetched once through WTCAppContextHelper when the class initialises;
     * setRosterShiftMode calls setRosterShift through it rather than through this.
     */
    private static final RosterService INS = WTCAppContextHelper.getBean(RosterService.class);

    /**
     * Hands out the instance held in INS; no new object is created per call.
     */
    public static RosterService getInstance(){
        return INS;
    }

    /**
     * 校验班次名称是否重复
     *
     * @param dynamicObjectCollection 集合参数
     * @return java.lang.String
     */
    @Deprecated
    public String  validatorShiftName(DynamicObjectCollection dynamicObjectCollection) {
        // Counts distinct shift names against the collection size, so any repeat makes the
        // distinct list shorter; for example names A, B, A give two distinct values against three
        // rows and the localised duplicate message is returned. Two missing names count as equal
        // to each other and also trigger the message.
        List<String> collect = dynamicObjectCollection.stream().map(dy -> dy.getString("shiftname")).distinct().collect(Collectors.toList());
        if (collect.size()
                != dynamicObjectCollection.size()) {
            return ResManager.loadKDString("\"班次\"已重复。", "RosterService_0",
                    "wtc-wts-business");
        }
        return "";
    }

    /**
     * 获取起止日期间的日期与排班类型拼接集合：2021-11-011，2021-11-010 ...
     *
     * @param firstDate 开始日期
     * @param lastDate 结束日期
     * @return java.util.List<java.lang.String>
     */
    public List<String> getDateStrRosterTypeList(Date firstDate, Date lastDate) {
        // Each day yields two keys, the date followed by "1" and the date followed by "0", in the
        // same date plus roster type shape that completionPersonRoster builds from its duty
        // shifts. For example, when lastDate is two days after firstDate, dateDiff is 2, the loop
        // runs three times and six keys come back.
        List<String> dateList = Lists.newArrayListWithExpectedSize(16);
        long dateDiff = HRDateTimeUtils.dateDiff("d", firstDate, lastDate);
        // The bound is inclusive, so both end days are listed; a negative dateDiff skips the loop
        // and returns an empty list.
        for (int i = 0; i <= dateDiff; i++) {
            Date addDay = HRDateTimeUtils.addDay(firstDate, i);
            String format = HRDateTimeUtils.format(addDay, "yyyy-MM-dd");
            dateList.add(format + "1");
            dateList.add(format + "0");
        }
        return dateList;
    }

    /**
     * 获取起止日期间的日期集合：2021-11-01，2021-11-02 ...
     *
     * @param firstDate 开始日期
     * @param lastDate 结束日期
     * @return java.util.List<java.lang.String>
     */
    public List<String> getDateStrList(Date firstDate, Date lastDate) {
        // Same inclusive day walk without a type suffix, giving yyyy-MM-dd keys in the form
        // completionAdminOrgRoster compares against getRosterDateStr.
        List<String> dateList = Lists.newArrayListWithExpectedSize(16);
        long dateDiff = HRDateTimeUtils.dateDiff("d", firstDate, lastDate);
        for (int i = 0; i <= dateDiff; i++) {
            Date addDay = HRDateTimeUtils.addDay(firstDate, i);
            String format = HRDateTimeUtils.format(addDay, "yyyy-MM-dd");
            dateList.add(format);
        }
        return dateList;
    }

    /**
     * 获取起止日期间的日期集合：11-01 (一)，11-02 (二) ...
     *
     * @param firstDate 开始日期
     * @param lastDate 结束日期
     * @return java.util.List<java.lang.String>
     */
    public List<String> getDateAndWeekStrList(Date firstDate, Date lastDate) {
        // Produces one header label per day in the same inclusive range, so its size and order
        // match getDateStrList for the same arguments.
        List<String> strList = Lists.newArrayListWithExpectedSize(16);
        long dateDiff = HRDateTimeUtils.dateDiff("d", firstDate, lastDate);
        for (int i = 0; i <= dateDiff; i++) {
            Date addDay = HRDateTimeUtils.addDay(firstDate, i);
            String format = HRDateTimeUtils.format(addDay, "MM-dd");
            int weekDay = HRDateTimeUtils.getWeekDay(addDay);
            // The weekday number is mapped through WeekLocalStringEnum to its localised short
            // name, which is joined as "MM-dd (name)".
            WeekLocalStringEnum weekEnum = WeekLocalStringEnum.of(weekDay);
            String str = WTCStringUtils.joinStr(format, " ", "(", weekEnum.getName(), ")");
            strList.add(str);
        }
        return strList;
    }


    /**
     * 补齐管理单位排班信息
     *
     * @param adminOrgDateStrList 基础日期列表
     * @param rosterInfoModels 排班信息
     */
    public void completionAdminOrgRoster(List<String> adminOrgDateStrList, List<RosterInfoModel> rosterInfoModels) {
        // Indexes existing entries by date string; the merge function keeps the first entry for a
        // repeated date, because toMap would otherwise throw IllegalStateException on a duplicate
        // key.
        Map<String, RosterInfoModel> oneAdminOrgRosterMap = rosterInfoModels.stream().collect(Collectors.toMap(RosterInfoModel::getRosterDateStr, Function.identity(), (a1, b1) -> a1));
        for (String dateStr : adminOrgDateStrList) {
            // Only dates absent from the existing entries get a placeholder; entries already
            // present are left unchanged.
            if (!oneAdminOrgRosterMap.containsKey(dateStr)) {
                // The placeholder is unlocked, not plan-complete, has no roster and no holiday,
                // and gets a fresh id from ID.genLongId.
                RosterInfoModel rosterInfoModel = new RosterInfoModel("1");
                rosterInfoModel.setLock(false);
                rosterInfoModel.setRosterDateStr(dateStr);
                try {
                    // If the date string cannot be parsed, the error is only logged and the
                    // placeholder keeps whatever date the model started with.
                    rosterInfoModel.setRosterDate(HRDateTimeUtils.parseDate(dateStr, "yyyy-MM-dd"));
                } catch (ParseException parseException) {
                    LOGGER.error(parseException);
                }
                rosterInfoModel.setPlanComplete(false);
                rosterInfoModel.setId(String.valueOf(ID.genLongId()));
                rosterInfoModel.setHoliday("");
                rosterInfoModel.setHasRoster(false);
                rosterInfoModel.setHasRoster(false);
                rosterInfoModels.add(rosterInfoModel);
            }
        }
        // Placeholders were appended at the end, so this sort restores calendar order; it sorts
        // the caller's list in place, which therefore must be modifiable.
        rosterInfoModels.sort(Comparator.comparing(RosterInfoModel::getRosterDate));
    }

    /**
     * 设置排班信息
     *  @param rosterSummaryMap 排班汇总信息
     * @param shiftMap 班次信息
     * @param dutyShifts 排班信息集合
     * @param rosterShiftModel 批量排班信息
     * @param frozenScopeMap 冻结区域map
     * @param attFileDyList 考勤档案动态属性对象集合
     * @param holidayMap 假期信息
     * @param rosterTimeStatisticsMode 排班工时统计方式
     */
    public void setRosterShiftMode(HashMap<String, RosterSummaryDTO> rosterSummaryMap, Map<Long, ShiftHisModel> shiftMap, List<DutyShift> dutyShifts,
                               RosterShiftModel rosterShiftModel, Map<Long, Map<Date, Date>> frozenScopeMap, List<DynamicObject> attFileDyList, Map<Long, String> holidayMap,
                               boolean rosterTimeStatisticsMode) {
        // Converts every duty shift into a cell appended to the plan or real list of
        // rosterShiftModel, and adds to rosterSummaryMap per date along the way; the totals below
        // read those lists afterwards.
        dutyShifts.forEach(dy -> getInstance().setRosterShift(dy, rosterShiftModel, rosterSummaryMap, shiftMap, frozenScopeMap, attFileDyList, holidayMap, rosterTimeStatisticsMode));
        //计算人员有关的信息
        Long workDay = 0L;
        Long restDay = 0L;
        Long holiday = 0L;

        BigDecimal planTime = BigDecimal.valueOf(0);
        BigDecimal realTime = BigDecimal.valueOf(0);

        List<RosterInfoModel> planRosterList = rosterShiftModel.getPlanRosterList();

        // Day-type counts come only from plan cells; a cell whose attribute is none of holiday,
        // workday or off day is not counted anywhere.
        for (RosterInfoModel rosterInfoModel : planRosterList) {
            DateAttribute dateAttribute = rosterInfoModel.getDateAttribute();
            if (DateAttribute.HOLIDAY.equals(dateAttribute)) {
                holiday++;
            } else if (DateAttribute.WORKDAY.equals(dateAttribute)) {
                workDay++;
            } else if(DateAttribute.OFFDAY.equals(dateAttribute)) {
                restDay++;
            }

            // Hours are added only for cells holding a shift id other than null or "0"; the shift
            // is found by its bo id and the version valid on the roster date supplies the hours in
            // the chosen statistics mode. For example, two plan days with shifts of 8 and 7.5
            // hours give a planTime of 15.5.
            if (rosterInfoModel.getShiftId() != null  && !"0".equals(rosterInfoModel.getShiftId())) {
                ShiftHisModel shiftHisModel = shiftMap.get(Long.parseLong(rosterInfoModel.getShiftBoId()));
                planTime = planTime.add(shiftHisModel.getVersionModelByDate(rosterInfoModel.getRosterDate()).getShiftTime(rosterTimeStatisticsMode));
            }

        }

        List<RosterInfoModel> realRosterList = rosterShiftModel.getRealRosterList();
        // Actual cells add only to realTime; they never change the day-type counts above.
        for (RosterInfoModel rosterInfoModel : realRosterList) {
            if (rosterInfoModel.getShiftId() != null && !"0".equals(rosterInfoModel.getShiftId())) {
                ShiftHisModel shiftHisModel = shiftMap.get(Long.parseLong(rosterInfoModel.getShiftBoId()));
                realTime = realTime.add(shiftHisModel.getVersionModelByDate(rosterInfoModel.getRosterDate()).getShiftTime(rosterTimeStatisticsMode));
            }
        }

        // Writes the totals onto the person row that already hangs off rosterShiftModel.
        RosterPersonModel rosterPerson = rosterShiftModel.getRosterPerson();
        rosterPerson.setHoliday(holiday);
        rosterPerson.setRestDay(restDay);
        rosterPerson.setWorkDay(workDay);
        rosterPerson.setPlanTime(planTime);
        rosterPerson.setRealTime(realTime);
        // Affiliated admin org ids are gathered into a set, so several files in one org give one
        // id; with no files the field is not set.
        if(WTCCollections.isNotEmpty(attFileDyList)){
            rosterPerson.setAffiliateAdminOrgIds(attFileDyList.stream().map(dy->dy.getString("affiliateadminorg.id")).collect(Collectors.toSet()));
        }
    }


    /**
     * 补齐人的排班信息
     *
     * @param dateStrList 基础日期列表
     * @param attFileBaseBoId 考勤档案id
     * @param dutyShifts 排班信息
     */
    public void completionPersonRoster(List<String> dateStrList, Long attFileBaseBoId, List<DutyShift> dutyShifts) {
        // Keys are yyyy-MM-dd plus roster type, matching the entries of getDateStrRosterTypeList;
        // a repeated key keeps the first duty shift.
        Map<String, DutyShift> personRosterMap = dutyShifts.stream().collect(Collectors.toMap(dy -> HRDateTimeUtils.format(dy.getRosterDate(), "yyyy-MM-dd") + dy.getRosterType(), Function.identity(),
                (n1, n2) -> n1));
        //批量获取id
        long[] genGlobalLongIds = DB.genGlobalLongIds(dateStrList.size());
        int index = 0;
        for (String dataStr : dateStrList) {
            if (!personRosterMap.containsKey(dataStr)) {
                // The last character is split off as the roster type and the rest is the date, so
                // each key must end in a single-character type.
                String rosterDateStr = dataStr.substring(0, dataStr.length() - 1);
                String rosterTypeStr = dataStr.substring(dataStr.length() - 1);
                DutyShift dutyShift = new DutyShift();
                dutyShift.setDateType("");
                dutyShift.setRosterType(rosterTypeStr);
                dutyShift.setLock(false);
                dutyShift.setId(genGlobalLongIds[index]);
                index++;
                try {
                    // A date that fails to parse is logged and the filler is still added, without
                    // a roster date.
                    dutyShift.setRosterDate(HRDateTimeUtils.parseDate(rosterDateStr, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    LOGGER.error(e);
                }
                dutyShift.setAttFileBaseBoId(attFileBaseBoId);
                // Source "-1" is the marker getRosterInfoModel checks to report the day as having
                // no roster.
                dutyShift.setRosterSource("-1");
                dutyShift.setHoliday("");
                dutyShift.setPlanComplete(false);
                // Fillers are appended to the caller's list without re-sorting, so that list must
                // be mutable.
                dutyShifts.add(dutyShift);
            }
        }
    }

    /**
     * 设置排班信息
     *  @param dutyShift 排班信息
     * @param rosterShiftModel 批量排班信息
     * @param rosterSummaryMap 排班汇总信息
     * @param shiftMap 班次信息
     * @param frozenScopeMap 冻结区域map
     * @param attFileDyList 考勤档案动态属性对象
     * @param holidayMap 假期信息
     * @param rosterTimeStatisticsMode 排班工时统计方式
     */
    public void setRosterShift(DutyShift dutyShift, RosterShiftModel rosterShiftModel, Map<String, RosterSummaryDTO> rosterSummaryMap,
                               Map<Long, ShiftHisModel> shiftMap, Map<Long, Map<Date, Date>> frozenScopeMap, List<DynamicObject> attFileDyList, Map<Long, String> holidayMap,
                               boolean rosterTimeStatisticsMode) {
        String rosterType = dutyShift.getRosterType();
        // Only the ACTUAL value goes to the real list; every other roster type, null included,
        // lands in the plan list.
        if (RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            //实际排班
            List<RosterInfoModel> realRosterList = rosterShiftModel.getRealRosterList();
            // Both branches build the cell the same way; the only difference is which list
            // receives it.
            RosterInfoModel rosterInfoModel = getRosterInfoModel(dutyShift, rosterSummaryMap, shiftMap, frozenScopeMap, attFileDyList, holidayMap, rosterTimeStatisticsMode);
            realRosterList.add(rosterInfoModel);
        } else {
            List<RosterInfoModel> planRosterList = rosterShiftModel.getPlanRosterList();
            RosterInfoModel rosterInfoModel = getRosterInfoModel(dutyShift, rosterSummaryMap, shiftMap, frozenScopeMap, attFileDyList, holidayMap, rosterTimeStatisticsMode);
            planRosterList.add(rosterInfoModel);
        }
    }

    /**
     * Copies a duty shift into a page cell. When the shift and its version valid on that date are
     * found, it adds one person and the shift hours to that date's summary entry. Each early
     * return sets source "0" and leaves the shift fields and the summary counts unchanged.
     */
    private RosterInfoModel getRosterInfoModel(DutyShift dutyShift, Map<String, RosterSummaryDTO> rosterSummaryMap, Map<Long, ShiftHisModel> shiftMap,
                                               Map<Long, Map<Date, Date>> frozenScopeMap, List<DynamicObject> attFileDyList, Map<Long, String> holidayMap, boolean rosterTimeStatisticsMode) {
        RosterInfoModel rosterInfoModel = new RosterInfoModel("");
        Date rosterDate = dutyShift.getRosterDate();
        String rosterType = dutyShift.getRosterType();
        Long attFileBaseBoId = dutyShift.getAttFileBaseBoId();
        String dateStr = HRDateTimeUtils.format(rosterDate, "yyyy-MM-dd");
        // The summary entry is created on the first visit to a date, before any early return, so
        // every visited date gets an entry even if nothing is counted for it.
        if (!rosterSummaryMap.containsKey(dateStr)) {
            RosterSummaryDTO rosterSummaryDTO = new RosterSummaryDTO();
            rosterSummaryDTO.setRosterDate(rosterDate);
            rosterSummaryMap.put(dateStr, rosterSummaryDTO);
        }
        rosterInfoModel.setSaveType("1");
        rosterInfoModel.setId(String.valueOf(dutyShift.getId()));
        rosterInfoModel.setBoId(String.valueOf(dutyShift.getBoId()));
        rosterInfoModel.setRosterDate(rosterDate);
        rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(rosterDate, "yyyy-MM-dd"));
        rosterInfoModel.setRosterType(rosterType);
        rosterInfoModel.setPlanComplete(dutyShift.getPlanComplete());
        rosterInfoModel.setDateType(dutyShift.getDateTypeModel());
        rosterInfoModel.setDateAttribute(dutyShift.getDateAttribute());
        rosterInfoModel.setHoliday(dutyShift.getHoliday());
        // Holiday names are looked up only when the comma-separated holiday id string is
        // non-empty.
        if (HRStringUtils.isNotEmpty(dutyShift.getHoliday())) {
            setHolidayNameList(rosterInfoModel, holidayMap);
        }
        rosterInfoModel.setLock(dutyShift.getLock());
        rosterInfoModel.setRosterSource(dutyShift.getRosterSource());
        Map<Date, Date> frozenDateMap = frozenScopeMap.get(attFileBaseBoId);
        // Sets the frozen flag only when this person's map holds exactly one range with both ends
        // present; both ends are inclusive. For example, a range from day 3 to day 5 freezes days
        // 3, 4 and 5 but not day 6. Maps with no entry or several entries leave the flag at the
        // model's default.
        if (frozenDateMap != null && frozenDateMap.size() == 1) {
            for (Map.Entry<Date, Date> dateEntry : frozenDateMap.entrySet()) {
                //冻结开始日期
                Date frozenStartDate = dateEntry.getKey();
                //冻结结束日期
                Date frozenEndDate = dateEntry.getValue();
                if (frozenStartDate != null && frozenEndDate != null) {
                    rosterInfoModel.setFrozen(rosterDate.compareTo(frozenStartDate) >= 0 && rosterDate.compareTo(frozenEndDate) <= 0);
                }
                // The loop reads only the single entry, so it stops after the first pass.
                break;
            }
        }

        String source = dutyShift.getRosterSource();
        // Filler days from completionPersonRoster stop here with hasRoster false and are never
        // counted in the summary.
        if ("-1".equals(source)) {
            //无排班数据
            rosterInfoModel.setHasRoster(false);
            rosterInfoModel.setRosterSource("0");
            return rosterInfoModel;
        }
        rosterInfoModel.setHasRoster(true);
        // 班次bo id
        long shiftBoId = dutyShift.getShiftId();
        ShiftHisModel shiftHisModel = shiftMap.get(shiftBoId);
        // An unknown shift, or one with no version valid on the roster date, leaves the cell
        // marked as having a roster but with source "0" and no shift id.
        if (shiftHisModel == null) {
            rosterInfoModel.setRosterSource("0");
            return rosterInfoModel;
        }
        rosterInfoModel.setShiftBoId(String.valueOf(shiftBoId));
        // Choosing the version by roster date means a shift edited over time contributes the hours
        // that were valid on that day.
        ShiftModel shiftHisVersion = shiftHisModel.getVersionModelByDate(dutyShift.getRosterDate());
        if(null == shiftHisVersion){
            rosterInfoModel.setRosterSource("0");
            return rosterInfoModel;
        }
        rosterInfoModel.setShiftId(shiftHisVersion.getId());
        BigDecimal rosterTime = shiftHisVersion.getShiftTime(rosterTimeStatisticsMode);

        // Present for certain, since it was created above whenever missing.
        RosterSummaryDTO rosterSummary = rosterSummaryMap.get(dateStr);
        //设置统计数值
        if (RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            rosterSummary.setRealRosterPersonNum(rosterSummary.getRealRosterPersonNum() + 1);
            rosterSummary.setRealRosterTime(rosterSummary.getRealRosterTime().add(rosterTime));
        } else {
            rosterSummary.setPlanRosterPersonNum(rosterSummary.getPlanRosterPersonNum() + 1);
            rosterSummary.setPlanRosterTime(rosterSummary.getPlanRosterTime().add(rosterTime));
        }
        return rosterInfoModel;
    }

    /**
     * 设置假期名称
     *
     * @param rosterInfoModel 明细信息
     * @param holidayMap 假期信息
     */
    private void setHolidayNameList(RosterInfoModel rosterInfoModel, Map<Long, String> holidayMap) {
        List<String> holidayNameList = new ArrayList<>(3);
        String holiday = rosterInfoModel.getHoliday();
        // Ids are split on commas and parsed as Long, and a non-numeric piece throws
        // NumberFormatException. The set drops repeats, so "5,5" yields one name.
        Set<Long> holidaySet = Arrays.stream(holiday.split(",")).map(Long::valueOf).collect(Collectors.toSet());
        // Ids missing from holidayMap, or mapped to an empty name, are skipped; the list follows
        // set iteration order, not the order in the string.
        for (Long holidayId : holidaySet) {
            String holidayName = holidayMap.get(holidayId);
            if(HRStringUtils.isNotEmpty(holidayName)){
                holidayNameList.add(holidayName);
            }
        }
        rosterInfoModel.setHolidayList(holidayNameList);
    }

    /**
     * 获取 考勤状态
     * @param attFileDyList 档案对象集合
     * @param rosterDate 排班日期
     * @return boolean
     */
    public boolean isAttStop(List<DynamicObject> attFileDyList, Date rosterDate){
        // The roster date is cut to day start and used as both ends of the range filter, so the
        // check concerns that single day.
        Date endTime = WTCDateUtils.getDayStartTime(rosterDate);
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFileDyList, endTime, endTime);
        // The filtered result only decides whether to scan. The scan then walks the full list
        // given to the method, checks rosterDate against each file's bsed and bsled inclusively,
        // and returns true at the first covering file whose attendance status is ATT_STOP.
        if(!CollectionUtils.isEmpty(dynamicObjects)){
            for (DynamicObject attFileBase : attFileDyList) {
                String attendStatus = attFileBase.getString("atttag.attendstatus");
                Date startDate = attFileBase.getDate("bsed");
                Date endDate = attFileBase.getDate("bsled");
                if (rosterDate.compareTo(startDate) >= 0 && rosterDate.compareTo(endDate) <= 0) {
                    if (AttStatusEnum.ATT_STOP.getCode().equals(attendStatus)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断排班日期是否不在任何考勤档案的有效期内
     *
     * @param attFileDyList 档案对象集合
     * @param rosterDate 排班日期
     * @return boolean
     */
    public boolean isRosterDateBeforeEffStartDate(List<DynamicObject> attFileDyList, Date rosterDate) {
        // Returns true exactly when the range filter leaves no attendance file for that day, and
        // false as soon as one remains.
        Date endTime = WTCDateUtils.getDayStartTime(rosterDate);
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFileDyList, endTime, endTime);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            return false;
        }
        return true;
    }

    /**
     * 设置班次信息
     *
     * @param shift 班次信息
     * @param shiftModel 页面显示班次信息
     * @return java.math.BigDecimal
     */
    public BigDecimal setShiftModel(Shift shift, ShiftModel shiftModel){
        // Hours stay zero for off shifts and for shifts without detail rows.
        BigDecimal rosterTime = BigDecimal.ZERO;
        shiftModel.setShiftSource(SHIFT_SOURCE_SYS);
        shiftModel.setId(String.valueOf(shift.getId()));
        shiftModel.setName(shift.getName());
        shiftModel.setNumber(shift.getNumber());
        shiftModel.setShiftColor(shift.getShiftColor());
        boolean isOff = shift.isOff();
        shiftModel.setOff(isOff);
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        // Detail rows are attached only when present, so an empty list leaves the check-card count
        // and entry list unset.
        if(!shiftDetailList.isEmpty()){
            shiftModel.setShiftEntryList(shiftDetailList);
            // 班次打卡次数
            long count = shiftDetailList.stream().filter(ShiftDetail::isWorkTimeStart).count()
                    + shiftDetailList.stream().filter(ShiftDetail::isWorkTimeEnd).count();
            shiftModel.setCheckCardTimes(count);
            // 班次工作时长不计入打“B”的班次明细
            if (!isOff) {
                // Sums getWorkTime over details whose outWorkType is not the BREAK code; for
                // example, rows of 4, 1 (break) and 4 hours give 8.
                rosterTime = shiftDetailList.stream()
                        .filter(dy -> !OutWorkType.BREAK.code.equals(dy.getOutWorkType()))
                        .map(ShiftDetail::getWorkTime)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            }
        }
        return rosterTime;
    }


    /**
     * 获取班次权限组信息
     *
     * @param adminOrgIds 管理组织信息
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] getShiftGroupByAdminOrgId(Collection<Long> adminOrgIds) {
        // Reads raw id, shiftgroup and adminorg rows from wts_shiftauthorg for every admin org in
        // the given collection.
        HRBaseServiceHelper authOrgService = new HRBaseServiceHelper("wts_shiftauthorg");
        return authOrgService
                .queryOriginalArray("id,shiftgroup,adminorg", new QFilter[] {new QFilter("adminorg.id", "in", adminOrgIds)});
    }

    /**
     * 获取班次权限组内的班次信息
     *
     * @param shiftGroupIds 班次权限组id集合
     * @return java.util.List<ShiftModel>
     */
    public List<ShiftModel> getShiftInfoByGroupId(Collection<Long> shiftGroupIds){
        List<ShiftModel> shiftResultList = Lists.newArrayListWithExpectedSize(16);
        HRBaseServiceHelper shiftGroupService = new HRBaseServiceHelper("wts_shiftgroup");
        // 查询所有 班次组 以及 班次 as shift
        DynamicObject[] shiftGroupDyArr = shiftGroupService.query("wts_shiftentry.shift,wts_shiftentry.shift.isoff,wts_shiftentry.shiftname,wts_shiftentry.shiftcolor,wts_shiftentry.shift.number",
                new QFilter[] {new QFilter("id", "in", shiftGroupIds)});
        // A null or empty result returns the empty list at once.
        if(null == shiftGroupDyArr || shiftGroupDyArr.length == 0){
            return shiftResultList;
        }
        for(DynamicObject shiftGroupDy : shiftGroupDyArr){
            setShiftModel(shiftResultList, shiftGroupDy);
        }

        // A shift listed in several groups is kept once by shift id with its first occurrence, so
        // that group's name and colour win; the result comes from a HashMap, so its order is not
        // the query order.
        Map<String, ShiftModel> map = new HashMap<>(16);
        for (ShiftModel shiftModel : shiftResultList) {
            // 班次id
            String id = shiftModel.getId();
            map.putIfAbsent(id, shiftModel);
        }

        return new ArrayList<>(map.values());
    }

    /**
     * Turns each shift entry of one group into a ShiftModel and appends it; entries without a
     * linked shift are skipped.
     */
    private void setShiftModel(List<ShiftModel> shiftResultList, DynamicObject shiftGroupDy) {

        DynamicObjectCollection shiftEntry = shiftGroupDy.getDynamicObjectCollection("wts_shiftentry");
        for (DynamicObject shiftDy : shiftEntry) {
            DynamicObject shift = shiftDy.getDynamicObject("shift");
            if (shift == null) {
                continue;
            }
            //如果班次颜色为空取班次默认的
            String shiftColor = shiftDy.getString("shiftcolor");
            if (HRStringUtils.isEmpty(shiftColor)) {
                // A blank entry colour or name is filled from the shift record and written back
                // into the entry object, so the same dynamic object carries the filled value
                // afterwards.
                shiftDy.set("shiftcolor", shift.getString("shiftcolor"));
            }

            //如果班次名称为空取班次默认的
            String shiftName = shiftDy.getString("shiftname");
            if (HRStringUtils.isEmpty(shiftName)) {
                shiftDy.set("shiftname", shift.getString("name"));
            }

            ShiftModel shiftModel = new ShiftModel(false);
            shiftModel.setId(shift.getString("id"));
            shiftModel.setOff(shift.getBoolean("isoff"));
            shiftModel.setShiftColor(shiftDy.getString("shiftcolor"));
            shiftModel.setName(shiftDy.getString("shiftname"));
            shiftModel.setNumber(shiftDy.getString("shift.number"));

            // 班次主档id及生效日期信息
            shiftModel.setBoId(shift.getString("boid"));
            shiftModel.setFirstBsed(shift.getDate("firstbsed"));
            shiftModel.setBsed(shift.getDate("bsed"));
            shiftModel.setBsled(shift.getDate("bsled"));

            DynamicObjectCollection dynamicObjectCollection = shift.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                // Detail rows are converted by WTCRosterService.genShiftDetailObj; the check-card
                // count is computed in the same way as in setShiftModel(Shift, ShiftModel).
                List<ShiftDetail> shiftEntryCollect =
                        dynamicObjectCollection.stream().map(WTCRosterService::genShiftDetailObj).collect(Collectors.toList());
                shiftModel.setShiftEntryList(shiftEntryCollect);
                // 班次打卡次数
                long count = shiftEntryCollect.stream().filter(ShiftDetail::isWorkTimeEnd).count()
                        + shiftEntryCollect.stream().filter(ShiftDetail::isWorkTimeStart).count();
                shiftModel.setCheckCardTimes(count);
            }
            shiftResultList.add(shiftModel);
        }

    }

    /**
     * 获取班次是否为休息班次信息
     *
     * @param dutyShifts 现存排班明细集合
     */
    public Map<Long, Boolean> getShiftIsOffInfo(List<DutyShift> dutyShifts) {
        // Collects the distinct shift ids in use and loads those shifts from wtbd_shift in one
        // query.
        Set<Long> shiftIdSet = dutyShifts.stream().map(DutyShift::getShiftId).collect(Collectors.toSet());
        HRBaseServiceHelper shiftServiceHelper = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject[] shiftDetailDy = shiftServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", shiftIdSet)});
        // Maps each loaded shift's primary key to its off flag; ids with no matching record simply
        // have no entry.
        return Arrays.stream(shiftDetailDy).collect(Collectors.toMap(dy -> (Long) dy.getPkValue(), dy -> dy.getBoolean("isoff")));

    }

    /**
     * 获取假期详情信息
     *
     * @param dutyShifts 排班明细信息
     * @param holidayMap 假期信息
     * @param holidayIdSet 假期id集合
     * @return java.util.Map<java.lang.Long,java.lang.String>
     */
    public Map<Long, String> getHolidayDetail(List<DutyShift> dutyShifts, Map<Long, Set<Long>> holidayMap, Set<Long> holidayIdSet) {
        // Fills two caller-owned containers: holidayMap gets each duty shift's parsed holiday ids
        // keyed by its id, and holidayIdSet receives all of them.
        for (DutyShift dutyShift : dutyShifts) {
            if (HRStringUtils.isNotEmpty(dutyShift.getHoliday())) {
                Set<Long> set = Arrays.stream(dutyShift.getHoliday().split(",")).map(holiday->Long.parseLong(holiday)).collect(Collectors.toSet());
                holidayMap.put(dutyShift.getId(), set);
                holidayIdSet.addAll(set);
            }
        }
        HRBaseServiceHelper holidayServiceHelper = new HRBaseServiceHelper("wtbd_holiday");
        // Loads every collected holiday id from wtbd_holiday in one query and maps each primary
        // key to its name.
        DynamicObject[] holidayDy = holidayServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", holidayIdSet)});
        return Arrays.stream(holidayDy).collect(Collectors.toMap(dy -> (Long) dy.getPkValue(), dy -> dy.getString("name")));
    }

    /**
     * 获取当前用户是否有排班管理的特殊权限
     * @param resultMap 返回map
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public Map<String, Object> getSpecPerm(Map<String, Object> resultMap) {
        // Each RosterButtonPermEnum entry is checked for the current user against wts_rosterview
        // in the wts app; a null answer is stored as false. The given map is filled and also
        // returned.
        long userId = RequestContext.get().getCurrUserId();
        for (RosterButtonPermEnum permEnum : RosterButtonPermEnum.values()) {
            // 按钮名称
            String buttonName = permEnum.getButtonName();
            // 权限标识id
            String permId = permEnum.getPermId();
            Boolean hasPerm =
                    PermissionServiceHelper.checkPermission(userId, "wts", "wts_rosterview", permId);
            resultMap.put(buttonName, Boolean.TRUE.equals(hasPerm));
        }
        return resultMap;
    }

    /**
     * 判断当前用户是否有某个按钮的特殊单页权限
     * @param opType 操作类型
     * @return RosterPermVo
     */
    public RosterPermVo hasSpecPerm(String opType){
        // Builds the full permission map first, then reads only the flag that matches opType.
        Map<String, Object> resultMap = new HashMap<>(16);
        this.getSpecPerm(resultMap);
        // 插入班次
        Boolean hasInsertPower = (Boolean) resultMap.get(RosterButtonPermEnum.INSERTPOWER.getButtonName());
        // 复制班次
        Boolean hasCopyPower = (Boolean) resultMap.get(RosterButtonPermEnum.COPYPOWER.getButtonName());
        // 黏贴班次
        Boolean hasParsePower = (Boolean) resultMap.get(RosterButtonPermEnum.PARSEPOWER.getButtonName());
        // 删除班次
        Boolean hasDelPower = (Boolean) resultMap.get(RosterButtonPermEnum.DELPOWER.getButtonName());
        // 批量锁定
        Boolean hasLockPower = (Boolean) resultMap.get(RosterButtonPermEnum.LOCKPOWER.getButtonName());
        // 批量解锁
        Boolean hasUnlockPower = (Boolean) resultMap.get(RosterButtonPermEnum.UNLOCKPOWER.getButtonName());
        // 完成计划排班
        Boolean hasCompletePower = (Boolean) resultMap.get(RosterButtonPermEnum.COMPLETEPOWER.getButtonName());
        // 日期类型调整
        Boolean changeDateType = (Boolean) resultMap.get(RosterButtonPermEnum.CHANGEDATETYPE.getButtonName());
        boolean hasPerm = true;
        String msg = "";
        // Starts as allowed with an empty message, so an op type not matched by any case passes.
        RosterPermVo vo = new RosterPermVo(hasPerm, msg);
        switch (opType){
            case SheetOpTypeConst.INSERT:
                //插入班次
                hasPerm = Boolean.TRUE.equals(hasInsertPower);
                // The localised refusal text is loaded only when the permission is missing;
                // otherwise the message stays empty.
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“插入班次”权限，请联系管理员。", "RosterService_01", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.COPY:
                //复制班次
                hasPerm = Boolean.TRUE.equals(hasCopyPower);
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“复制班次”权限，请联系管理员。", "RosterService_02", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.PARSE:
                //黏贴班次
                hasPerm = Boolean.TRUE.equals(hasParsePower);
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“黏贴班次”权限，请联系管理员。", "RosterService_03", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.DELETE:
                //删除班次
                hasPerm = Boolean.TRUE.equals(hasDelPower);
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“删除班次”权限，请联系管理员。", "RosterService_04", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.LOCK:
                //批量锁定
                hasPerm = Boolean.TRUE.equals(hasLockPower);
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“批量锁定”权限，请联系管理员。", "RosterService_05", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.UNLOCK:
                //批量解锁
                hasPerm = Boolean.TRUE.equals(hasUnlockPower);
                msg = !hasPerm?ResManager.loadResFormat("无“排班管理”的“批量解锁”权限，请联系管理员。", "RosterService_06", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.COMPLETE:
                //完成计划排班
                hasPerm = Boolean.TRUE.equals(hasCompletePower);
                msg = !hasPerm?ResManager.loadKDString("无“排班管理”的“完成计划排班”权限，请联系管理员。", "RosterService_07", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            case SheetOpTypeConst.CHANGE_DATETYPE:
                //日期类型调整
                hasPerm = Boolean.TRUE.equals(changeDateType);
                msg = !hasPerm?ResManager.loadKDString("无“排班管理”的“日期类型调整”权限，请联系管理员。", "RosterService_07", "wtc-wts-business"):"";
                vo = new RosterPermVo(hasPerm, msg);
                break;
            default:
                break;
        }
        return vo;
    }

    /**
     * 是否有某个按钮的特殊单页权限
     */
    public String hasOpPerms(String opTypeStr){
        // Empty input returns null, the same value as the case where every requested operation is
        // allowed.
        if(HRStringUtils.isEmpty(opTypeStr)){
            return null;
        }
        LOGGER.info("RosterService.hasOpPerms start...");
        List<String> noHaveRightNameList = Lists.newArrayList();
        // 操作类型
        List<String> opTypeList =  Arrays.stream(opTypeStr.split(",")).distinct().sorted().collect(Collectors.toList());
        LOGGER.info("opTypeList: {}", opTypeList);
        // Maps each button name to the op code it belongs to, for the requested types only.
        Map<String, String> buttonNameAndCodeMap = RosterButtonPermEnum.getButtonNameAndCode(opTypeList);
        Map<String, Object> resultMap = new HashMap<>(16);
        this.getSpecPerm(resultMap);
        for (Map.Entry<String, String> entry : buttonNameAndCodeMap.entrySet()) {
            String buttonName = entry.getKey();
            String code = entry.getValue();
            Boolean hasPerm = (Boolean) resultMap.get(buttonName);
            // Only an explicit false counts as missing; a button name absent from the permission
            // map is ignored. Only the six cases below contribute a name, so other codes add
            // nothing even when refused.
            if (hasPerm != null && Boolean.FALSE.equals(hasPerm)) {
                switch (code){
                    case SheetOpTypeConst.INSERT:
                        //插入班次
                        noHaveRightNameList.add(ResManager.loadKDString("插入班次", "RosterService_10", "wtc-wts-business"));
                        break;
                    case SheetOpTypeConst.COPY:
                        noHaveRightNameList.add(ResManager.loadKDString("复制班次", "RosterService_11", "wtc-wts-business"));
                        break;
                    case SheetOpTypeConst.PARSE:
                        noHaveRightNameList.add(ResManager.loadKDString("黏贴班次", "RosterService_12", "wtc-wts-business"));
                        break;
                    case SheetOpTypeConst.DELETE:
                        noHaveRightNameList.add(ResManager.loadKDString("删除班次", "RosterService_13", "wtc-wts-business"));
                        break;
                    case SheetOpTypeConst.LOCK:
                        noHaveRightNameList.add(ResManager.loadKDString("批量锁定", "RosterService_14", "wtc-wts-business"));
                        break;
                    case SheetOpTypeConst.UNLOCK:
                        noHaveRightNameList.add(ResManager.loadKDString("批量解锁", "RosterService_15", "wtc-wts-business"));
                        break;
                    default:
                        break;
                }
            }
        }
        // For example, refused insert and delete yield the prefix, the two localised names joined
        // by a comma, then the suffix.
        if(WTCCollections.isNotEmpty(noHaveRightNameList)){
            // 您未有
            final String prefixStr = ResManager.loadKDString("您未有", "RosterService_16", "wtc-wts-business");
            // 逗号
            String tips = String.join(",", noHaveRightNameList);
            // 操作权限，请刷新当前页面。
            final String suffixStr = ResManager.loadKDString("操作权限，请刷新当前页面。", "RosterService_17", "wtc-wts-business");
            return prefixStr + tips + suffixStr;
        }
        return null;
    }

    /**
     * 在考勤参数里，获取指定操作导入的最大日期跨度
     */
    public int getImportMaxDate() {
        // Read from the wtp app parameter cache; a missing value gives 0, and a stored value that
        // is not an Integer makes the cast throw ClassCastException.
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("rosterimportmax", "wtp");
        if (wtpSystemParam == null) {
            return 0;
        }
        return (int) wtpSystemParam;
    }
    /**
     * 在考勤参数里，获取指定操作导出的最大日期跨度
     */
    public int getExportMaxDate() {
        // Same lookup as the import limit, for the export parameter.
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("rosterexportmax", "wtp");
        if (wtpSystemParam == null) {
            return 0;
        }
        return (int) wtpSystemParam;
    }

    /**
     * 在考勤参数里，获取是否有班次权限组
     */
    public boolean getShiftGrpAuth() {
        // A missing value gives false; a stored value that is not a Boolean makes the cast throw.
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("shiftgrpauth", "wtp");
        if (wtpSystemParam == null) {
            return false;
        }
        return (boolean) wtpSystemParam;
    }

    /**
     * 需要更新的人员排班信息另外处理后，额外需要更新的对应计划排班信息加入保存列表
     * 另：如果对应的实际排班在保存列表，计划排班需要更新其属性以便与覆盖之前保存的
     * @param existPersonRosterDyArr 已存在的人员排班信息
     * @param needToUpdatePersonRosterList 需要更新的人员排班信息
     * @param extraNeedSaveList 本次需要保存的人员排班信息(以日期为主要筛选条件)
     */
    public void processAndUpdatePersonRoster(DynamicObject[] existPersonRosterDyArr, List<DynamicObject> needToUpdatePersonRosterList,
                                                 List<DynamicObject> extraNeedSaveList){
        // Both maps key rows by attendance file id + yyyy-MM-dd + roster type. They use toMap
        // without a merge function, so a repeated key throws IllegalStateException and each input
        // must hold at most one row per file, day and type.
        Map<String, DynamicObject> existPersonRosterMap = Arrays.stream(existPersonRosterDyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("attfilebase.id") + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + dy.getString("rostertype"), dy -> dy));

        Map<String, DynamicObject> needToUpdatePersonRosterMap = needToUpdatePersonRosterList
                .stream()
                .collect(Collectors.toMap(dy ->  dy.getLong("attfilebase.id") + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + dy.getString("rostertype"), dy -> dy));

        List<DynamicObject> extraRosterList = new ArrayList<>(100);
        for (DynamicObject dy : needToUpdatePersonRosterList) {
            Long attFileBaseBoId = dy.getLong("attfilebase.id");
            String rosterDate = WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd");
            String rosterType = dy.getString("rostertype");
            String actualKey = attFileBaseBoId + rosterDate + RosterTypeEnum.ACTUAL.getValue();
            String planKey = attFileBaseBoId + rosterDate + RosterTypeEnum.PLAN.getValue();
            DynamicObject existPlanPersonRoster = existPersonRosterMap.get(planKey);
            DynamicObject existActualPersonRoster = existPersonRosterMap.get(actualKey);
            DynamicObject needUpdateActualPersonRoster = needToUpdatePersonRosterMap.get(actualKey);
            DynamicObject needUpdatePlanPersonRoster = needToUpdatePersonRosterMap.get(planKey);
            //计划排班的日期类型与日期属性取自同日的实际排班
            if (RosterTypeEnum.PLAN.getValue().equals(rosterType)) {
                if (needUpdateActualPersonRoster != null) {
                    dy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(needUpdateActualPersonRoster,"datetype"));
                    dy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(needUpdateActualPersonRoster,"dateproperty"));
                } else if(existActualPersonRoster != null) {
                    dy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(existActualPersonRoster,"datetype"));
                    dy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(existActualPersonRoster,"dateproperty"));
                }
            } else {
                //额外需要保存的计划排班
                if(needUpdatePlanPersonRoster == null && existPlanPersonRoster != null){
                    existPlanPersonRoster.set("datetype", WTCDynamicObjectUtils.getBaseDataId(dy, "datetype"));
                    existPlanPersonRoster.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(dy, "dateproperty"));
                    extraRosterList.add(existPlanPersonRoster);
                }
            }
            // Every row being updated gets the attendance person id from its attendance file, so
            // both links must be loaded.
            dy.set("attperson", dy.getDynamicObject("attfilebase").getDynamicObject("attperson").getLong("id"));
            // 如果没有@attPerson_id 属性， 这里会报错，为了不影响主流程，这里做一层保护
            if(dy.containsProperty("attperson_id")){
                dy.set("attperson_id", dy.getDynamicObject("attfilebase").getDynamicObject("attperson").getLong("id"));
            }
        }
        // Queued plan rows are passed through RosterDataService.genPersonRoster and the result is
        // appended to the caller's list rather than saved here.
        extraNeedSaveList.addAll(RosterDataService.getInstance().genPersonRoster(extraRosterList));
    }

    /**
     * Returns null for an empty list. Otherwise the first filter is the base and each later one is
     * passed to its or call, whose return value is not used; a single filter is returned as is.
     */
    public QFilter getQFilter(List<QFilter> filterList) {
        QFilter filter = null;
        for(QFilter qfilter : filterList){
            if(filter == null){
                filter = qfilter;
                continue;
            }
            filter.or(qfilter);
        }
        return filter;
    }

}
