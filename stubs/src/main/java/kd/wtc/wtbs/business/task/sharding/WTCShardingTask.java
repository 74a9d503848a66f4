// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.sharding.WTCShardingTask, written from the project's callers.
package kd.wtc.wtbs.business.task.sharding;

import java.util.ArrayList;
import java.util.List;

/** One shard of a main task: the sub-task id, its place and the details it works on. */
public class WTCShardingTask {
    private long taskId;
    private long subTaskId;
    private int index;
    private List<Object> taskShardingDetails = new ArrayList<>();

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }
}
