/*
 * Records roster operations as a header row in wts_rosterlog plus one detail row per attendance
 * file in wts_rosterloginfo, and turns those rows into modal result forms. A run usually goes
 * genRosterLogAddParam, then addRosterLog, which saves the header as in progress. Next comes
 * modRosterLog or modRosterLogInOrigin, whose addLogDetail sorts each file into failed, succeeded
 * or unexecuted and gathers the ids in a RosterTaskResult. modRosterMainLogDy then writes the
 * counts and the business status back onto the header. Each detail writer opens RosterContext
 * before reading files or versions and exits it in finally. The popup builders read back the
 * header counts and the failresult JSON that the detail writers stored.
 */
package kd.wtc.wts.business.web.roster.log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.constants.roster.RosterLogConst;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

import org.apache.commons.lang3.StringUtils;

public class RosterLogService {
    private static final Log LOG = LogFactory.getLog(RosterLogService.class);
    /**
     * Header entity: one row per operation, holding bill number, task and business status, and
     * file and person counters.
     */
    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper("wts_rosterlog");
    /**
     * Detail entity: rows point to their header through logbillid and carry a per-file status plus
     * a failresult JSON list of FailMsgVo.
     */
    private static final HRBaseServiceHelper LOG_INFO_HELPER = new HRBaseServiceHelper("wts_rosterloginfo");
    /**
     * Resolved from the application context once, when the class initialises; getInstance hands
     * back this bean.
     */
    private static final RosterLogService INS = WTCAppContextHelper.getBean(RosterLogService.class);

    public static RosterLogService getInstance() {
        return INS;
    }


    /**
     * Loads the bill named by the show parameter's primary key and form id, and returns its
     * billno; if nothing is found it returns null.
     */
    public String getBillNumber(BillShowParameter billShowParameter) {
        DynamicObject billDy = BusinessDataServiceHelper.loadSingle(billShowParameter.getPkId(), billShowParameter.getFormId());
        return billDy != null ? billDy.getString("billno") : null;
    }




    /**
     * Builds the log parameter: the file ids go into a new ArrayList, the operator is the current
     * request user, and the admin shift group ids are attached. orgId and desc are not set here.
     */
    public RosterAddLogParam genRosterLogAddParam(Collection<Long> attFileBaseBoIds, Object operationInfoObj, Date startDate
            , Date endDate, RosterOpTypeEnum rosterOpTypeEnum) {
        Set<Long> shiftGrpIdSet = ShiftGroupService.getInstance().getAdminShiftGroupIds();
        LOG.info("RosterLogService.genRosterLogAddParam shiftGrpIdSet:{}", shiftGrpIdSet);
        return new RosterAddLogParam(rosterOpTypeEnum, new ArrayList<>(attFileBaseBoIds), operationInfoObj
                , RequestContext.get().getCurrUserId(), startDate, endDate, shiftGrpIdSet);
    }

    /**
     * Same as the shorter overload, then fills in orgId and desc, which the base constructor call
     * does not set.
     */
    public RosterAddLogParam genRosterLogAddParam(long orgId, Collection<Long> attFileBaseBoIds, Object operationInfoObj, Date startDate
            , Date endDate, RosterOpTypeEnum rosterOpTypeEnum, String desc) {
        RosterAddLogParam rosterAddLogParam = this.genRosterLogAddParam(attFileBaseBoIds, operationInfoObj, startDate, endDate, rosterOpTypeEnum);
        rosterAddLogParam.orgId = orgId;
        rosterAddLogParam.desc = desc;
        return rosterAddLogParam;
    }

