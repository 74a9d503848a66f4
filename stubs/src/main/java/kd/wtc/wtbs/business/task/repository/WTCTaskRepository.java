// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.repository.WTCTaskRepository, written from the project's callers.
package kd.wtc.wtbs.business.task.repository;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;

/** Main task and sub-task rows of a task category (entities named by the category's config). */
public class WTCTaskRepository {
    private static final String[] RESULT_FIELDS = {"succeedattfile", "failedattfile", "succeedattperson", "failedattperson"};
    private final HRBaseServiceHelper taskHelper;
    private final HRBaseServiceHelper subTaskHelper;

    private WTCTaskRepository(WTCTaskShardingConfig config) {
        this.taskHelper = new HRBaseServiceHelper(config.getTaskEntity());
        this.subTaskHelper = new HRBaseServiceHelper(config.getSubTaskEntity());
    }

    public static WTCTaskRepository of(String category) {
        return new WTCTaskRepository(WTCTaskInstanceHelper.getObjectFactory(category).getShardingConfig());
    }

    public void saveTask(WTCTaskEntity task) {
        DynamicObject row = taskHelper.generateEmptyDynamicObject();
        row.set("id", task.getId());
        row.set("category", task.getCategory());
        row.set("version", task.getVersion());
        row.set("taskdesc", task.getDesc());
        row.set("source", task.getSource());
        row.set("creator", task.getCreatorId());
        row.set("taskstatus", task.getStatus().name());
        row.set("startdate", task.getStartTime());
        row.set("createtime", task.getStartTime());
        if (task instanceof WTCCalTaskEntity) {
            ((WTCCalTaskEntity) task).getValues().forEach(row::set);
        }
        taskHelper.saveOne(row);
    }

    public void saveSubTasks(List<WTCSubTaskEntity> subTasks) {
        Date now = new Date();
        DynamicObject[] rows = new DynamicObject[subTasks.size()];
        for (int i = 0; i < rows.length; i++) {
            WTCSubTaskEntity subTask = subTasks.get(i);
            DynamicObject row = subTaskHelper.generateEmptyDynamicObject();
            row.set("id", subTask.getId());
            row.set("taskid", subTask.getTaskId());
            row.set("shardindex", subTask.getIndex());
            row.set("taskstatus", subTask.getStatus().name());
            row.set("createtime", new Date(now.getTime() + i));
            if (subTask instanceof WTCCalSubTaskEntity) {
                ((WTCCalSubTaskEntity) subTask).getValues().forEach(row::set);
            }
            rows[i] = row;
        }
        subTaskHelper.save(rows);
    }

    public WTCTaskStatus getTaskStatus(long taskId) {
        DynamicObject row = taskHelper.queryOne(taskId);
        String status = row == null ? null : row.getString("taskstatus");
        return status == null || status.isEmpty() ? null : WTCTaskStatus.valueOf(status);
    }

    /** Sets the status; an ended task gets its end time and the results summed from its sub-tasks. */
    public void updateTaskStatus(long taskId, WTCTaskStatus status) {
        DynamicObject row = taskHelper.queryOne(taskId);
        if (row == null) {
            return;
        }
        row.set("taskstatus", status.name());
        if (status.isEnd()) {
            Date now = new Date();
            row.set("enddate", now);
            Date start = row.getDate("startdate");
            row.set("timecost", start == null ? 0L : now.getTime() - start.getTime());
            DynamicObject[] subRows = querySubTasks(taskId);
            for (String field : RESULT_FIELDS) {
                row.set(field, Arrays.stream(subRows).mapToInt(sub -> sub.getInt(field)).sum());
            }
        }
        taskHelper.updateOne(row);
    }

    public void updateSubTaskStatus(long subTaskId, WTCSubTaskStatus status) {
        DynamicObject row = subTaskHelper.queryOne(subTaskId);
        if (row != null) {
            row.set("taskstatus", status.name());
            subTaskHelper.updateOne(row);
        }
    }

    public DynamicObject[] querySubTasks(long taskId) {
        return subTaskHelper.query("id,taskstatus," + String.join(",", RESULT_FIELDS),
                new QFilter[]{new QFilter("taskid", "=", taskId)}, "shardindex");
    }
}
