/*
 * Runs one shard of a roster save job. It decodes the log parameter from the task params and
 * prepares per-archive lookups from the shard details. It then runs a RosterSubTask synchronously
 * on the same thread, records the finished sub-task and reports 100% progress with the serialized
 * result. Any exception marks the sub-task ERROR and records a failure result for all the shard's
 * archives instead; otherwise the sub-task is marked FINISHED. Shard details arrive as JSON and
 * are parsed into RosterShardingDetail objects.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.base.WTCShardingTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wts.business.web.roster.task.RosterTaskService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileParam;

/**
 * @desc 保存排班数据主任务实现类
 */
public class RosterTask extends WTCShardingAbleTask {

    private static final Log LOG = LogFactory.getLog(RosterTask.class);

    @Override
    public void execute(RequestContext requestContext, WTCTaskParam taskParams) {
        // The flag keeps the finally block from marking FINISHED after the catch has already
        // marked ERROR.
        boolean isEx = false;
        try {
            executeMainTask(requestContext, taskParams);
        } catch (Exception ex) {
            LOG.warn("RosterTask.execute.error", ex);
            isEx = true;
            // The ERROR state is set before the failure result is recorded and progress is
            // reported.
            WTCTaskStateTransfer.transferToSpecialStateSub(taskParams.getTaskId(), taskParams.getMainTaskId(), WTCSubTaskStatus.ERROR, taskParams.getTaskCategory());
            handleSubTaskUnBizException(taskParams, ex);
        } finally {
            if (!isEx) {
                WTCTaskStateTransfer.transferToSpecialStateSub(taskParams.getTaskId(), taskParams.getMainTaskId(), WTCSubTaskStatus.FINISHED, taskParams.getTaskCategory());
            }
        }
    }

    private void executeMainTask(RequestContext requestContext, WTCTaskParam taskParams) {
        Map<String, Object> paramMap = taskParams.getParams();
        // "rosterLogParam" must be a Base64-serialized RosterAddLogParam, and "jobId" must parse
        // as a long.
        RosterAddLogParam rosterLogParam = (RosterAddLogParam) SerializationUtils.deSerializeFromBase64(paramMap.get("rosterLogParam").toString());
        Long jobId = Long.parseLong(paramMap.get("jobId").toString());
        LOG.info("RosterTask.execute.start.saveRosterData.currTimeMills:{},jobId:{}", System.currentTimeMillis(), taskParams.getTaskId());
        // Runs before the sub-task so the archive id map, and for auto sync the decoded file
        // models, are already on the parameter.
        beforeDoTask(rosterLogParam, taskParams);
        rosterLogParam.attFileBaseIds = taskParams.getTaskShardingDetails().stream().map(obj ->
                ((RosterShardingDetail) obj).getAttFileBoId()).collect(Collectors.toList());
        // jobId serves as both the main task id string and the roster log id. The shard count and
        // index become the page count and current page, and this task is passed so the sub-task
        // can check whether it has been stopped.
        RosterSubTask rosterSubTask = new RosterSubTask(String.valueOf(jobId), taskParams.getTaskId(), jobId, new ArrayList<>(rosterLogParam.attFileBaseIds), rosterLogParam, taskParams.getNumOfSharding(), taskParams.getShardingIndex(), this);
        RosterTaskResult rosterTaskResult = rosterSubTask.call();
        // The result is recorded and progress reported only after the sub-task returns normally; a
        // throw goes to execute's catch instead.
        RosterTaskService.getInstance().finishedSubTask(taskParams.getTaskId(), rosterTaskResult);
        WTCShardingTaskHelper.reportProgress(taskParams.getTaskId(), 100, SerializationUtils.serializeToBase64(rosterTaskResult));
        LOG.info("saveRosterData.end:{}", System.currentTimeMillis());
    }

    private void beforeDoTask(RosterAddLogParam rosterLogParam, WTCTaskParam taskParams) {
        // Only the automatic sync-from-archive operation carries per-archive objects. For it, each
        // non-empty Base64 string is decoded and keyed by its archive id.
        if (rosterLogParam.operateType == RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO) {
            SyncRosterFileParam syncRosterFileParam = (SyncRosterFileParam) rosterLogParam.operateInfo;
            syncRosterFileParam.setRosterFileModelMap(Maps.newHashMapWithExpectedSize(taskParams.getTaskShardingDetails().size()));
            for (Object taskShardingDetail : taskParams.getTaskShardingDetails()) {
                RosterShardingDetail shardingDetail = (RosterShardingDetail) taskShardingDetail;
                if (HRStringUtils.isNotEmpty(shardingDetail.getObjEncodeBase64())) {
                    syncRosterFileParam.getRosterFileModelMap().put(shardingDetail.getAttFileBoId(), SerializationUtils.deSerializeFromBase64(shardingDetail.getObjEncodeBase64()));
                }
            }
        }
        // Maps archive id to attFileId for details with a non-zero attFileId. A repeated archive
        // id keeps the last value.
        Map<Long, Long> attFileBoIdMap = Maps.newHashMapWithExpectedSize(taskParams.getTaskShardingDetails().size());
        for (Object taskShardingDetail : taskParams.getTaskShardingDetails()) {
            RosterShardingDetail shardingDetail = (RosterShardingDetail) taskShardingDetail;
            if (shardingDetail.getAttFileId() != 0L) {
                attFileBoIdMap.put(shardingDetail.getAttFileBoId(), shardingDetail.getAttFileId());
            }
        }
        rosterLogParam.attFileBoIdMap = attFileBoIdMap;
    }

    @Override
    public List<Object> convert2ShardingDetailList(String taskShardingDetailListJsonStr) {
        // Parses the JSON array into RosterShardingDetail objects, which every cast in this class
        // relies on.
        return new ArrayList<Object>(WTCSerializationUtils.fromJsonStringToList(taskShardingDetailListJsonStr, RosterShardingDetail.class));
    }

    /**
     * 排班任务 异步任务，非业务异常
     */
    private void handleSubTaskUnBizException(WTCTaskParam taskParam, Throwable throwable) {
        // The parameter is decoded again from the task params, and this shard's archive ids are
        // reattached before the failure is recorded.
        RosterAddLogParam rosterLogParam = (RosterAddLogParam) SerializationUtils.deSerializeFromBase64(taskParam.getParams().get("rosterLogParam").toString());
        List<Long> attFileBoIds = taskParam.getTaskShardingDetails().stream().map(obj ->
                ((RosterShardingDetail) obj).getAttFileBoId()).collect(Collectors.toList());
        rosterLogParam.attFileBaseIds = attFileBoIds;
        // 记录子任务的失败结果
        RosterTaskResult failResult = RosterTaskService.getInstance().handleTaskException(taskParam.getMainTaskId(),
                taskParam.getTaskId(),
                attFileBoIds,
                rosterLogParam,
                throwable instanceof KDBizException ? throwable.getMessage() : "");
        RosterTaskService.getInstance().finishedSubTask(taskParam.getTaskId(), failResult);
        // Reports 100% so the shard counts as done, carrying the serialized failure result.
        WTCShardingTaskHelper.reportProgress(taskParam.getTaskId(), 100, SerializationUtils.serializeToBase64(failResult));
    }

}
