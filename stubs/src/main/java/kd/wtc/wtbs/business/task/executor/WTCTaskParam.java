// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.executor.WTCTaskParam, written from the project's callers.
package kd.wtc.wtbs.business.task.executor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

/** What a sub-task gets when it runs: its own id (taskId), the main task id, params and shard details. */
public class WTCTaskParam {
    private final WTCTaskDispatchRequest request;
    private final Map<String, Object> params;
    private final List<Object> taskShardingDetails;

    public WTCTaskParam(WTCTaskDispatchRequest request, List<Object> taskShardingDetails) {
        this.request = request;
        this.params = new HashMap<>(request.getParams());
        this.taskShardingDetails = taskShardingDetails;
    }

    public long getTaskId() {
        return request.getSubTaskId();
    }

    public long getMainTaskId() {
        return request.getMainTaskId();
    }

    public String getTaskCategory() {
        return request.getCategory();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public int getNumOfSharding() {
        return request.getNumOfSharding();
    }

    public int getShardingIndex() {
        return request.getShardingIndex();
    }
}
