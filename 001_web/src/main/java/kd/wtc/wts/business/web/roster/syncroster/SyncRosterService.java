/*
 * Builds planned (schedule-sourced) roster entries for attendance files from their work schedules.
 * Three methods return them as per-person RosterShiftModel lists without saving:
 * getSyncRosterData, genWorkSchSyncData and genFileSyncRosterData. syncRosterData instead builds
 * roster DynamicObjects and validates and saves them in batches. The file-based path runs
 * handleFileSyncRosterParam first, which fills each SyncRosterFileModel's generation end date and
 * the overall min/max dates. genFileSyncRosterData and executeAutoSyncRosterByFile then rely on
 * those values. Existing rosters are read through a RosterContext; a method initializes and
 * removes that context only when none is already initialized, so nested calls reuse the caller's
 * context.
 */
package kd.wtc.wts.business.web.roster.syncroster;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSyncModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterBO;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileModel;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;
import kd.wtc.wts.common.model.roster.viewmodel.AttFileRosterVO;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;

/**
 * 同步排班数据服务类
 *
 */
public class SyncRosterService {

    private static final Log LOG = LogFactory.getLog(SyncRosterService.class);

    /**
     * Single instance taken from the application context under the class name; getInstance hands
     * it out, and executeAutoSyncRosterByFile calls through it rather than through this.
     */
    private static final SyncRosterService INS =
            WTCAppContextHelper.getBean(SyncRosterService.class.getName(), SyncRosterService.class);

    public static SyncRosterService getInstance() {
        return INS;
    }

    /**
     * Bound to the personal roster entity; used only in genPersonRoster to create empty roster
     * objects that are then filled field by field.
     */
    private static final HRBaseServiceHelper ROSTERHELPER = new HRBaseServiceHelper("wts_personroster");

    /**
     * Columns read for each attendance file in syncRosterData; getRosterSyncModel depends on boid,
     * attperson, id, startdate and bsled being among them.
     */
    private static final String SELECT_ATTFILE_PROPERTY = "id,attperson,boid,bsed,bsled,startdate";

    /**
     * Number of RosterSyncModel entries processed per batch in syncRosterData, each batch in its
     * own transaction handle; it falls back to 10 when the project parameter is absent.
     */
    private static final int BATCH_SYNC_SIZE = WTCAppContextHelper.getProjectParams()
            .getInteger("kd.wtc.wts.roster.batchSyncSize", 10);