    /**
     * Creates and saves the header row. With requiredNew it runs in its own transaction, so the
     * header is committed apart from the caller's. Otherwise it joins the current one.
     * attFileBaseIds must be non-null, because its size is read directly.
     */
    public DynamicObject addRosterLog(RosterAddLogParam rosterLogAddParam, boolean requiredNew) {
        LOG.info("addRosterLog.params:{}", rosterLogAddParam);
        DynamicObject rosterLogDy = LOG_HELPER.generateEmptyDynamicObject();
        // The handle is opened before the try so the catch can mark it for rollback and finally
        // can always close it.
        TXHandle txHandle = requiredNew ? TX.requiresNew() : TX.required();
        try {
            // The bill number comes from the code rule for wts_rosterlog; if the save fails, the
            // catch block hands the number back.
            String number = CodeRuleServiceHelper.getNumber("wts_rosterlog", rosterLogDy, null);
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

            rosterLogDy.set("org", rosterLogAddParam.orgId);
            rosterLogDy.set("billno", number);
            // An empty file list means nothing will run. The header is then saved at once as a
            // finished task with an unexecuted business status, not as in progress.
            String taskStatus = WTCCollections.isNotEmpty(rosterLogAddParam.attFileBaseIds) ? RosterLogConst.VAL_TASK_STATUS_ING : RosterLogConst.VAL_TASK_STATUS_FINISHED;
            String bizStatus = WTCCollections.isNotEmpty(rosterLogAddParam.attFileBaseIds) ? RosterLogConst.BIZ_STATUS_ING : RosterLogConst.BIZ_STATUS_UNEXE;
            rosterLogDy.set("taskstatus", taskStatus);
            rosterLogDy.set("bizstatus", bizStatus);
            // allrosternum counts list entries, so it includes any duplicate ids in
            // attFileBaseIds.
            rosterLogDy.set("allrosternum", rosterLogAddParam.attFileBaseIds.size());
            // queryAttPersonIds gives a file-to-person map. Zero person ids are dropped and the
            // rest deduplicated, so several files of one person count once. For example, files A
            // and B mapped to person 7 and file C mapped to 0 give personSum 1.
            int personSum = (int) RosterDataService.getInstance().queryAttPersonIds(rosterLogAddParam.attFileBaseIds).values().stream()
                    .filter(id -> (long) id != 0).distinct().count();
            rosterLogDy.set("allrosterpersonnum", personSum);
            // The operation details are stored as a JSON string, so operateInfo must be
            // serialisable by SerializationUtils.
            rosterLogDy.set("operateinfo", SerializationUtils.toJsonString(rosterLogAddParam.operateInfo));
            // Start and end times both start at the creation time; modRosterMainLogDy and the task
            // variants later replace taskendtime.
            rosterLogDy.set("taskstarttime", now);
            rosterLogDy.set("taskendtime", now);

            rosterLogDy.set("operator", rosterLogAddParam.operatorId);
            rosterLogDy.set("operatetype", rosterLogAddParam.operateType.getCode());
            rosterLogDy.set("operatedetailtype", rosterLogAddParam.operateType.getDetailCode());
            rosterLogDy.set("startdate", rosterLogAddParam.startDate);
            rosterLogDy.set("enddate", rosterLogAddParam.endDate);

            rosterLogDy.set("creator", RequestContext.get().getCurrUserId());
            rosterLogDy.set("createtime", now);
            rosterLogDy.set("modifier", RequestContext.get().getCurrUserId());
            rosterLogDy.set("modifytime", now);
            rosterLogDy.set("modifytime", now);
            rosterLogDy.set("description", rosterLogAddParam.desc);
            rosterLogDy.set("source", rosterLogAddParam.source);
            LOG_HELPER.saveOne(rosterLogDy);
        } catch (Exception ex) {
            LOG.warn("addRosterLog.error", ex);
            txHandle.markRollback();
            // Returns the unused bill number to the code rule so it is not lost when the save is
            // rolled back.
            CodeRuleServiceHelper.recycleNumber("wts_rosterlog", rosterLogDy, null,
                    rosterLogDy.getString("billno"));
            // The original exception is wrapped as the cause of a KDBizException, with its message
            // as the error text.
            throw new KDBizException(ex, new ErrorCode(StringUtils.EMPTY, ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return rosterLogDy;
    }

    /**
     * Only delegates to modRosterLog with the same arguments; it sends no notice of its own.
     */
    public void modRosterLogAndNotice(long logBillId, RosterValidateResult rosterValidateResult, boolean requiredNew, List<RosterShiftModel> allDataList, RosterAddLogParam rosterLogParam) {
        this.modRosterLog(logBillId, rosterValidateResult, requiredNew, allDataList, rosterLogParam);
    }
    public void noticeOperatorFinished(DynamicObject logDataDy) {
    }

    /**
     * Variant for raw roster DynamicObjects. Detail rows are grouped by attfilebase, and reasons
     * for unexecuted files come from rosterLogParam.unExeFailMsgMap. subTaskId is 0, so every
     * detail row is new. The header is then updated from the returned counts with a fixed task
     * status.
     */
    public DynamicObject modRosterLogInOrigin(long logBillId, RosterValidateResult rosterValidateResult, boolean requiredNew, List<DynamicObject> allDataList, RosterAddLogParam rosterLogParam) {
        LOG.info("modRosterLog.params:{}", logBillId);
        TXHandle txHandle = requiredNew ? TX.requiresNew() : TX.required();
        try {
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            // Any failure inside addLogDetail, including its own rethrow, ends up in the catch
            // below and is wrapped as a KDBizException.
            RosterTaskResult rosterTaskResult = this.addLogDetail(logBillId, 0, allDataList, rosterValidateResult, now, rosterLogParam, rosterLogParam.unExeFailMsgMap);
            return this.modRosterMainLogDy(logBillId, now, rosterTaskResult, "1");
        } catch (Exception ex) {
            LOG.warn("modRosterLog.error", ex);
            txHandle.markRollback();
            throw new KDBizException(ex, new ErrorCode(StringUtils.EMPTY, ex.getMessage()));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Variant for RosterShiftModel data. Each model gives one detail row and carries its own
     * unexecuted reasons. The header update follows the detail save in the same transaction, so a
     * failure in either rolls back both.
     */
    public DynamicObject modRosterLog(long logBillId, RosterValidateResult rosterValidateResult, boolean requiredNew, List<RosterShiftModel> allDataList, RosterAddLogParam rosterLogParam) {
        LOG.info("modRosterLog.params:{}", logBillId);
        TXHandle txHandle = requiredNew ? TX.requiresNew() : TX.required();
        try {
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            RosterTaskResult rosterTaskResult = this.addLogDetail(logBillId, 0, allDataList, rosterValidateResult, now, rosterLogParam);
            return this.modRosterMainLogDy(logBillId, now, rosterTaskResult, "1");
        } catch (Exception ex) {
            LOG.warn("modRosterLog.error", ex);
            txHandle.markRollback();
            throw new KDBizException(ex, new ErrorCode(StringUtils.EMPTY, ex.getMessage()));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Writes derived counters to an existing header; queryOne must find logBillId. Worked example:
     * 10 files, 2 failed and 3 unexecuted give run 7, success 5, fail 2 and unexecuted 3. Person
     * counters follow the same arithmetic on the person id lists.
     */
    private DynamicObject modRosterMainLogDy(Long logBillId, Date now, RosterTaskResult rosterTaskResult, String taskStatus) {
        DynamicObject rosterLogDy = LOG_HELPER.queryOne(logBillId);
        rosterLogDy.set("taskendtime", now);
        rosterLogDy.set("taskstatus", taskStatus);
        rosterLogDy.set("modifier", RequestContext.get().getCurrUserId());
        rosterLogDy.set("modifytime", now);
        // Run means every person who was not unexecuted, failures included.
        rosterLogDy.set("runpersonnum", rosterTaskResult.getAllPersonIds().size() - rosterTaskResult.getUnExePersonIds().size());
        // Success is the total minus failed minus unexecuted, so the figure relies on the
        // RosterTaskResult lists being deduplicated.
        rosterLogDy.set("succrosterpersonnum", rosterTaskResult.getAllPersonIds().size()
                - rosterTaskResult.getFailPersonIds().size() - rosterTaskResult.getUnExePersonIds().size());
        rosterLogDy.set("failrosterpersonnum", rosterTaskResult.getFailPersonIds().size());
        rosterLogDy.set("unexepersonnum", rosterTaskResult.getUnExePersonIds().size());
        int allRosterNum = rosterTaskResult.getAllAttFileBoIds().size();
        int failRosterNum = rosterTaskResult.getFailFileBoIds().size();
        int unExeFileNum = rosterTaskResult.getUnExeFileBoIds().size();
        rosterLogDy.set("runrosternum", rosterTaskResult.getAllAttFileBoIds().size() - rosterTaskResult.getUnExeFileBoIds().size());
        rosterLogDy.set("succrosternum", rosterTaskResult.getAllAttFileBoIds().size()
                - rosterTaskResult.getFailFileBoIds().size() - rosterTaskResult.getUnExeFileBoIds().size());
        rosterLogDy.set("failrosternum", rosterTaskResult.getFailFileBoIds().size());
        rosterLogDy.set("unexerosternum", rosterTaskResult.getUnExeFileBoIds().size());
        // The business status is taken from file counts only, not person counts.
        String bizStatus = this.getBizStatus(allRosterNum, failRosterNum, unExeFileNum);
        rosterLogDy.set("bizstatus", bizStatus);
        LOG_HELPER.updateOne(rosterLogDy);
        return rosterLogDy;
    }

    /**
     * Picks the business status from file counts, and the order of the checks matters. With all 5:
     * unexecuted 5 gives UNEXE; fail 5 and unexecuted 0 gives FAIL; fail 2 or unexecuted 2 gives
     * PART_SUCCESS; both 0 gives SUCCESS. With all 0 and unexecuted 0 the first check matches, so
     * the result is UNEXE.
     */
    private String getBizStatus(int allRosterNum, int failRosterNum, int unExeFileNum) {
        String bizStatus = RosterLogConst.BIZ_STATUS_SUCCESS;
        if (unExeFileNum == allRosterNum) {
            // 全部都不执行是未处理状态2
            bizStatus = RosterLogConst.BIZ_STATUS_UNEXE;
        } else if (failRosterNum == allRosterNum && unExeFileNum == 0) {
            // 全部失败时是失败状态4
            bizStatus = RosterLogConst.BIZ_STATUS_FAIL;
        } else if (failRosterNum > 0 || unExeFileNum > 0) {
            // 部分失败：存在失败数 或 部分未执行Num
            bizStatus = RosterLogConst.BIZ_STATUS_PART_SUCCESS;
        }
        return bizStatus;
    }

    @Deprecated
    public DynamicObject modRosterLogByTask(long logBillId, boolean requiredNew, int successFileNum, int failFileNum, int successPersonNum, int failPersonNum, WTCTaskStatus wtcTaskStatus) {
        LOG.info("modRosterLog.params:{}", logBillId);
        DynamicObject rosterLogDy = LOG_HELPER.queryOne(logBillId);
        TXHandle txHandle = requiredNew ? TX.requiresNew() : TX.required();
        try {
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            rosterLogDy.set("taskendtime", now);
            // Only WTCTaskStatus.ALL_FINISHED maps to the finished task status; every other task
            // status maps to the ended status.
            String status = WTCTaskStatus.ALL_FINISHED == wtcTaskStatus ? RosterLogConst.VAL_TASK_STATUS_FINISHED : RosterLogConst.VAL_TASK_STATUS_END;
            rosterLogDy.set("taskstatus", status);
            // The total passed here is success plus fail, while the unexecuted count is whatever
            // the stored header already holds; getBizStatus compares the three as they are.
            String bizStatus = this.getBizStatus(successFileNum + failFileNum, failFileNum, rosterLogDy.getInt("unexerosternum"));
            rosterLogDy.set("bizstatus", bizStatus);
            rosterLogDy.set("allrosterpersonnum", successPersonNum + failPersonNum);
            rosterLogDy.set("succrosterpersonnum", successPersonNum);
            rosterLogDy.set("failrosterpersonnum", failPersonNum);
            rosterLogDy.set("allrosternum", successFileNum + failFileNum);
            rosterLogDy.set("succrosternum", successFileNum);
            rosterLogDy.set("failrosternum", failFileNum);
            rosterLogDy.set("modifier", RequestContext.get().getCurrUserId());
            rosterLogDy.set("modifytime", now);
            LOG_HELPER.updateOne(rosterLogDy);
        } catch (Exception ex) {
            LOG.warn("modRosterLog.error", ex);
            txHandle.markRollback();
            throw new KDBizException(ex, new ErrorCode(StringUtils.EMPTY, ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return rosterLogDy;
    }

    /**
     * Task-driven update with no transaction of its own: it runs inside whatever transaction the
     * caller has. The task status is chosen as in the deprecated overload, and the counters come
     * from modRosterMainLogDy.
     */
    public DynamicObject modRosterLogByTask(long logBillId, RosterTaskResult rosterTaskResult, WTCTaskStatus wtcTaskStatus) {
        LOG.info("modRosterLog.params:{}", logBillId);
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        String taskStatus = WTCTaskStatus.ALL_FINISHED == wtcTaskStatus ? RosterLogConst.VAL_TASK_STATUS_FINISHED : RosterLogConst.VAL_TASK_STATUS_END;
        return this.modRosterMainLogDy(logBillId, now, rosterTaskResult, taskStatus);
    }


    @Deprecated
    public void addLogDetail(long logBillId, long subTaskId, List<RosterShiftModel> rosterDataList, Map<Long, List<FailMsgVo>> failMsgVOMap, Date now, RosterAddLogParam rosterAddLogParam) {
        // Flattens all per-file failure lists into the fail list of a fresh result. Its success
        // and warning lists stay empty, so any file without a failure message is recorded as
        // unexecuted. The RosterTaskResult of the inner call is discarded.
        RosterValidateResult rosterValidateResult = new RosterValidateResult();
        rosterValidateResult.getFailList().addAll(failMsgVOMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        this.addLogDetail(logBillId, subTaskId, rosterDataList, rosterValidateResult, now, rosterAddLogParam);
    }

    /**
     * Writes one detail row per attfilebase group of raw roster rows and returns the ids of files
     * and persons sorted into outcomes. Every file in the rows must be loadable by RosterContext,
     * because the person id is read from it without a null check.
     */
    private RosterTaskResult addLogDetail(long logBillId, long subTaskId, List<DynamicObject> rosterDyList, RosterValidateResult rosterValidateResult,
                                          Date createTime, RosterAddLogParam rosterAddLogParam, Map<Long, List<FailMsgVo>> unExeReasonMsgMap) {
        RosterTaskResult rosterTaskResult = new RosterTaskResult();
        // Grouping by attfilebase turns many day rows of one file into a single detail row.
        Map<Long, List<DynamicObject>> rosterDyMap = rosterDyList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")));
        List<Long> allFileBoIds = new ArrayList<>(rosterDyMap.keySet());
        rosterTaskResult.setAllAttFileBoIds(allFileBoIds);
        // Joins the caller's transaction; on failure it is marked for rollback and the exception
        // is rethrown unchanged.
        TXHandle txHandle = TX.required();
        // RosterContext is set up from the parameter's file ids and date range, and must be open
        // before getAttFileBoDy and getAttFileVid are called in the loop. The finally block exits
        // it.
        RosterContext.init(rosterAddLogParam.attFileBaseIds, rosterAddLogParam.startDate, rosterAddLogParam.endDate);
        try {
            // Failures and warnings are grouped per file id. Files and persons in the success list
            // are the ones treated as actually changed.
            Map<Long, List<FailMsgVo>> failMsgVOMap = rosterValidateResult.getFailList().stream().collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));
            Map<Long, List<FailMsgVo>> warnMsgVOMap = rosterValidateResult.getWarnList().stream().collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));
            Set<Long> existChangeFileBoIdSet = rosterValidateResult.getSuccessList().stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"))
                    .collect(Collectors.toSet());
            Set<Long> existPersonIdSet = rosterValidateResult.getSuccessList().stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"))
                    .collect(Collectors.toSet());
            Map<Long, DynamicObject> logInfoDyMap = null;
            // For a nonzero subtask, the detail rows already written for this log and subtask are
            // reloaded by file id and updated, so running the same subtask again overwrites them.
            // If two rows share a file, the first one is kept.
            if (subTaskId != 0) {
                DynamicObject[] dynamicObjects = LOG_INFO_HELPER.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("logbillid", "=", logBillId),
                        new QFilter("subtaskid", "=", subTaskId)});
                logInfoDyMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("attfilebase.id"), Function.identity(), (o1, o2) -> o1));
            }

            List<DynamicObject> rosterLogInfoDys = Lists.newArrayListWithCapacity(allFileBoIds.size());
            for (Long attFileBaseId : allFileBoIds) {
                List<DynamicObject> rosterDys = rosterDyMap.get(attFileBaseId);
                // A file whose group has no rows gets no detail row and no entry in the person or
                // outcome lists.
                if (rosterDys == null || rosterDys.isEmpty()) {
                    continue;
                }
                DynamicObject rosterLogInfoDy = null;
                if (logInfoDyMap != null) {
                    rosterLogInfoDy = logInfoDyMap.get(attFileBaseId);
                }
                if (rosterLogInfoDy == null) {
                    rosterLogInfoDy = LOG_INFO_HELPER.generateEmptyDynamicObject();
                }
                // The file's date range is the earliest and latest rosterdate in its rows; the
                // parameter's dates are used only when no row has a date.
                Date startDate = rosterDys.stream().map(dy -> dy.getDate("rosterdate")).min(Date::compareTo).orElse(null);
                if (startDate == null) {
                    startDate = rosterAddLogParam.startDate;
                }
                rosterLogInfoDy.set("startdate", startDate);
                Date endDate = rosterDys.stream().map(dy -> dy.getDate("rosterdate")).max(Date::compareTo).orElse(null);
                if (endDate == null) {
                    endDate = rosterAddLogParam.endDate;
                }
                DynamicObject attFileBoDy = RosterContext.get().getAttFileBoDy(attFileBaseId);
                long attPersonId = attFileBoDy.getLong("attperson.id");
                rosterTaskResult.getAllPersonIds().add(attPersonId);

                rosterLogInfoDy.set("enddate", endDate);
                rosterLogInfoDy.set("attfilebase", attFileBaseId);
                // attfilebasef7 stores the file version chosen by getAttFileVid for this date
                // range.
                Long attFileVid = getAttFileVid(rosterAddLogParam, attFileBaseId, startDate, endDate);
                rosterLogInfoDy.set("attfilebasef7", attFileVid);
                // 父字段
                rosterLogInfoDy.set("logbillid", logBillId);

                rosterLogInfoDy.set("creator", RequestContext.get().getCurrUserId());
                rosterLogInfoDy.set("createtime", createTime);
                rosterLogInfoDy.set("subtaskid", subTaskId);
                rosterLogInfoDys.add(rosterLogInfoDy);

                List<FailMsgVo> msgVos = Lists.newArrayList();
                // A failure message makes the file failed. The person is then removed from the
                // unexecuted list, so a person with one unexecuted file and a later failed file is
                // counted only as failed.
                List<FailMsgVo> failMsgVos = failMsgVOMap.get(attFileBaseId);
                if (WTCCollections.isNotEmpty(failMsgVos)) {
                    msgVos.addAll(failMsgVos);
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_FAIL);
                    rosterTaskResult.getFailFileBoIds().add(attFileBaseId);
                    rosterTaskResult.getFailPersonIds().add(attPersonId);
                    rosterTaskResult.getUnExePersonIds().remove(attPersonId);
                } else if (existChangeFileBoIdSet.contains(attFileBaseId)) {
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_SUCCESS);
                } else {
                    // 未执行，非致命性异常
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_UNEXECUTED);
                    // A file with neither a failure nor a success entry is unexecuted. If the same
                    // person still has successful rows, the person is counted as failed instead of
                    // unexecuted.
                    rosterTaskResult.getUnExeFileBoIds().add(attFileBaseId);
                    if (!existPersonIdSet.contains(attPersonId)) {
                        rosterTaskResult.getUnExePersonIds().add(attPersonId);
                    } else {
                        rosterTaskResult.getFailPersonIds().add(attPersonId);
                    }

                    // The reasons for unexecuted files are optional: a null map or a missing entry
                    // adds no messages.
                    if (unExeReasonMsgMap != null) {
                        List<FailMsgVo> unExeFailMsgs = unExeReasonMsgMap.get(attFileBaseId);
                        if (unExeFailMsgs != null) {
                            msgVos.addAll(unExeFailMsgs);
                        }
                    }

                }
                // Warnings are added to the stored messages whatever the file's status is.
                List<FailMsgVo> warnMsgList = warnMsgVOMap.get(attFileBaseId);
                if (warnMsgList != null) {
                    msgVos.addAll(warnMsgList);
                }
                // failresult is written only when there are messages; a reloaded subtask row with
                // no new messages keeps its earlier failresult.
                if (!msgVos.isEmpty()) {
                    rosterLogInfoDy.set("failresult", SerializationUtils.toJsonString(msgVos));
                }
            }
            // All detail rows of the call are saved in one batch, after the loop.
            LOG_INFO_HELPER.save(rosterLogInfoDys.toArray(new DynamicObject[0]));
        } catch (Exception ex) {
            LOG.warn("addLogDetail.error", ex);
            txHandle.markRollback();
            throw ex;
        } finally {
            RosterContext.exit();
            txHandle.close();
        }
        // distinct() is applied to the result only after the transaction and context are closed,
        // just before it is returned.
        rosterTaskResult.distinct();
        return rosterTaskResult;
    }

