/*
 * Collects the results of a roster main task's sub-tasks when its status changes or it ends.
 * statusChangeCallBack decodes each non-empty Base64 string into a RosterTaskResult, merges them
 * into one, updates the roster log for the task and notifies the operator. It returns a map
 * holding mainTaskId, the key RosterTaskClick reads. onMainTaskEnd moves the task to its special
 * state first and then runs the same merge. onAcceptTerminating only marks the log as ending.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

/**
 * 排班引擎 任务状态改变回调
 */
public class RosterTaskStatusCallBackImpl implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(RosterTaskStatusCallBackImpl.class);

    @Override
    public Map<String, Object> statusChangeCallBack(Long mainTaskId, WTCTaskStatus wtcTaskStatus,
                                                    WTCTaskRepository repository, List<String> shardingCustomDataList) {

        LOG.info("RosterTaskStatusCallBack.mainTaskId:{}",mainTaskId);

        // The accumulator starts empty, so an empty sub-task list still updates the log with an
        // empty merged result.
        RosterTaskResult rosterMainTaskResult = new RosterTaskResult();
        for (String subTaskResultStr : shardingCustomDataList) {
            // Empty entries have no result to merge and are skipped.
            if (HRStringUtils.isEmpty(subTaskResultStr)) {
                continue;
            }
            try {
                RosterTaskResult rosterTaskResult = SerializationUtils.deSerializeFromBase64(subTaskResultStr);
                rosterMainTaskResult.mergeTaskResult(rosterTaskResult);
            } catch (Exception ex) {
                // A string that fails to decode is logged and skipped, so the remaining sub-task
                // results are still merged.
                LOG.warn("statusChangeCallBack.subtask.result.convert.warn:{}",subTaskResultStr);
            }
        }
        // 修改该异步任务中的日志
        DynamicObject rosterLogDy = RosterLogService.getInstance().modRosterLogByTask(mainTaskId, rosterMainTaskResult, wtcTaskStatus);
        // The operator is notified only after the log has been updated with the merged result.
        RosterLogService.getInstance().noticeOperatorFinished(rosterLogDy);
        Map<String, Object> pam = new HashMap<>(8);
        pam.put("mainTaskId", mainTaskId);
        return pam;
    }
    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus,
                                             List<String> shardingCustomDataList) {
        // The state transfer happens before the log is updated. The repository is passed as null
        // because statusChangeCallBack never uses it.
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        return statusChangeCallBack(bizTaskId,wtcTaskStatus,null,shardingCustomDataList);
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        // 针对异步任务的逻辑
        RosterLogService.getInstance().setLogEnding(bizTaskId);
    }
}
