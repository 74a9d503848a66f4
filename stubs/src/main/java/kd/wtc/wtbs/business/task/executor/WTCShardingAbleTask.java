// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask, written from the project's callers.
package kd.wtc.wtbs.business.task.executor;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/** The work of one sub-task. The framework binds it to its main task before it runs. */
public abstract class WTCShardingAbleTask {
    private long mainTaskId;
    private String category;

    public void bind(long mainTaskId, String category) {
        this.mainTaskId = mainTaskId;
        this.category = category;
    }

    public abstract void execute(RequestContext requestContext, WTCTaskParam taskParam);

    public abstract List<Object> convert2ShardingDetailList(String taskShardingDetailListJsonStr);

    /** True once the main task was stopped (terminated). */
    public boolean isStop() {
        return category != null && WTCTaskRepository.of(category).getTaskStatus(mainTaskId) == WTCTaskStatus.TERMINATED;
    }
}
