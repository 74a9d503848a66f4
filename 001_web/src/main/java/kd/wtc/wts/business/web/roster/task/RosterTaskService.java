/*
 * Helpers used while a roster operation runs as subtasks over pages of attendance files.
 * getRosterShiftModels builds the shift models for one page by dispatching on the operation type
 * stored in RosterAddLogParam. handleTaskException writes a failure entry for every file of a page
 * into the roster log when the page cannot be processed, and returns a result in which everything
 * counts as failed. finishedSubTask takes such a result and stores success and failure counts on
 * the wts_rostersubtask record.
 */
package kd.wtc.wts.business.web.roster.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.copyroster.CopyRosterService;
import kd.wtc.wts.business.web.roster.cycleroster.CycleRosterService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.syncroster.SyncRosterService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

/**
 * 排班任务处理
 */
public class RosterTaskService {
    private static final Log LOG = LogFactory.getLog(RosterTaskService.class);

    private static final RosterTaskService INS = WTCAppContextHelper.getBean(RosterTaskService.class);

    public static RosterTaskService getInstance() {
        return INS;
    }

    /**
     * 任务异常时将所有考勤档案记为失败并记录日志明细
     */
    public RosterTaskResult handleTaskException(Long logBillId, Long subTaskId, List<Long> attFileBoIds, RosterAddLogParam rosterAddLogParam, String exMsg) {
        // A file with no person in this map still gets a log row, but its attPersonId stays unset
        // and its FailMsgVo carries a null person id.
        Map<Long, Long> personIdMap = RosterDataService.getInstance().queryAttPersonIds(attFileBoIds);
        // Taken from the map's values, so two files that belong to the same person add that person
        // twice here.
        List<Long> personIds = new ArrayList<>(personIdMap.values());
        // A null or empty exception message falls back to the generic task-submit error text.
        String failMsg = HRStringUtils.isEmpty(exMsg) ? RosterKDString.ERR_TASK_SUBMIT.loadKDString() : exMsg;
        // 记录日志
        List<RosterShiftModel> rosterShiftModels = Lists.newArrayListWithCapacity(attFileBoIds.size());
        Map<Long, List<FailMsgVo>> failMsgMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        // Each file gets a bare shift model holding only its ids, plus exactly one failure
        // message. A duplicated file id overwrites its map entry, so it yields one failure but two
        // shift models.
        for (Long attFileBoId : attFileBoIds) {
            RosterPersonModel rosterPersonModel = new RosterPersonModel();
            rosterPersonModel.setId(String.valueOf(attFileBoId));
            Long personId = personIdMap.get(attFileBoId);
            if (personId != null) {
                rosterPersonModel.setAttPersonId(String.valueOf(personId));
            }
            RosterShiftModel rosterShiftModel = new RosterShiftModel(rosterPersonModel);
            rosterShiftModels.add(rosterShiftModel);
            FailMsgVo failMsgVo = new FailMsgVo();
            failMsgVo.setAttFileBaseBoId(attFileBoId);
            failMsgVo.setAttPersonId(personId);
            failMsgVo.setFailMsg(failMsg);
            failMsgMap.put(attFileBoId, Lists.newArrayList(failMsgVo));
        }
        RosterValidateResult rosterValidateResult = new RosterValidateResult();
        rosterValidateResult.setFailList(failMsgMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        RosterLogService.getInstance().addLogDetail(logBillId, subTaskId, rosterShiftModels, rosterValidateResult, new Date(), rosterAddLogParam);
        // The same lists are passed as both the full lists and the failed lists. When this result
        // reaches finishedSubTask, all minus failed gives zero successes. For example, 3 files
        // give 0 succeeded and 3 failed.
        RosterTaskResult rosterTaskResult = new RosterTaskResult(attFileBoIds, attFileBoIds, personIds, personIds);
        rosterTaskResult.distinct();
        return rosterTaskResult;
    }

    /**
     * 获取排班模型数据
     */
    public List<RosterShiftModel> getRosterShiftModels(RosterAddLogParam rosterLogParam, List<Long> attFileBoIds) {
        // An operation type that matches none of the branches returns this empty list.
        List<RosterShiftModel> currPageDataList = new ArrayList<>(0);
        if (rosterLogParam.operateType == RosterOpTypeEnum.CYCLE_ROSTER_PERSON) {
            CycleRosterBO cycleRosterBO = (CycleRosterBO) rosterLogParam.operateInfo;
            // The page's file ids are set on a clone, not on the operateInfo object held by
            // rosterLogParam, which later pages reuse.
            CycleRosterBO currPageCycleRosterBO = cycleRosterBO.clone();
            currPageCycleRosterBO.setAttFileBoIds(attFileBoIds);
            currPageDataList = CycleRosterService.getInstance().getRosterShiftModels(currPageCycleRosterBO);
        } else if (rosterLogParam.operateType == RosterOpTypeEnum.COPY_ROSTER_PERSON) {
            CopyRosterBO copyRosterBO = (CopyRosterBO) rosterLogParam.operateInfo;
            CopyRosterBO currPageCopyRosterBo = copyRosterBO.clone();
            currPageCopyRosterBo.setTargetAttFileBaseBoIds(attFileBoIds);
            currPageDataList = CopyRosterService.getInstance().getRosterShiftModels(currPageCopyRosterBo);
        } else if (rosterLogParam.operateType == RosterOpTypeEnum.BATCH_ROSTER_ADMINORG) {
            // For this operation type, operateInfo must hold a List of RosterAdminOrgModel; the
            // cast is unchecked.
            List<RosterAdminOrgModel> rosterAdminOrgModels = (List<RosterAdminOrgModel>) rosterLogParam.operateInfo;
            Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance().getRosterPersonMap(attFileBoIds);
            // Persons are grouped by their affiliated admin org. Collectors.groupingBy throws on a
            // null key, so every person here needs a non-null admin org id.
            Map<Long, List<RosterPersonModel>> rosterPersonAdminOrgMap = rosterPersonMap.values().stream()
                    .collect(Collectors.groupingBy(RosterPersonModel::getAffiliateAdminOrgId));
            // The distinct admin org ids of this page's persons limit the shift lookup to those
            // orgs, within the stored start and end dates.
            List<Long> adminOrgIds = rosterPersonMap.values().stream()
                    .map(RosterPersonModel::getAffiliateAdminOrgId).distinct().collect(Collectors.toList());
            currPageDataList = RosterDataService.getInstance().getRosterShiftModels(rosterAdminOrgModels, adminOrgIds,
                    rosterLogParam.startDate, rosterLogParam.endDate, rosterPersonAdminOrgMap);
        } else if (rosterLogParam.operateType == RosterOpTypeEnum.SYNC_ROSTER_FROM_ROSTERVIEW) {
            SyncRosterParam rosterParam = (SyncRosterParam) rosterLogParam.operateInfo;
            SyncRosterParam copyRosterParam = rosterParam.clone();
            copyRosterParam.setAttFileBoIds(attFileBoIds);
            currPageDataList = SyncRosterService.getInstance().getSyncRosterData(copyRosterParam);
        } else if (rosterLogParam.operateType == RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH) {
            WorkSchSyncParam rosterParam = (WorkSchSyncParam) rosterLogParam.operateInfo;
            WorkSchSyncParam copyRosterParam = rosterParam.clone();
            copyRosterParam.setAttFileBoIds(attFileBoIds);
            currPageDataList = SyncRosterService.getInstance().genWorkSchSyncData(copyRosterParam);
        } else if (rosterLogParam.operateType == RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO) {
            SyncRosterFileParam syncRosterFileParam = (SyncRosterFileParam) rosterLogParam.operateInfo;
            currPageDataList = SyncRosterService.getInstance().genFileSyncRosterData(syncRosterFileParam);
        }
        // Logs the operation type and how many models were built for the page.
        LOG.info("RosterTaskService.getRosterShiftModels.params:{},dataLength:{}", rosterLogParam.operateType, currPageDataList.size());
        return currPageDataList;
    }

    /**
     * 子任务处理完成，更新子任务数据
     */
    public void finishedSubTask(long taskId, RosterTaskResult rosterTaskResult) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_rostersubtask");
        // If no subtask record exists for the id, nothing is written.
        DynamicObject subTaskDy = helper.queryOne(taskId);
        if (subTaskDy != null) {
            // Succeeded counts are the full list sizes minus the failed sizes. For example, 10
            // files with 3 failed store 7 succeeded and 3 failed; person counts are worked out the
            // same way.
            subTaskDy.set("succeedattfile", rosterTaskResult.getAllAttFileBoIds().size() - rosterTaskResult.getFailFileBoIds().size());
            subTaskDy.set("failedattfile", rosterTaskResult.getFailFileBoIds().size());
            subTaskDy.set("succeedattperson", rosterTaskResult.getAllPersonIds().size() - rosterTaskResult.getFailPersonIds().size());
            subTaskDy.set("failedattperson", rosterTaskResult.getFailPersonIds().size());
            helper.updateOne(subTaskDy);
        }
    }
}