    /**
     * Same classification as the raw-row variant, but with one detail row per RosterShiftModel and
     * dates from the model. The all-files list is deduplicated and drops id 0, yet the loop visits
     * every model as it is. Two models for the same file therefore give two detail entries.
     */
    public RosterTaskResult addLogDetail(long logBillId, long subTaskId, List<RosterShiftModel> rosterDataList, RosterValidateResult rosterValidateResult,
                                         Date createTime, RosterAddLogParam rosterAddLogParam) {
        RosterTaskResult rosterTaskResult = new RosterTaskResult();
        List<Long> allFileBoIds = rosterDataList.stream().map(RosterShiftModel::getRosterPerson).map(RosterPersonModel::getAttFileBaseBoId).filter(id -> id != 0).distinct().collect(Collectors.toList());
        rosterTaskResult.setAllAttFileBoIds(allFileBoIds);
        TXHandle txHandle = TX.required();

        RosterContext.init(rosterAddLogParam.attFileBaseIds, rosterAddLogParam.startDate, rosterAddLogParam.endDate);
        try {
            Map<Long, List<FailMsgVo>> failMsgVOMap = rosterValidateResult.getFailList().stream().collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));
            Map<Long, List<FailMsgVo>> warnMsgVOMap = rosterValidateResult.getWarnList().stream().collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));
            Set<Long> existChangeFileBoIdSet = rosterValidateResult.getSuccessList().stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"))
                    .collect(Collectors.toSet());
            Set<Long> existPersonIdSet = rosterValidateResult.getSuccessList().stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"))
                    .collect(Collectors.toSet());
            Map<Long, DynamicObject> logInfoDyMap = null;
            if (subTaskId != 0) {
                DynamicObject[] dynamicObjects = LOG_INFO_HELPER.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("logbillid", "=", logBillId),
                        new QFilter("subtaskid", "=", subTaskId)});
                logInfoDyMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("attfilebase.id"), Function.identity(), (o1, o2) -> o1));
            }

            // Capacity matches the model count because this loop makes one entry per model.
            List<DynamicObject> rosterLogInfoDys = Lists.newArrayListWithCapacity(rosterDataList.size());
            for (RosterShiftModel rosterShiftModel : rosterDataList) {
                Long attFileBaseId = rosterShiftModel.getRosterPerson().getAttFileBaseBoId();
                DynamicObject rosterLogInfoDy = null;
                if (logInfoDyMap != null) {
                    rosterLogInfoDy = logInfoDyMap.get(attFileBaseId);
                }
                if (rosterLogInfoDy == null) {
                    rosterLogInfoDy = LOG_INFO_HELPER.generateEmptyDynamicObject();
                }
                // A null model start or end date falls back to the date of the whole operation
                // from the parameter.
                Date startDate = rosterShiftModel.getStartDate();
                if (startDate == null) {
                    startDate = rosterAddLogParam.startDate;
                }
                rosterLogInfoDy.set("startdate", startDate);
                Date endDate = rosterShiftModel.getEndDate();
                if (endDate == null) {
                    endDate = rosterAddLogParam.endDate;
                }
                DynamicObject attFileBoDy = RosterContext.get().getAttFileBoDy(attFileBaseId);
                long attPersonId = attFileBoDy.getLong("attperson.id");
                rosterTaskResult.getAllPersonIds().add(attPersonId);

                rosterLogInfoDy.set("enddate", endDate);
                rosterLogInfoDy.set("attfilebase", attFileBaseId);

                Long attFileVid = getAttFileVid(rosterAddLogParam, attFileBaseId, startDate, endDate);
                rosterLogInfoDy.set("attfilebasef7", attFileVid);
                // 父字段
                rosterLogInfoDy.set("logbillid", logBillId);

                rosterLogInfoDy.set("creator", RequestContext.get().getCurrUserId());
                rosterLogInfoDy.set("createtime", createTime);
                rosterLogInfoDy.set("subtaskid", subTaskId);
                rosterLogInfoDys.add(rosterLogInfoDy);

                List<FailMsgVo> msgVos = Lists.newArrayList();
                List<FailMsgVo> failMsgVos = failMsgVOMap.get(attFileBaseId);
                if (WTCCollections.isNotEmpty(failMsgVos)) {
                    msgVos.addAll(failMsgVos);
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_FAIL);
                    rosterTaskResult.getFailFileBoIds().add(attFileBaseId);
                    rosterTaskResult.getFailPersonIds().add(attPersonId);
                    rosterTaskResult.getUnExePersonIds().remove(attPersonId);
                } else if (existChangeFileBoIdSet.contains(attFileBaseId)) {
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_SUCCESS);
                } else {
                    // 未执行，非致命性异常
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_UNEXECUTED);
                    rosterTaskResult.getUnExeFileBoIds().add(attFileBaseId);
                    if (!existPersonIdSet.contains(attPersonId)) {
                        rosterTaskResult.getUnExePersonIds().add(attPersonId);
                    } else {
                        rosterTaskResult.getFailPersonIds().add(attPersonId);
                    }

                    // The reasons for an unexecuted file come from the model itself, not from a
                    // separate map.
                    if (WTCCollections.isNotEmpty(rosterShiftModel.getUnExeFailMsgVo())) {
                        msgVos.addAll(rosterShiftModel.getUnExeFailMsgVo());
                    }

                }
                List<FailMsgVo> warnMsgList = warnMsgVOMap.get(attFileBaseId);
                if (warnMsgList != null) {
                    msgVos.addAll(warnMsgList);
                }
                if (!msgVos.isEmpty()) {
                    rosterLogInfoDy.set("failresult", SerializationUtils.toJsonString(msgVos));
                }
            }
            LOG_INFO_HELPER.save(rosterLogInfoDys.toArray(new DynamicObject[0]));
        } catch (Exception ex) {
            LOG.warn("addLogDetail.error", ex);
            txHandle.markRollback();
            throw ex;
        } finally {
            RosterContext.exit();
            txHandle.close();
        }
        rosterTaskResult.distinct();
        return rosterTaskResult;
    }

    /**
     * Chooses the file version for a detail row in this order: a nonzero entry in attFileBoIdMap,
     * then the version RosterContext finds for the date range, then the file's sourcevid, and last
     * the base id itself. For example, no map entry and no version, with a file whose sourcevid is
     * 55, gives 55.
     */
    private Long getAttFileVid(RosterAddLogParam rosterAddLogParam, Long attFileBaseId, Date startDate, Date endDate) {

        Long attFileVid = rosterAddLogParam.attFileBoIdMap != null ? rosterAddLogParam.attFileBoIdMap.get(attFileBaseId) : null;
        if (attFileVid == null || attFileVid == 0) {
            attFileVid = attFileBaseId;
            DynamicObject attFileVerDy = RosterContext.get().getAttFileVersionDy(attFileBaseId, startDate, endDate, false);
            if (attFileVerDy != null) {
                attFileVid = attFileVerDy.getLong("id");
            } else {
                // 无版本时取档案的来源版本
                DynamicObject attFileBoDy = RosterContext.get().getAttFileDyMap().get(attFileBaseId);
                if (attFileBoDy != null) {
                    attFileVid = attFileBoDy.getLong("sourcevid");
                }
            }
        }
        return attFileVid;
    }

    /**
     * Writes one detail row per file with status FAIL when the file has failure messages,
     * otherwise SUCCESS. logbillid comes from the validate result, and attfilebasef7 is the base
     * id with no version lookup. A failure is logged and marked for rollback, and the caller gets
     * no exception.
     */
    public void addLogDetail(RosterValidateResult rosterValidateResult, List<DynamicObject> rosterDataList) {
        Map<Long, List<FailMsgVo>> failMsgVOMap = rosterValidateResult.getFailList().stream().collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));
        Map<Long, List<DynamicObject>> rosterMap = rosterDataList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")));
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        List<DynamicObject> rosterLogInfoDys = Lists.newArrayListWithCapacity(rosterDataList.size());
        TXHandle txHandle = TX.required();

        try {
            for (Map.Entry<Long, List<DynamicObject>> listEntry : rosterMap.entrySet()) {
                Long attFileBaseBoId = listEntry.getKey();
                List<DynamicObject> value = listEntry.getValue();
                // Dates are deduplicated and sorted, so the first and last elements are the file's
                // range. Each group holds at least one row, so the list has at least one date.
                List<Date> dateList = value.stream().map(dynamicObject -> dynamicObject.getDate("rosterdate")).distinct().sorted().collect(Collectors.toList());
                Date startDate = dateList.get(0);
                Date endDate = dateList.get(dateList.size() - 1);
                DynamicObject rosterLogInfoDy = LOG_INFO_HELPER.generateEmptyDynamicObject();
                rosterLogInfoDy.set("startdate", startDate);
                rosterLogInfoDy.set("enddate", endDate);
                rosterLogInfoDy.set("attfilebase", attFileBaseBoId);
                rosterLogInfoDy.set("attfilebasef7", attFileBaseBoId);
                rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_ING);
                rosterLogInfoDy.set("logbillid", rosterValidateResult.getLogBillId());

                rosterLogInfoDy.set("creator", RequestContext.get().getCurrUserId());
                rosterLogInfoDy.set("createtime", now);
                rosterLogInfoDys.add(rosterLogInfoDy);
                List<FailMsgVo> failMsgVos = failMsgVOMap.get(attFileBaseBoId);
                if (failMsgVos != null) {
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_FAIL);
                    rosterLogInfoDy.set("failresult", SerializationUtils.toJsonString(failMsgVos));
                } else {
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_SUCCESS);
                }
            }
            LOG_INFO_HELPER.save(rosterLogInfoDys.toArray(new DynamicObject[0]));
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("addLogDetail.error", ex);
        } finally {
            txHandle.close();
        }
    }


    /**
     * Loads a header by id; the callers below read fields from it straight away, so the id must
     * exist.
     */
    public DynamicObject queryLogBillOne(long logBillId) {
        return LOG_HELPER.queryOne(logBillId);
    }

    public DynamicObject[] queryLogInfos(QFilter qFilter) {
        // Loads full detail objects that match the filter, with no row limit.
        return LOG_INFO_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] queryLogInfos(String selectProps, QFilter qFilter, int top) {
        // Loads only the listed properties and at most top detail rows.
        return BusinessDataServiceHelper.load(LOG_INFO_HELPER.getEntityName(), selectProps, qFilter.toArray(), null, top);
    }

    public DynamicObject queryLogInfo(long logInfoId) {
        return LOG_INFO_HELPER.queryOne(logInfoId);
    }

    /**
     * Builds the failure detail popup for one file in one log. Each FailMsgVo stored on that
     * file's detail rows becomes one row of the popup, labelled with the bill number and the
     * display name of the operation type.
     */
    public FormShowParameter getRosterOpFailResultPopParams(long logBillId, long attFileBaseId) {

        DynamicObject rosterLogDy = this.queryLogBillOne(logBillId);
        // operatetype is a combo field, so its stored value is turned into the item's display name
        // for the popup.
        ComboProp opTypeField = (ComboProp) rosterLogDy.getDataEntityType().getProperties().get("operatetype");
        String operateType = opTypeField.getItemByName((String) opTypeField.getValueFast(rosterLogDy));
        String billNo = rosterLogDy.getString("billno");

        QFilter qFilter = new QFilter("logbillid", "=", logBillId);
        qFilter.and("attfilebase", "=", attFileBaseId);
        DynamicObject[] rosterLogInfoDys = this.queryLogInfos(qFilter);

        List<Map<String, String>> failMsgMapList = getFailMsgMapList(rosterLogInfoDys, operateType, billNo);

        return genOpResultShowParameter(operateType, "wts_rosterresultdetail", failMsgMapList);
    }

    /**
     * Builds the summary popup for a log. It shows only detail rows in FAIL status, at most 10000
     * of them, and copies the header's person and file counters into custom parameters as strings.
     */
    public FormShowParameter getRosterOpResultPopParams(long logBillId) {
        DynamicObject rosterLogDy = this.queryLogBillOne(logBillId);
        QFilter qFilter = new QFilter("logbillid", "=", logBillId);
        qFilter.and("status", "=", RosterLogConst.VAL_FILE_STATUS_FAIL);
        DynamicObject[] rosterLogInfoDys = this.queryLogInfos("id,attfilebase"
                + ",status,failresult,startdate,enddate", qFilter, 10000);

        ComboProp opTypeField = (ComboProp) rosterLogDy.getDataEntityType().getProperties().get("operatetype");
        String operateType = opTypeField.getItemByName((String) opTypeField.getValueFast(rosterLogDy));

        String allNumber = rosterLogDy.getString("allrosterpersonnum");
        String successNumber = rosterLogDy.getString("succrosterpersonnum");
        String failNumber = rosterLogDy.getString("failrosterpersonnum");

        String billNo = rosterLogDy.getString("billno");

        List<Map<String, String>> failMsgMapList = getFailMsgMapList(rosterLogInfoDys, operateType, billNo);

        FormShowParameter showParameter = this.genOpResultShowParameter(operateType, "wts_rosteropresult", failMsgMapList);

        showParameter.setCustomParam("allnum", allNumber);
        showParameter.setCustomParam("failnum", failNumber);
        showParameter.setCustomParam("oknum", successNumber);

        showParameter.setCustomParam("allfilenum", rosterLogDy.getString("allrosternum"));
        showParameter.setCustomParam("runfilenum", rosterLogDy.getString("runrosternum"));
        showParameter.setCustomParam("okfilenum", rosterLogDy.getString("succrosternum"));
        showParameter.setCustomParam("failfilenum", rosterLogDy.getString("failrosternum"));
        // halffilenum carries the unexecuted file count from the header.
        showParameter.setCustomParam("halffilenum", rosterLogDy.getString("unexerosternum"));
        showParameter.setCustomParam("logbillid", String.valueOf(logBillId));

        return showParameter;
    }

    public FormShowParameter getRosterBatchOperateResultPopParams(RosterValidateResult result, String operateType) {
        // A null or empty list is replaced with a new empty list, so the counts below never see
        // null.
        List<DynamicObject> successList = CollectionUtils.isEmpty(result.getSuccessList()) ? Lists.newArrayList() : result.getSuccessList();
        List<FailMsgVo> failList = CollectionUtils.isEmpty(result.getFailList()) ? Lists.newArrayList() : result.getFailList();
        // The counts are list sizes, not distinct files: 3 success rows and 2 failure messages
        // give allnum 5.
        String allNumber = String.valueOf(successList.size() + failList.size());
        String successNumber = String.valueOf(successList.size());
        String failNumber = String.valueOf(failList.size());

        // 失败信息Map
        List<Map<String, String>> failMsgMapList = getFailMsgMapList(failList);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtc_operationresult");
        showParameter.setCaption(RosterKDString.OP_RESULT_POP_CAPTION.loadKDString());
        showParameter.setShowTitle(false);
        showParameter.setCustomParam("failList", failMsgMapList);
        showParameter.setCustomParam("operatename", RosterBatchOpTypeEnum.getName(operateType));
        showParameter.setCustomParam("allnum", allNumber);
        showParameter.setCustomParam("failnum", failNumber);
        showParameter.setCustomParam("oknum", successNumber);

        return showParameter;
    }

    /**
     * 获取对应批量操作的弹窗提示
     *
     * @param result       校验结果
     * @param operateType  操作类型
     * @param ignoreMsgList 不显示的信息
     * @return 提示窗体信息
     */
    public FormShowParameter getRosterBatchOperateResultPopParams(RosterValidateResult result, String operateType, Set<String> ignoreMsgList) {
        // Builds the summary popup without a log. Warnings count as failures, and messages of an
        // ignored validate type are hidden from the list. failList is the result's own list unless
        // it was empty, so the warnings are also added to that list.
        List<DynamicObject> successList = CollectionUtils.isEmpty(result.getSuccessList()) ? Lists.newArrayList() : result.getSuccessList();
        List<FailMsgVo> failList = CollectionUtils.isEmpty(result.getFailList()) ? Lists.newArrayList() : result.getFailList();
        failList.addAll(result.getWarnList());
        // 弹窗中，不显示无排班数据的校验
        List<FailMsgVo> showMsgList = new ArrayList<>(failList);
        // The no-roster-data validate type is always hidden; the caller's ignore types are added
        // to it.
        Set<String> ignoreMsgTypeList = Sets.newHashSet(RosterValidTypeEnum.VALIDATE_NO_ROSTER_DATA.getValidType());
        if (WTCCollections.isNotEmpty(ignoreMsgList)) {
            ignoreMsgTypeList.addAll(ignoreMsgList);
        }
        showMsgList.removeIf(msg -> ignoreMsgTypeList.contains(msg.getValidateType()));

        // 失败信息Map
        List<Map<String, String>> failMsgMapList = getFailMsgMapListForPerson(showMsgList, RosterBatchOpTypeEnum.getName(operateType));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wts_rosteropresult");
        showParameter.setShowTitle(false);
        showParameter.setCustomParam("failList", failMsgMapList);
        showParameter.setCustomParam("operatename", RosterBatchOpTypeEnum.getName(operateType));
        // The file counters mimic the logged counters. Example: success files {A,B}, shown
        // failures {C}, all failures {C,D}. Then all is 4, fail 1, unexecuted 1 (D, which has only
        // hidden messages), ok 4-1-1=2 and run 4-1=3.
        Set<Long> attFileBoIdSet = successList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"))
                .collect(Collectors.toSet());
        Set<Long> succAttFileBoIdSet = new HashSet<>(attFileBoIdSet);
        Set<Long> failAttFileBoIdSet = showMsgList.stream().map(FailMsgVo::getAttFileBaseBoId).collect(Collectors.toSet());
        showParameter.setCustomParam("failfilenum", String.valueOf(failAttFileBoIdSet.size()));
        // 模拟日志操作结果
        Set<Long> realFailAttFileBoIdSet = failList.stream().map(FailMsgVo::getAttFileBaseBoId).collect(Collectors.toSet());
        attFileBoIdSet.addAll(realFailAttFileBoIdSet);
        int allFileNum = attFileBoIdSet.size();
        showParameter.setCustomParam("allfilenum", String.valueOf(allFileNum));
        attFileBoIdSet.removeAll(succAttFileBoIdSet);
        attFileBoIdSet.removeAll(failAttFileBoIdSet);
        showParameter.setCustomParam("halffilenum", String.valueOf(attFileBoIdSet.size()));
        showParameter.setCustomParam("okfilenum", String.valueOf(allFileNum - failAttFileBoIdSet.size() - attFileBoIdSet.size()));
        showParameter.setCustomParam("runfilenum", String.valueOf(allFileNum - attFileBoIdSet.size()));

        return showParameter;
    }

    /**
     * Shared modal form builder: the target form id is pageNumber, and the failure rows and
     * operation name are passed as custom parameters.
     */
    public FormShowParameter genOpResultShowParameter(String operateName, String pageNumber, List<Map<String, String>> failMsgMapList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("failList", failMsgMapList);
        showParameter.setFormId(pageNumber);
        showParameter.setCustomParam("operatename", operateName);
        return showParameter;
    }

    /**
     * Expands the failresult JSON of each detail row into one map per message, tagged with the
     * bill number under "version" and the status "0". Rows with an empty failresult add nothing.
     * Output stops at 10000 maps.
     */
    private List<Map<String, String>> getFailMsgMapList(DynamicObject[] rosterLogInfoDys, String operateType, String billNo) {
        List<Map<String, String>> failMsgMapList = Lists.newLinkedList();
        for (DynamicObject rosterLogInfoDy : rosterLogInfoDys) {
            String number = rosterLogInfoDy.getString("attfilebase.person.number");
            String name = rosterLogInfoDy.getString("attfilebase.name");
            String attFileId = rosterLogInfoDy.getString("attfilebase.id");

            String str = rosterLogInfoDy.getString("failresult");
            if (HRStringUtils.isNotEmpty(str)) {
                List<FailMsgVo> failMsgVoList = SerializationUtils.fromJsonStringToList(str, FailMsgVo.class);
                for (FailMsgVo failMsgVo : failMsgVoList) {
                    Map<String, String> failMsgMap = Maps.newHashMapWithExpectedSize(4);
                    failMsgMap.put("version", billNo);
                    failMsgMap.put("operatetype", operateType);
                    failMsgMap.put("status", "0");
                    failMsgMap.put("name", name);
                    failMsgMap.put("number", number);
                    failMsgMap.put("attfilebase", attFileId);
                    failMsgMap.put("rostertype", failMsgVo.getRosterType());
                    failMsgMap.put("rosterdate", failMsgVo.getRosterDate());
                    failMsgMap.put("message", failMsgVo.getFailMsg());
                    failMsgMap.put("validType", failMsgVo.getValidateType());
                    failMsgMapList.add(failMsgMap);
                    // This break leaves only the message loop; the same check after it stops the
                    // outer row loop too.
                    if (failMsgMapList.size() >= 10000) {
                        break;
                    }
                }
            }
            if (failMsgMapList.size() >= 10000) {
                break;
            }
        }
        return failMsgMapList;
    }

    /**
     * 获取校验失败信息
     *
     * @param failList 校验失败信息
     * @return 转换成前端需要展示的错误信息
     */
    private List<Map<String, String>> getFailMsgMapList(List<FailMsgVo> failList) {
        // Looks up the current versions of the failed files with their person number and name. The
        // permission check is off and attendance status is not filtered, so the lookup does not
        // narrow files by either.
        String properties = AttFileQueryParam.baseProperties + ",attperson.id,attperson.number,attperson.name";
        AttFileQueryParam param = new AttFileQueryParam();
        param.setProperties(properties);
        param.setSetBoIds(failList.stream().map(FailMsgVo::getAttFileBaseBoId).collect(Collectors.toSet()));
        param.setBeCurrent(Boolean.TRUE);
        param.setAuthCheck(Boolean.FALSE);
        param.setAttStatus(null);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        // 考勤档案索引
        Map<Long, DynamicObject> attFilesMap = attFiles.stream().collect(Collectors.toMap(file -> file.getLong("id"), file -> file, (v1, v2) -> v1));
        List<Map<String, String>> failMsgMapList = Lists.newLinkedList();
        // At most the first 10000 messages are formatted as "number name:" followed by the roster
        // date (an empty string when null) and the message. They are then sorted by that text, so
        // rows group by person number.
        int size = Math.min(failList.size(), 10000);
        for (int i = 0; i < size; i++) {
            FailMsgVo vo = failList.get(i);
            Map<String, String> map = Maps.newHashMapWithExpectedSize(4);
            DynamicObject attFile = attFilesMap.get(vo.getAttFileBaseBoId());
            String message = MessageFormat.format("{0} {1}:{2}{3}", attFile.getString("attperson.number"), attFile.getString("attperson.name"),
                    StringUtils.defaultString(vo.getRosterDate(), ""), vo.getFailMsg());
            map.put("message", message);
            failMsgMapList.add(map);
        }
        failMsgMapList.sort(Comparator.comparing(o -> o.get("message")));
        return failMsgMapList;
    }

    /**
     * Builds one map per message, with name and number from the attendance person. When the person
     * is not found, those two keys are left out. At most 10000 messages are kept, sorted by person
     * number.
     */
    private List<Map<String, String>> getFailMsgMapListForPerson(List<FailMsgVo> failList, String operateName) {
        // 人员索引
        DynamicObject[] personDys = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonIds(failList.stream().map(FailMsgVo::getAttPersonId).distinct().collect(Collectors.toList())
                , "id,name,number");
        Map<Long, DynamicObject> personDyMap = Arrays.stream(personDys).collect(Collectors.toMap(person -> person.getLong("id"), file -> file, (v1, v2) -> v1));
        List<Map<String, String>> failMsgMapList = Lists.newLinkedList();
        int size = Math.min(failList.size(), 10000);
        for (int i = 0; i < size; i++) {
            FailMsgVo failMsgVo = failList.get(i);
            Map<String, String> failMsgMap = Maps.newHashMapWithExpectedSize(4);
            DynamicObject personDy = personDyMap.get(failMsgVo.getAttPersonId());
            if (personDy != null) {
                failMsgMap.put("name", personDy.getString("name"));
                failMsgMap.put("number", personDy.getString("number"));
            }
            failMsgMap.put("rosterdate", failMsgVo.getRosterDate());
            failMsgMap.put("operatetype", operateName);
            failMsgMap.put("message", failMsgVo.getFailMsg());
            failMsgMap.put("validType", failMsgVo.getValidateType());
            failMsgMap.put("rostertype", failMsgVo.getRosterType());
            failMsgMap.put("attfilebase", String.valueOf(failMsgVo.getAttFileBaseBoId()));
            failMsgMapList.add(failMsgMap);
        }
        failMsgMapList.sort(Comparator.comparing(map -> map.get("number")));
        return failMsgMapList;
    }

    public List<Long> queryAttFileBoIds(List<Long> logInfoIds) {
        // Maps detail row ids to their file boid, keeping the order of the loaded rows.
        DynamicObject[] rosterLogInfoDys = RosterLogService.getInstance().queryLogInfos(new QFilter("id", "in", logInfoIds));
        return Arrays.stream(rosterLogInfoDys).map(logInfoDy -> logInfoDy.getLong("attfilebase.boid")).collect(Collectors.toList());
    }

    public List<Long> queryUnderRosterInfos(List<Long> attFileBoIdList, long logBillId) {
        // 查询最近30分钟内创建的日志信息，只返回attFileBoId
        QFilter filter = new QFilter("attfilebase", "in", attFileBoIdList)
                .and(new QFilter("status", "=", RosterLogConst.VAL_FILE_STATUS_ING))
                .and(new QFilter("createtime", ">=", DateUtils.plusSecondsWithDate(new Date(), -1800)));
        DynamicObjectCollection collection = LOG_INFO_HELPER.queryOriginalCollection("id,attfilebase,logbillid", new QFilter[]{filter});
        // Rows of the given log are left out, so the caller's own in-progress rows never count as
        // busy. A file with several matching rows appears once per row.
        return collection.stream().filter(dy -> dy.getLong("logbillid") != logBillId).map(logInfoDy -> logInfoDy.getLong("attfilebase")).collect(Collectors.toList());
    }

    @Deprecated
    public void addUnExeRosterLogDetails(List<Long> attFileBoIds, Date startDate, Date endDate, long logBillId) {
        int maxPerSize = 1000;
        RosterContext.init(attFileBoIds, startDate, endDate);
        try {
            Date now = new Date();

            FailMsgVo failMsgVo = new FailMsgVo();
            failMsgVo.setRosterType(RosterTypeEnum.PLAN.getValue());
            failMsgVo.setValidateType(RosterValidTypeEnum.NOT_RELATED_WORKSCH.getValidType());
            failMsgVo.setFailMsg(RosterKDString.TIP_NOT_RELATED_WORKSCH.loadKDString());

            String failMsgJson = SerializationUtils.toJsonString(Collections.singletonList(failMsgVo));


            // 按页保存日志明细
            for (int i = 0; i < attFileBoIds.size() / maxPerSize + 1; i++) {
                List<DynamicObject> rosterLogInfoDys = Lists.newArrayListWithCapacity(maxPerSize);
                List<Long> pageListIds = attFileBoIds.stream().skip((long) i * maxPerSize).limit(maxPerSize).collect(Collectors.toList());
                for (Long attFileBoId : pageListIds) {
                    DynamicObject rosterLogInfoDy = LOG_INFO_HELPER.generateEmptyDynamicObject();
                    rosterLogInfoDy.set("startdate", startDate);
                    rosterLogInfoDy.set("enddate", endDate);
                    rosterLogInfoDy.set("attfilebase", attFileBoId);
                    // Version choice: a version covering the range, then the file's sourcevid,
                    // then the base id.
                    DynamicObject attFileVersionDy = RosterContext.get().getAttFileVersionDy(attFileBoId, startDate, endDate, false);
                    if (attFileVersionDy != null) {
                        rosterLogInfoDy.set("attfilebasef7", attFileVersionDy.getLong("id"));
                    } else if (RosterContext.get().getAttFileBoDy(attFileBoId) != null) {
                        rosterLogInfoDy.set("attfilebasef7", RosterContext.get().getAttFileBoDy(attFileBoId).getLong("sourcevid"));
                    } else {
                        rosterLogInfoDy.set("attfilebasef7", attFileBoId);
                    }

                    rosterLogInfoDy.set("logbillid", logBillId);
                    rosterLogInfoDy.set("creator", RequestContext.get().getCurrUserId());
                    rosterLogInfoDy.set("createtime", now);
                    rosterLogInfoDys.add(rosterLogInfoDy);
                    rosterLogInfoDy.set("status", RosterLogConst.VAL_FILE_STATUS_UNEXECUTED);
                    rosterLogInfoDy.set("failresult", failMsgJson);
                }
                LOG_INFO_HELPER.save(rosterLogInfoDys.toArray(new DynamicObject[0]));
            }

            DynamicObject rosterLog = this.queryLogBillOne(logBillId);
            rosterLog.set("unexerosternum", attFileBoIds.size());

            // 统计人数
            int personSum = (int) RosterDataService.getInstance().queryAttPersonIds(attFileBoIds).values().stream()
                    .filter(id -> (long) id != 0).distinct().count();
            rosterLog.set("unexepersonnum", personSum);
            LOG_HELPER.updateOne(rosterLog);
        } finally {
            RosterContext.exit();
        }
    }

    /**
     * 统一处理超时的排班任务
     *
     * @param exceedTimeLogIdList 超时的任务id
     */
    public void handleExceedTimeTask(List<Long> exceedTimeLogIdList) {
        if (WTCCollections.isEmpty(exceedTimeLogIdList)) {
            return;
        }
        LOG.info("RosterLogService.handleExceedTimeTask.ids:{}", exceedTimeLogIdList);
        // 设置日志为超时的状态
        DynamicObject[] rosterLogColl = LOG_HELPER.query(WTCStringUtils.joinOnComma(new String[]{
                "bizstatus", "taskstatus", "taskendtime"}),
                new QFilter[]{new QFilter("id", "in", exceedTimeLogIdList)});
        Date now = new Date();
        for (DynamicObject rosterLogDy : rosterLogColl) {
            rosterLogDy.set("taskstatus", RosterLogConst.VAL_TASK_STATUS_END);
            rosterLogDy.set("bizstatus", RosterLogConst.BIZ_STATUS_FAIL);
            rosterLogDy.set("taskendtime", now);
        }
        LOG_HELPER.update(rosterLogColl);
        for (Long taskId : exceedTimeLogIdList) {
            try {
                WTCDistributeTaskHelper.terminateTask(taskId, "wts_roster");
            } catch (Exception ex) {
                LOG.warn("rosterLog.terminateTask", ex);
            }
        }
    }

    public void setLogEnding(Long taskId) {
        // The task id is used directly as the header id. A missing header is ignored, and only an
        // in-progress header moves to the ending status.
        DynamicObject rosterLogDy = this.queryLogBillOne(taskId);
        if (rosterLogDy == null) {
            return;
        }
        if (RosterLogConst.VAL_TASK_STATUS_ING.equals(rosterLogDy.getString("taskstatus"))) {
            rosterLogDy.set("taskstatus", RosterLogConst.VAL_TASK_STATUS_ENDING);
        }
        // The update runs even when the status was not in progress and nothing changed.
        LOG_HELPER.updateOne(rosterLogDy);
    }

    /**
     * Adds one warning per file with the no-roster-data validate type and the file's person id.
     * Those are the warnings that the batch result popup always hides, and that addLogDetail
     * appends to failresult.
     */
    public void addNoDataUnExeFileId2Result(RosterValidateResult result, List<Long> fileBoIds) {
        // 为无排班数据的档案生成提示信息
        Map<Long, Long> personIdsMap = RosterDataService.getInstance().queryAttPersonIds(fileBoIds);
        List<FailMsgVo> failMsgVos = new ArrayList<>(fileBoIds.size());
        for (Long fileBoId : fileBoIds) {
            FailMsgVo failMsgVo = new FailMsgVo();
            failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
            failMsgVo.setValidateType(RosterValidTypeEnum.VALIDATE_NO_ROSTER_DATA.getValidType());
            failMsgVo.setAttFileBaseBoId(fileBoId);
            failMsgVo.setAttPersonId(personIdsMap.get(fileBoId));
            failMsgVos.add(failMsgVo);
        }
        result.getWarnList().addAll(failMsgVos);
    }
}