    /**
     * 获取同步排班数据
     *
     * @param syncRosterParam param
     */
    public List<RosterShiftModel> getSyncRosterData(SyncRosterParam syncRosterParam) {
        LOG.info("SyncRosterService.getSyncRosterData.params:{},{},{}", syncRosterParam.getStartDate(),
                syncRosterParam.getEndDate(), syncRosterParam.isCover());
        // The result holds one model per requested file, in request order, including files that
        // end up with only a failure message.
        List<RosterShiftModel> rosterDataList = Lists.newArrayListWithCapacity(syncRosterParam.getAttFileBoIds().size());

        //1.查询人员现有计划排班信息
        LocalDate startLocalDate = WTCDateUtils.toLocalDate(syncRosterParam.getStartDate());
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(syncRosterParam.getEndDate());
        // Existing plan rosters, keyed by file boid and then by day; the filter restricts them to
        // the plan roster type so that actual rosters are not treated as existing entries.
        Map<Long, Map<LocalDate, AttFileRosterVO>> currRosterInfoMap = RosterDataService.getInstance().getCurrRosterInfoMap(
                syncRosterParam.getAttFileBoIds(), startLocalDate, endLocalDate, new QFilter("rostertype", "=", RosterTypeEnum.PLAN.getValue()));
        //2.查询排班信息
        Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfoMap =
                RosterDataService.getInstance().getRosterWorkSchInfo(syncRosterParam.getAttFileBoIds(), startLocalDate, endLocalDate);
        //3.查询人员信息
        Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance().getRosterPersonMap(syncRosterParam.getAttFileBoIds());
        // The day loop compares raw millisecond values, so the end day is included only when its
        // time of day is not earlier than the start date's.
        long endTime = syncRosterParam.getEndDate().getTime();
        // One Calendar is reused for every file; it is reset to the start date before each file's
        // walk.
        Calendar calendar = Calendar.getInstance();
        //4.组装求同步排班数据
        for (Long attFileBoId : syncRosterParam.getAttFileBoIds()) {
            RosterShiftModel rosterShiftModel = new RosterShiftModel(rosterPersonMap.get(attFileBoId));
            rosterDataList.add(rosterShiftModel);

            Map<LocalDate, AttFileRosterVO> oldDataMap = currRosterInfoMap.get(attFileBoId);
            Map<LocalDate, RosterWorkSchVO> workSchVOMap = rosterWorkSchInfoMap.get(attFileBoId);
            // A file with no work schedule data in the range gets a single NOT_RELATED_WORKSCH
            // failure message and no roster days, but it stays in the result list.
            if (workSchVOMap == null) {
                FailMsgVo failMsgVo = new FailMsgVo();
                failMsgVo.setRosterType(RosterTypeEnum.PLAN.getValue());
                failMsgVo.setValidateType(RosterValidTypeEnum.NOT_RELATED_WORKSCH.getValidType());
                failMsgVo.setFailMsg(RosterKDString.TIP_NOT_RELATED_WORKSCH.loadKDString());
                rosterShiftModel.setUnExeFailMsgVo(Collections.singletonList(failMsgVo));
                continue;
            }

            calendar.setTime(syncRosterParam.getStartDate());
            while (calendar.getTimeInMillis() <= endTime) {
                LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
                // oldDataMap is null when the file has no plan rosters in the range, and then
                // every day is treated as new.
                AttFileRosterVO attFileRosterVO = oldDataMap != null ? oldDataMap.get(currDate) : null;

                RosterWorkSchVO rosterWorkSchVO = workSchVOMap.get(currDate);
                // Days missing from the schedule map produce no entry at all; the calendar is
                // still advanced at the bottom of the loop.
                if (rosterWorkSchVO != null) {
                    RosterInfoModel rosterInfoModel = new RosterInfoModel();
                    // No existing plan roster: save type "2", unlocked and not plan-complete.
                    if (attFileRosterVO == null) {
                        rosterInfoModel.setSaveType("2");
                        rosterInfoModel.setLock(Boolean.FALSE);
                        rosterInfoModel.setPlanComplete(Boolean.FALSE);
                    } else {
                        // Existing plan roster: its boid and lock flag are carried over and the
                        // save type is "3", so the entry refers to that record.
                        RosterBO planRosterData = attFileRosterVO.getPlanRosterData();
                        rosterInfoModel.setBoId(String.valueOf(planRosterData.getBoid()));
                        rosterInfoModel.setSaveType("3");
                        rosterInfoModel.setLock(planRosterData.isLock());
                        // Without the cover flag, a day whose existing plan roster is marked as
                        // changing is left out. The calendar must be advanced before continue,
                        // otherwise the loop would revisit the same day forever.
                        if (!syncRosterParam.isCover() && planRosterData.isChanging()) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }
                    }
                    //组装排班信息
                    rosterInfoModel.setHasRoster(Boolean.TRUE);
                    Date date = calendar.getTime();
                    rosterInfoModel.setRosterDate(date);
                    rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
                    rosterInfoModel.setRosterType("0");
                    rosterInfoModel.setRosterSource(RosterSourceEnum.SCHEDULE.getCode());
                    rosterInfoModel.setHoliday(rosterWorkSchVO.getHoliday());
                    rosterInfoModel.setDateType(rosterWorkSchVO.getDateType());
                    rosterInfoModel.setDateAttribute(rosterWorkSchVO.getDateProp());
                    rosterInfoModel.setShiftBoId(String.valueOf(rosterWorkSchVO.getShiftId()));
                    rosterInfoModel.setChanging(false);
                    rosterInfoModel.setWorkSchId(String.valueOf(rosterWorkSchVO.getWorkSchId()));
                    rosterInfoModel.setOriginDateType(rosterWorkSchVO.getOriginDateType());
                    rosterInfoModel.setOriginDateProp(rosterWorkSchVO.getOriginDateProp());
                    rosterShiftModel.getPlanRosterList().add(rosterInfoModel);
                }
                // The single advance point for days that are not skipped; both continue branches
                // repeat it.
                calendar.add(Calendar.DATE, 1);
            }
        }
        return rosterDataList;
    }

    /**
     * 获取在日期范围内有排班计划的档案
     */
    public Set<Long> getHasWorkSchFileIds(Date startDate, Date endDate, Collection<Long> attFileBoIds) {
        // Paths to the work schedule's generated-range bounds, reached through the WS key prefix
        // of the schedule assignment.
        String genStartDateField = AttFileScheduleEnum.WS.getKey() + "." + "floorgendate";
        String genEndDateField = AttFileScheduleEnum.WS.getKey() + "." + "ceilinggendate";
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setStartDate(startDate);
        queryParam.setEndDate(endDate);
        queryParam.setProperties("id, attfileid,attfileid.id,attfilevid, bsed, bsled," + genStartDateField + "," + genEndDateField);
        // When attFileBoIds is null, no file id set is passed to the query.
        if (attFileBoIds != null) {
            queryParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
        }
        // Schedule assignments grouped by file id; each assignment row carries its validity dates
        // and the linked schedule's generated range.
        Map<Long, List<DynamicObject>> attFileSchMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.WS, queryParam);
        Set<Long> resultSet = Sets.newHashSetWithExpectedSize(attFileSchMap.size());
        for (Map.Entry<Long, List<DynamicObject>> schEntry : attFileSchMap.entrySet()) {
            for (DynamicObject wsEntry : schEntry.getValue()) {
                Date bsed = wsEntry.getDate("bsed");
                Date bsled = wsEntry.getDate("bsled");
                Date genStartDate = wsEntry.getDate(genStartDateField);
                Date genEndDate = wsEntry.getDate(genEndDateField);
                // Rows with any missing bound cannot define a window; they are logged and skipped,
                // and the file's other rows are still checked.
                if (bsed == null || bsled == null || genStartDate == null || genEndDate == null) {
                    LOG.info("SyncRoster.log.warn,attFileId:{}:WorkSch.Data.err", schEntry.getKey());
                    continue;
                }

                // The effective window is the intersection of the assignment's validity [bsed,
                // bsled] and the schedule's generated range. For example, validity from day 1 to
                // day 20 and generation from day 5 to day 30 give a window from day 5 to day 20.
                Date maxStartDate = bsed.after(genStartDate) ? bsed : genStartDate;
                Date minEndDate = bsled.before(genEndDate) ? bsled : genEndDate;
                // An empty intersection, where the end falls before the start, cannot overlap
                // anything.
                if (minEndDate.compareTo(maxStartDate) < 0) {
                    continue;
                }
                // Overlap holds when the requested start or end lies inside the window, or when
                // the request covers the whole window. With a window from day 5 to day 10 and a
                // request from day 1 to day 20, only the third condition is true.
                boolean startCross = startDate.compareTo(maxStartDate) >= 0 && startDate.compareTo(minEndDate) <= 0;
                boolean endCross = endDate.compareTo(maxStartDate) >= 0 && endDate.compareTo(minEndDate) <= 0;
                if (startCross || endCross || (startDate.compareTo(maxStartDate) < 0 && endDate.compareTo(minEndDate) > 0)) {
                    resultSet.add(schEntry.getKey());
                    // One overlapping assignment is enough to include the file, so its remaining
                    // rows are not checked.
                    break;
                }
            }
        }
        return resultSet;
    }

    /**
     * 获取排班对象
     *
     * @param dynamicObjectList    人员档案
     * @param requestParam         fileId, workscheduleId，人员档案对排班要求
     * @param yearRange            获取基础数据的时间范围
     * @param rosterSyncModelList  返回结果：组装后的排班对象实体
     * @return 同步排班的起始日期范围
     */
    private Tuple<Date, Date> getRosterSyncModel(List<DynamicObject> dynamicObjectList, Map<Long, Long> requestParam,
                                                 Integer yearRange, List<RosterSyncModel> rosterSyncModelList) {
        // This list collects every start and end date so that the overall range can be taken after
        // sorting.
        List<Date> dateList = new ArrayList<>(10);
        for (DynamicObject attFileDy : dynamicObjectList) {
            Long attFileBoId = attFileDy.getLong("boid");
            long attPersonId = attFileDy.getLong("attperson");
            long attFileId = attFileDy.getLong("id");
            Date startDate = attFileDy.getDate("startdate");
            Date date = attFileDy.getDate("bsled");
            // Each file's sync end is the earlier of its bsled and its start date moved forward by
            // yearRange through WTCDateUtils.add; this caps how far ahead rosters are generated.
            Date addDate = WTCDateUtils.add(startDate, 1, yearRange);
            Date endDate = date.compareTo(addDate) > 0 ? addDate : date;

            // requestParam is keyed by file id (not boid), and its value is the work schedule to
            // sync from.
            Long workScheduleId = requestParam.get(attFileId);
            RosterSyncModel model = new RosterSyncModel(attFileBoId, attFileId, startDate, endDate, attPersonId, workScheduleId);
            rosterSyncModelList.add(model);
            dateList.add(startDate);
            dateList.add(endDate);
        }
        // After sorting, the first and last elements give the overall minimum start and maximum
        // end. The list must not be empty; syncRosterData returns before calling this when no
        // files are found.
        Collections.sort(dateList);
        return new Tuple<>(dateList.get(0), dateList.get(dateList.size() - 1));
    }

    /**
     * 组装排班数据
     *
     * @param subRosterSyncModelList  排班同步实体
     * @param workScheduleEntryMap    排班日期对应数据
     * @return 个人排班数据
     */
    private List<DynamicObject> genPersonRoster(List<RosterSyncModel> subRosterSyncModelList,
                                                Map<String, DynamicObject> workScheduleEntryMap) {
        List<DynamicObject> rosterDataList = new ArrayList<>(10);
        for (RosterSyncModel rosterSyncModel : subRosterSyncModelList) {
            Long workScheduleId = rosterSyncModel.getWorkScheduleId();
            // The dates are copied so that advancing the roster date never touches the model's
            // stored dates.
            Date startDate = new Date(rosterSyncModel.getStartDate().getTime());
            Date endDate = new Date(rosterSyncModel.getEndDate().getTime());
            int daysBetween = WTCDateUtils.daysBetween(startDate, endDate);
            Date rosterDate = startDate;
            // The loop runs daysBetween + 1 times, so both the start and end days are visited.
            for (int i = 0; i <= daysBetween; i++) {
                // The lookup key is the schedule id concatenated with the formatted day; it must
                // match the key form used by the map from
                // WTCRosterService.getWorkScheduleEntryMap.
                String key = workScheduleId + WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
                DynamicObject workScheduleEntry = workScheduleEntryMap.get(key);
                // rosterDate is not the loop variable, so it must be advanced on this skip path
                // too, or every later iteration would look up the same day.
                if (workScheduleEntry == null) {
                    rosterDate = WTCDateUtils.getCustomDate(rosterDate, 1);
                    continue;
                }

                // Each new plan record has boid 0, schedule source, and unlocked, unchanged and
                // not plan-complete flags; the shift, holiday and date attributes come from the
                // schedule entry.
                DynamicObject rosterDy = ROSTERHELPER.generateEmptyDynamicObject();
                rosterDy.set("attperson", rosterSyncModel.getAttPersonId());
                rosterDy.set("attfilebase", rosterSyncModel.getAttFileBaseBoId());
                rosterDy.set("rostertype", RosterTypeEnum.PLAN.getValue());
                rosterDy.set("rosterdate", rosterDate);
                rosterDy.set("ischange", Boolean.FALSE);
                rosterDy.set("plancomplete", Boolean.FALSE);
                rosterDy.set("islock", Boolean.FALSE);
                rosterDy.set("rostersource", RosterSourceEnum.SCHEDULE.getCode());
                rosterDy.set("boid", 0);
                rosterDy.set("workschedule", workScheduleId);
                rosterDy.set("shift", workScheduleEntry.getLong("shiftid"));
                rosterDy.set("holiday", workScheduleEntry.getString("holidayid"));
                rosterDy.set("datetype", workScheduleEntry.getLong("datetype.id"));
                rosterDy.set("dateproperty", workScheduleEntry.getLong("datepropertyid.id"));
                rosterDy.set("orgindatetype", workScheduleEntry.getLong("oridatetype.id"));
                rosterDy.set("orgindateproperty", workScheduleEntry.getLong("oridatepropertyid.id"));
                rosterDataList.add(rosterDy);
                rosterDate = WTCDateUtils.getCustomDate(rosterDate, 1);
            }
        }
        return rosterDataList;
    }

    /**
     * 保存排班同步数据
     */
    public void syncRosterData(Map<Long, Long> requestParam) {
        // The date range is read from the cached "wtp" application parameter; a null or zero value
        // falls back to 5.
        Integer yearRange = (Integer) SystemParamQueryUtil.loadAppParameterFromCache("syncrosterdaterange", "wtp");
        LOG.info("SyncRosterService.saveRosterData.yearRange:{}", yearRange);
        yearRange = (yearRange == null || yearRange == 0) ? 5 : yearRange;

        // Keys are file ids and values are work schedule ids; duplicate schedule ids collapse in
        // workScheduleSet below.
        Set<Long> attFileIdSet = requestParam.keySet();
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(SELECT_ATTFILE_PROPERTY,
                new ArrayList<>(attFileIdSet));
        // No matching files means there is nothing to build or log.
        if (CollectionUtils.isEmpty(attFileDys)) {
            return;
        }
        Set<Long> attFileBoIdSet = attFileDys.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        List<RosterSyncModel> rosterSyncModelList = new ArrayList<>(10);
        // Fills rosterSyncModelList as a side effect and returns the overall date span used for
        // both the schedule lookup and the log.
        Tuple<Date, Date> dateTuple = getRosterSyncModel(attFileDys, requestParam, yearRange, rosterSyncModelList);
        Set<Long> workScheduleSet = new HashSet<>(requestParam.values());
        Date minDate = dateTuple.getKey();
        Date maxDate = dateTuple.getValue();
        // Schedule entries for every requested schedule across the whole span are loaded once and
        // shared by all batches.
        Map<String, DynamicObject> workScheduleEntryMap = WTCRosterService.getWorkScheduleEntryMap(dateTuple.getKey(),dateTuple.getValue(), workScheduleSet);
        // One log parameter covers the whole run; each batch adds its detail lines to it.
        RosterAddLogParam rosterLogParam = RosterLogService.getInstance().genRosterLogAddParam(attFileBoIdSet, null,
                minDate, maxDate, RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE);
        LOG.info("SyncRosterService.saveRosterData.start:{}", System.currentTimeMillis());

        //分批处理
        int pageSize = BATCH_SYNC_SIZE, totalNum = rosterSyncModelList.size();
        // Ceiling division: for example, 25 models with a batch size of 10 give 3 batches covering
        // indexes 0–10, 10–20 and 20–25.
        int totalPage = totalNum % pageSize == 0 ? totalNum / pageSize : totalNum / pageSize + 1;
        for (int i = 0; i < totalPage; i++) {
            int startIndex = i * pageSize;
            int endIndex = Math.min((i + 1) * pageSize, totalNum);
            // subList is a view over the full list; the list is not modified while batches are
            // processed.
            List<RosterSyncModel> subRosterSyncModelList = rosterSyncModelList.subList(startIndex, endIndex);
            //获取每人排班数据对象
            List<DynamicObject> rosterDataList = this.genPersonRoster(subRosterSyncModelList, workScheduleEntryMap);
            //批量校验并保存
            RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validRosterDy(rosterDataList,
                    minDate, maxDate, rosterLogParam, 0L);
            List<DynamicObject> needSaveRosterDataList = RosterValidateService.getInstance().excludeExistRosterData(rosterValidateResult);
            // Saving and detail logging share one transaction handle per batch. Any exception
            // marks it for rollback and is rethrown as KDBizException, which stops the remaining
            // batches.
            TXHandle txHandle = TX.required();
            try {
                if (!CollectionUtils.isEmpty(needSaveRosterDataList)) {
                    DynamicObject[] saveRosterDys = needSaveRosterDataList.toArray(new DynamicObject[0]);
                    WTCRosterService.saveRosterData(saveRosterDys);
                }
                //记录明细日志
                RosterLogService.getInstance().addLogDetail(rosterValidateResult, rosterDataList);
            } catch (Exception ex) {
                LOG.warn("ScheduleService.saveRosterData.error", ex);
                txHandle.markRollback();
                throw new KDBizException(ex, new ErrorCode("", "ScheduleService.saveRosterData.error"));
            } finally {
                // The handle is closed on both the success and the failure path.
                txHandle.close();
            }
        }
    }

    public List<RosterShiftModel> genWorkSchSyncData(WorkSchSyncParam workSchSyncParam) {
        //组装同步排班数据返回给前端
        List<RosterShiftModel> retList = Lists.newArrayListWithCapacity(workSchSyncParam.getAttFileBoIds().size());
        // Whether a context already exists decides whether this method both creates and later
        // removes it; a caller's context is left in place.
        boolean isInitContext = RosterContext.isInit();
        if (!isInitContext) {
            RosterContext.init(workSchSyncParam.getAttFileBoIds(), workSchSyncParam.getStartDate(), workSchSyncParam.getEndDate());
        }
        try {
            // Each file's schedule assignment rows come from the context set up for these files
            // and dates.
            Map<Long, List<DynamicObject>> attFileWsDyMap = RosterContext.get().getAttFileWsDyMap();
            // Unlike getSyncRosterData, this schedule data is keyed by the selected work schedule
            // ids, not by file.
            Map<Long, Map<LocalDate, RosterWorkSchVO>> workSchInfoMap = RosterDataService.getInstance().getWorkSchInfoMap(
                    workSchSyncParam.getSelectWorkSchIds(), WTCDateUtils.toLocalDate(workSchSyncParam.getStartDate()),
                    WTCDateUtils.toLocalDate(workSchSyncParam.getEndDate()));
            //3.查询人员信息
            Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance().getRosterPersonMap(workSchSyncParam.getAttFileBoIds());

            // One Calendar is shared across all files and assignments;
            // genSingleWorkSchSyncRosterData resets it for each assignment.
            Calendar calendar = Calendar.getInstance();
            for (Long attFileBoId : workSchSyncParam.getAttFileBoIds()) {
                //组装每个人的数据
                RosterShiftModel rosterShiftModel = new RosterShiftModel(rosterPersonMap.get(attFileBoId));
                List<DynamicObject> attFileWsDys = attFileWsDyMap.get(attFileBoId);
                // Files without assignments are left out of the result entirely, unlike
                // getSyncRosterData, which keeps them with a failure message.
                if (attFileWsDys == null) {
                    continue;
                }
                // Only assignments whose schedule id is among the selected ones are used.
                List<DynamicObject> wsDyList = attFileWsDys.stream().filter(ws -> workSchSyncParam.getSelectWorkSchIds()
                        .contains(ws.getLong(AttFileScheduleEnum.WS.getKey() + ".id"))).collect(Collectors.toList());
                genSingleWorkSchSyncRosterData(workSchSyncParam, workSchInfoMap, calendar, attFileBoId, rosterShiftModel, wsDyList);
                retList.add(rosterShiftModel);
            }
        } finally {
            if (!isInitContext) {
                RosterContext.remove();
            }
        }

        return retList;
    }

    private void genSingleWorkSchSyncRosterData(WorkSchSyncParam workSchSyncParam,
                                           Map<Long, Map<LocalDate, RosterWorkSchVO>> workSchInfoMap, Calendar calendar,
                                           Long attFileBoId, RosterShiftModel rosterShiftModel,
                                           List<DynamicObject> wsDyList) {
        for (DynamicObject wsDy : wsDyList) {
            long wsId = wsDy.getLong(AttFileScheduleEnum.WS.getKey() + ".id");
            Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = workSchInfoMap.get(wsId);
            // A schedule with no day data in the range contributes nothing.
            if (rosterWorkSchVOMap == null) {
                continue;
            }
            //获取排班日期范围交集
            Date startDate = wsDy.getDate("bsed");
            Date endDate = wsDy.getDate("bsled");
            startDate = WTCDateUtils.getMaxDate(startDate, workSchSyncParam.getStartDate());
            endDate = WTCDateUtils.getMinDate(endDate, workSchSyncParam.getEndDate());

            long endTime = endDate.getTime();
            calendar.setTime(startDate);
            //遍历日期生成排班数据
            while (calendar.getTimeInMillis() <= endTime) {
                LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
                RosterWorkSchVO rosterWorkSchVO = rosterWorkSchVOMap.get(currDate);
                // Index 0 is the existing plan roster for the day and index 1 the actual roster;
                // either may be null.
                DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBoId, calendar.getTime());
                if (rosterWorkSchVO != null) {
                    //生成排班数据
                    RosterInfoModel rosterInfoModel = new RosterInfoModel();
                    // No plan roster yet: a new "2" entry that is unlocked and not plan-complete.
                    if (rosterDys[0] == null) {
                        rosterInfoModel.setSaveType("2");
                        rosterInfoModel.setLock(Boolean.FALSE);
                        rosterInfoModel.setPlanComplete(Boolean.FALSE);
                    } else {
                        rosterInfoModel.setBoId(String.valueOf(rosterDys[0].getLong("boid")));
                        rosterInfoModel.setSaveType("3");
                        rosterInfoModel.setLock(rosterDys[0].getBoolean("islock"));
                        // Without the cover flag, an existing plan marked as changing is skipped,
                        // and the calendar is advanced before continue.
                        if (!workSchSyncParam.isCover()) {
                            if (rosterDys[0].getBoolean("ischange")) {
                                calendar.add(Calendar.DATE, 1);
                                continue;
                            }
                        }
                        // A plan that already matches this schedule day is skipped, so only new or
                        // differing days are returned.
                        if (isFromSameWsRoster(rosterWorkSchVO, rosterDys)) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }
                    }
                    //组装排班信息
                    rosterInfoModel.setHasRoster(Boolean.TRUE);
                    Date date = calendar.getTime();
                    rosterInfoModel.setRosterDate(date);
                    rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
                    rosterInfoModel.setRosterType("0");
                    rosterInfoModel.setRosterSource(RosterSourceEnum.SCHEDULE.getCode());
                    rosterInfoModel.setHoliday(rosterWorkSchVO.getHoliday());
                    rosterInfoModel.setDateType(rosterWorkSchVO.getDateType());
                    rosterInfoModel.setDateAttribute(rosterWorkSchVO.getDateProp());
                    rosterInfoModel.setShiftBoId(String.valueOf(rosterWorkSchVO.getShiftId()));
                    rosterInfoModel.setChanging(false);
                    rosterInfoModel.setWorkSchId(String.valueOf(rosterWorkSchVO.getWorkSchId()));
                    rosterInfoModel.setOriginDateType(rosterWorkSchVO.getOriginDateType());
                    rosterInfoModel.setOriginDateProp(rosterWorkSchVO.getOriginDateProp());
                    rosterShiftModel.getPlanRosterList().add(rosterInfoModel);
                }
                calendar.add(Calendar.DATE, 1);
            }
        }
    }

    public Tuple<Date, Date> getDateRange(Collection<Long> workSchIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_workschedule");
        // Queries the generated-range bounds of the given schedules in a single call.
        DynamicObject[] workSchDys = helper.query("floorgendate,ceilinggendate", new QFilter[]{new QFilter("id", "in", workSchIds)});
        // Gives the earliest floor and the latest ceiling across the schedules; each is null when
        // the query returns no rows.
        Date minFloorDate = Arrays.stream(workSchDys).map(dy -> dy.getDate("floorgendate")).min(Date::compareTo).orElse(null);
        Date maxCeilDate = Arrays.stream(workSchDys).map(dy -> dy.getDate("ceilinggendate")).max(Date::compareTo).orElse(null);
        return new Tuple<>(minFloorDate, maxCeilDate);
    }

    public void executeAutoSyncRosterByFile(SyncRosterFileParam syncRosterFileParam, Map<String,Object> resultMap) {
        // The log parameter uses the min/max dates already stored on the param, so
        // handleFileSyncRosterParam must have run first.
        RosterAddLogParam rosterAddLogParam = genSyncRosterFromAttFileLogParam(syncRosterFileParam);
        rosterAddLogParam.source = RosterAddLogParam.SOURCE_SYSTEM;
        // Async: a roster log record is created and its id is returned under "taskid" so the
        // caller can track it; the actual generation runs as a background task on the roster
        // entity.
        if(syncRosterFileParam.isAsync()){
            DynamicObject rosterLogDy = RosterLogService.getInstance().addRosterLog(rosterAddLogParam,false);
            resultMap.put("taskid",rosterLogDy.getString("id"));
            String jobName = ResManager.loadKDString("同步计划排班后台任务", "SyncRosterPlugin_01", "wtc-wts-formplugin");
            WTCTaskForm wtcTaskForm = RosterDataService.getInstance().getWtcTaskForm(rosterAddLogParam, null, jobName,
                    rosterLogDy, rosterAddLogParam.operateType.getCode());
            WTCDistributeTaskHelper.runTaskBackground("wts_roster", wtcTaskForm);
        } else {
            // Sync: the context is created here, so genFileSyncRosterData finds it initialized and
            // neither re-creates nor removes it. It is always removed in the finally block.
            RosterContext.init(syncRosterFileParam.getRosterFileModelMap().keySet(), syncRosterFileParam.getMinStartDate(), syncRosterFileParam.getMaxEndDate());
            try {
                List<RosterShiftModel> rosterShiftModels = getInstance().genFileSyncRosterData(syncRosterFileParam);
                RosterDataService.getInstance().saveRosterData(rosterShiftModels, rosterAddLogParam);
            } finally {
                RosterContext.remove();
            }
        }
    }

    public void handleFileSyncRosterParam(SyncRosterFileParam syncRosterFileParam) {
        // All schedule ids referenced by any file's models are collected so their bounds can be
        // fetched in one query.
        Set<Long> workSchIdSet = syncRosterFileParam.getRosterFileModelMap().values().stream().flatMap(Collection::stream)
                .map(SyncRosterFileModel::getWorkSchId).collect(Collectors.toSet());

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_workschedule");
        DynamicObject[] workSchDys = helper.query("floorgendate,ceilinggendate", new QFilter[]{new QFilter("id", "in", workSchIdSet)});
        // Keyed by schedule id; if an id appears twice, the later row wins.
        Map<Long, DynamicObject> workSchDyMap = Arrays.stream(workSchDys).collect(Collectors.toMap(dy->dy.getLong("id"), Function.identity(), (o1, o2) -> o2));

        for(List<SyncRosterFileModel> syncRosterFileModels: syncRosterFileParam.getRosterFileModelMap().values()){
            for(SyncRosterFileModel syncRosterFileModel : syncRosterFileModels){
                DynamicObject workSchDy = workSchDyMap.get(syncRosterFileModel.getWorkSchId());
                // Models whose schedule is not found keep whatever generation end date they
                // already had.
                if(workSchDy == null){
                    continue;
                }
                Date ceilDate = workSchDy.getDate("ceilinggendate");
                syncRosterFileModel.setWorkSchGenEndDate(ceilDate);
            }
        }

        // The overall span of all models; both values are null when there are no models, and
        // genFileSyncRosterData then returns an empty list.
        Date minStartDate = syncRosterFileParam.getRosterFileModelMap().values().stream().flatMap(Collection::stream)
                .map(SyncRosterFileModel::getStartDate).min(Date::compareTo).orElse(null);
        Date maxEndDate = syncRosterFileParam.getRosterFileModelMap().values().stream().flatMap(Collection::stream)
                .map(SyncRosterFileModel::getEndDate).max(Date::compareTo).orElse(null);
        syncRosterFileParam.setMinStartDate(minStartDate);
        syncRosterFileParam.setMaxEndDate(maxEndDate);
    }


    private RosterAddLogParam genSyncRosterFromAttFileLogParam(SyncRosterFileParam syncRosterFileParam){
        long orgId;
        // With exactly one file, the org comes from that file's first model, which requires its
        // model list to be non-empty; with several files, a default org is used.
        if(syncRosterFileParam.getRosterFileModelMap().size() == 1){
            orgId = syncRosterFileParam.getRosterFileModelMap().values().stream().findFirst().get().get(0).getOrgId();
        } else {
            orgId = RosterDataService.getInstance().getDefaultOrgId();
        }
        return RosterLogService.getInstance().genRosterLogAddParam(orgId, syncRosterFileParam.getRosterFileModelMap().keySet(),syncRosterFileParam,
                syncRosterFileParam.getMinStartDate(), syncRosterFileParam.getMaxEndDate(), RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO, null);
    }


    public List<RosterShiftModel> genFileSyncRosterData(SyncRosterFileParam syncRosterFileParam) {
        List<RosterShiftModel> retRosterList = Lists.newArrayListWithCapacity(syncRosterFileParam.getRosterFileModelMap().size());
        Date minStartDate = syncRosterFileParam.getMinStartDate();
        Date maxEndDate = syncRosterFileParam.getMaxEndDate();
        // Missing bounds mean there is nothing to walk, so an empty list is returned.
        if(minStartDate == null || maxEndDate == null){
            return retRosterList;
        }
        Set<Long> workSchIdSet = syncRosterFileParam.getRosterFileModelMap().values().stream().flatMap(Collection::stream)
                .map(SyncRosterFileModel::getWorkSchId).collect(Collectors.toSet());
        // Day data for every referenced schedule is loaded once over the full span.
        Map<Long, Map<LocalDate, RosterWorkSchVO>> workSchInfoMap = RosterDataService.getInstance().getWorkSchInfoMap(
                workSchIdSet, WTCDateUtils.toLocalDate(minStartDate),
                WTCDateUtils.toLocalDate(maxEndDate));
        // The context is created only when absent and then removed in the finally block; when
        // executeAutoSyncRosterByFile has already created it, it is reused.
        boolean isInitContext = RosterContext.isInit();
        if(!isInitContext){
            RosterContext.init(syncRosterFileParam.getRosterFileModelMap().keySet(), minStartDate, maxEndDate);
        }
        try {
            //查询人员信息
            Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance().getRosterPersonMap(syncRosterFileParam.getRosterFileModelMap().keySet());
            Calendar calendar = Calendar.getInstance();
            for (Map.Entry<Long, List<SyncRosterFileModel>> entry : syncRosterFileParam.getRosterFileModelMap().entrySet()) {
                // Every file gets a model in the result, even when none of its schedules have day
                // data.
                RosterShiftModel rosterShiftModel = new RosterShiftModel(rosterPersonMap.get(entry.getKey()));
                for (SyncRosterFileModel syncRosterFileModel : entry.getValue()) {
                    Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = workSchInfoMap.get(syncRosterFileModel.getWorkSchId());
                    if (rosterWorkSchVOMap == null) {
                        continue;
                    }
                    genSingleFileSyncRosterData(calendar, entry, rosterShiftModel, syncRosterFileModel, rosterWorkSchVOMap);
                }
                retRosterList.add(rosterShiftModel);
            }
        } finally {
            if (!isInitContext) {
                RosterContext.remove();
            }
        }
        return retRosterList;
    }

    private void genSingleFileSyncRosterData(Calendar calendar, Map.Entry<Long, List<SyncRosterFileModel>> entry,
                                             RosterShiftModel rosterShiftModel, SyncRosterFileModel syncRosterFileModel,
                                             Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap) {
        // The walk ends at the earlier of the model's end and the schedule's generation end,
        // because no day data exists past generation. For example, an open-ended model whose
        // schedule was generated to day 30 stops at day 30.
        long endTime = syncRosterFileModel.getEndDate().getTime();
        if (syncRosterFileModel.getWorkSchGenEndDate().compareTo(syncRosterFileModel.getEndDate()) < 0) {
            endTime = syncRosterFileModel.getWorkSchGenEndDate().getTime();
        }
        // The walk starts at the model's start date; days before the generated range simply have
        // no day data and are skipped.
        calendar.setTime(syncRosterFileModel.getStartDate());
        while (calendar.getTimeInMillis() <= endTime) {
            LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
            RosterWorkSchVO rosterWorkSchVO = rosterWorkSchVOMap.get(currDate);
            if (rosterWorkSchVO != null) {
                // Existing rosters are looked up only on days that have schedule data.
                DynamicObject[] rosterDys = RosterContext.get().getRosterDys(entry.getKey(), calendar.getTime());
                //生成排班数据
                RosterInfoModel rosterInfoModel = new RosterInfoModel();
                if (rosterDys[0] == null) {
                    rosterInfoModel.setSaveType("2");
                    rosterInfoModel.setLock(Boolean.FALSE);
                    rosterInfoModel.setPlanComplete(Boolean.FALSE);
                } else {
                    rosterInfoModel.setBoId(String.valueOf(rosterDys[0].getLong("boid")));
                    rosterInfoModel.setSaveType("3");
                    rosterInfoModel.setLock(rosterDys[0].getBoolean("islock"));
                    // This path has no cover-flag check: an existing plan is skipped only when it
                    // already matches this schedule day, so changing plans can be overwritten.
                    if (isFromSameWsRoster(rosterWorkSchVO, rosterDys)) {
                        calendar.add(Calendar.DATE, 1);
                        continue;
                    }
                }
                //组装排班信息
                rosterInfoModel.setHasRoster(Boolean.TRUE);
                Date date = calendar.getTime();
                rosterInfoModel.setRosterDate(date);
                rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
                rosterInfoModel.setRosterType("0");
                rosterInfoModel.setRosterSource(RosterSourceEnum.SCHEDULE.getCode());
                rosterInfoModel.setHoliday(rosterWorkSchVO.getHoliday());
                rosterInfoModel.setDateType(rosterWorkSchVO.getDateType());
                rosterInfoModel.setDateAttribute(rosterWorkSchVO.getDateProp());
                rosterInfoModel.setShiftBoId(String.valueOf(rosterWorkSchVO.getShiftId()));
                rosterInfoModel.setChanging(false);
                rosterInfoModel.setWorkSchId(String.valueOf(rosterWorkSchVO.getWorkSchId()));
                rosterInfoModel.setOriginDateType(rosterWorkSchVO.getOriginDateType());
                rosterInfoModel.setOriginDateProp(rosterWorkSchVO.getOriginDateProp());
                rosterShiftModel.getPlanRosterList().add(rosterInfoModel);
            }
            calendar.add(Calendar.DATE, 1);
        }

        // 如果排班范围已经截取至排班生成范围之内
        // 且生成日期已经无限终止的，则需要将已有的排班计划生成日期之后
        // 的排班计划均要删除
        if (syncRosterFileModel.getWorkSchGenEndDate().compareTo(syncRosterFileModel.getEndDate()) < 0 &&
                WTCDateUtils.date2Str(syncRosterFileModel.getEndDate(), "yyyy-MM-dd").equals("2999-12-31")) {
            // All of this file's existing rosters from the context, keyed by day.
            Map<Date, DynamicObject[]> rosterDysMap = RosterContext.get().getRosterDyMap().get(entry.getKey());
            if (rosterDysMap != null) {
                for (Map.Entry<Date, DynamicObject[]> dateEntry : rosterDysMap.entrySet()) {
                    // Only days strictly after the generation end get removal entries.
                    if (syncRosterFileModel.getWorkSchGenEndDate().compareTo(dateEntry.getKey()) < 0) {
                        DynamicObject[] rosterDys = dateEntry.getValue();
                        // The plan removal entry goes to the plan list with type "0"; the actual
                        // roster removal below goes to the real list with type "1". Both use save
                        // type "-2" and source RM.
                        if (rosterDys[0] != null) {
                            RosterInfoModel rosterInfoModel = new RosterInfoModel();
                            rosterInfoModel.setSaveType("-2");
                            rosterInfoModel.setRosterDate(dateEntry.getKey());
                            rosterInfoModel.setRosterType("0");
                            rosterInfoModel.setRosterSource(RosterSourceEnum.RM.getCode());
                            rosterInfoModel.setBoId(String.valueOf(rosterDys[0].getLong("boid")));
                            rosterShiftModel.getPlanRosterList().add(rosterInfoModel);
                        }
                        if (rosterDys[1] != null) {
                            RosterInfoModel rosterInfoModel = new RosterInfoModel();
                            rosterInfoModel.setSaveType("-2");
                            rosterInfoModel.setRosterDate(dateEntry.getKey());
                            rosterInfoModel.setRosterType("1");
                            rosterInfoModel.setRosterSource(RosterSourceEnum.RM.getCode());
                            rosterInfoModel.setBoId(String.valueOf(rosterDys[1].getLong("boid")));
                            rosterShiftModel.getRealRosterList().add(rosterInfoModel);
                        }
                    }
                }
                // The removal entries were appended after the generated days, so both lists are
                // re-sorted using RosterInfoModel's natural ordering.
                Collections.sort(rosterShiftModel.getPlanRosterList());
                Collections.sort(rosterShiftModel.getRealRosterList());
            }
        }
    }

    private boolean isFromSameWsRoster(RosterWorkSchVO rosterWorkSchVO, DynamicObject[] rosterDys) {
        // Callers reach this only after checking that index 0 is non-null.
        DynamicObject planRosterDy = rosterDys[0];
        long wsId = WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "workschedule");
        long shiftId = WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "shift");
        long dateTypeId = WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "datetype");
        String holiday = planRosterDy.getString("holiday");
        //如果已经是不同班次的实际排班，则不能覆盖
        if (rosterDys[1] != null) {
            long realShiftId = WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift");
            if (realShiftId != 0) {
                if (realShiftId != shiftId) {
                    return false;
                }
            }
        }
        //基于班次反算时校验从哪个排班生成的
        return wsId == rosterWorkSchVO.getWorkSchId() && rosterWorkSchVO.getShiftId() == shiftId &&
                rosterWorkSchVO.getDateType() != null && rosterWorkSchVO.getDateType().getId().equals(dateTypeId) &&
                HRStringUtils.equals(holiday, rosterWorkSchVO.getHoliday());
    }
}
