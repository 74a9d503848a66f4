// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig, written from the project's callers.
package kd.wtc.wtbs.business.task.sharding;

/** How a task category is split and stored: read from `taskcategory/<category>.json` on the classpath. */
public class WTCTaskShardingConfig {
    /** Entity of the main task rows and of the sub-task rows. */
    private String taskEntity;
    private String subTaskEntity;

    public String getTaskEntity() {
        return taskEntity;
    }

    public void setTaskEntity(String taskEntity) {
        this.taskEntity = taskEntity;
    }

    public String getSubTaskEntity() {
        return subTaskEntity;
    }

    public void setSubTaskEntity(String subTaskEntity) {
        this.subTaskEntity = subTaskEntity;
    }
}
