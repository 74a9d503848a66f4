// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.sharding.AbsWTCTaskShardingService, written from the project's callers.
package kd.wtc.wtbs.business.task.sharding;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

/** Splits a task request into shards; the framework hands it the request first. */
public abstract class AbsWTCTaskShardingService {

    protected abstract WTCTaskShardingConfig getCalTaskSharingConfig();

    public abstract void setTaskRequest(WTCTaskRequest taskRequest);

    public abstract boolean isShardingNecessary();

    public abstract List<WTCShardingTask> shard();
}
