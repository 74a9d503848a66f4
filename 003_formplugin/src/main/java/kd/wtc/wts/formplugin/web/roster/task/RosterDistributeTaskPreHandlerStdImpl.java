/*
 * Before sub-tasks are batch-saved, sets the person and archive totals of each sub-task from its
 * own shard's details. When task statistics are built, sums those per-sub-task totals into the
 * main task, resets its progress counters and copies the calculation date range from the request.
 * Both hooks cast every shard detail to RosterShardingDetail and every entity to its calculation
 * subtype.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandlerImpl;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public class RosterDistributeTaskPreHandlerStdImpl extends WTCDistributeTaskPreHandlerImpl {
    private static final Log LOG = LogFactory.getLog(RosterDistributeTaskPreHandlerStdImpl.class);

    @Override
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
        // Indexes sub-tasks by id so each shard can find its own sub-task; Collectors.toMap throws
        // IllegalStateException if two sub-tasks share an id.
        Map<Long, WTCSubTaskEntity> taskEntityMap = subTaskList.stream()
                .collect(Collectors.toMap(WTCSubTaskEntity::getId, Function.identity()));
        List<Long> fileIdList = shardingTaskList.stream()
                .map(WTCShardingTask::getTaskShardingDetails)
                .flatMap(Collection::stream)
                .map(obj -> ((RosterShardingDetail) obj).getAttFileBoId())
                .collect(Collectors.toList());
        Set<Long> personIdSet = shardingTaskList.stream()
                .map(WTCShardingTask::getTaskShardingDetails)
                .flatMap(Collection::stream)
                .map(obj -> ((RosterShardingDetail) obj).getAttPersonId())
                .collect(Collectors.toSet());
        for (WTCShardingTask sharding : shardingTaskList) {
            long subTaskId = sharding.getSubTaskId();
            WTCSubTaskEntity wtcSubTaskEntity = taskEntityMap.get(subTaskId);
            WTCCalSubTaskEntity subTaskEntity = (WTCCalSubTaskEntity) wtcSubTaskEntity;
            // Distinct person ids within this shard only; a zero id is kept here and counts as one
            // person.
            Set<Long> subPersonIdSet = sharding.getTaskShardingDetails().stream()
                    .map(obj -> ((RosterShardingDetail) obj).getAttPersonId())
                    .collect(Collectors.toSet());
            subTaskEntity.setTotalAttPerson(subPersonIdSet.size());
            // The archive total counts detail rows, not distinct ids. For example, three details
            // for two people give 3 archives and 2 persons.
            subTaskEntity.setTotalAttFile(sharding.getTaskShardingDetails().size());
            // At this point the run counters are set equal to the totals, so a saved sub-task
            // starts out counting its whole shard as run.
            subTaskEntity.setRunAttPerson(subPersonIdSet.size());
            subTaskEntity.setRunAttFile(sharding.getTaskShardingDetails().size());
        }
    }

    @Override
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
        // The task must be a WTCCalTaskEntity, the request a WTCTaskRequestStd and each sub-task a
        // WTCCalSubTaskEntity, or the casts throw ClassCastException.
        WTCCalTaskEntity calTask = (WTCCalTaskEntity) task;
        WTCTaskRequestStd requestStd = (WTCTaskRequestStd) request;
        int totalAttFile = 0;
        int totalAttPerson = 0;
        // Sums the totals already set on each sub-task, for example 3 + 4 archives giving 7 for
        // the main task. An empty list leaves both totals at 0.
        for (int i = 0; i < subTaskList.size(); i++) {
            WTCCalSubTaskEntity subTask = (WTCCalSubTaskEntity) subTaskList.get(i);
            totalAttFile += subTask.getTotalAttFile();
            totalAttPerson += subTask.getTotalAttPerson();
        }
        calTask.setTotalAttFile(totalAttFile);
        calTask.setRunAttFile(0);
        calTask.setSucceedAttFile(0);
        calTask.setFailedAttFile(0);
        calTask.setNotRunAttFile(0);
        calTask.setTotalAttPerson(totalAttPerson);
        calTask.setRunAttPerson(0);
        calTask.setSucceedAttPerson(0);
        calTask.setFailedAttPerson(0);
        calTask.setNotRunAttPerson(0);
        // The main task's calculation period is taken from the request's start and end dates.
        calTask.setCalStartDate(requestStd.getStartDate());
        calTask.setCalEndDate(requestStd.getEndDate());
    }

}
