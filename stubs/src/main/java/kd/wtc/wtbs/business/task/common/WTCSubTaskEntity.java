// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCSubTaskEntity, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

/** A sub-task (one shard) as the framework keeps it (one row of the category's sub-task entity). */
public class WTCSubTaskEntity {
    private long id;
    private long taskId;
    private int index;
    private WTCSubTaskStatus status = WTCSubTaskStatus.RUNNING;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public WTCSubTaskStatus getStatus() {
        return status;
    }

    public void setStatus(WTCSubTaskStatus status) {
        this.status = status;
    }
}
