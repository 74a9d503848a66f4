// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd, written from the project's callers.
package kd.wtc.wtbs.business.task.converter.std;

import java.util.Date;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/** Turns a request into the main task and each shard into a sub-task. */
public class WTCTaskConverterStd {

    public WTCTaskEntity convert2Task(WTCTaskRequest request) {
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setId(request.getTaskId());
        task.setCategory(request.getCategory());
        task.setVersion(request.getVersion());
        task.setDesc(request.getDesc());
        task.setSource(request.getSource());
        task.setCreatorId(request.getCreatorId());
        task.setStartTime(new Date());
        return task;
    }

    public WTCSubTaskEntity convert2SubTask(WTCShardingTask shardingTask) {
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(shardingTask.getSubTaskId());
        subTask.setTaskId(shardingTask.getTaskId());
        subTask.setIndex(shardingTask.getIndex());
        afterConvert2SubTask(shardingTask, subTask);
        return subTask;
    }

    public void afterConvert2SubTask(WTCShardingTask shardingTask, WTCSubTaskEntity subTask) {
        // hook for categories that fill their own sub-task counts
    }
}
