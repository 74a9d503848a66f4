// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandler, written from the project's callers.
package kd.wtc.wtbs.business.task;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/** Shards a request and stores the main task and sub-tasks before they are dispatched. */
public interface WTCDistributeTaskPreHandler {

    void prepareEvnForDispatch();

    List<WTCTaskDispatchRequest> getDispatchRequests();

    void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList);

    void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList);
}
