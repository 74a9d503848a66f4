/*
 * Fills in the attendance counters of a calculation sub-task right after the base converter has
 * built it from a sharding task. Each sharding detail is treated as a RosterShardingDetail. The
 * totals are counted from the archive ids and person ids in those details. Every run, succeeded,
 * failed and not-run counter is reset to zero.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * rosterTaskConverter
 */
public class RosterConverter extends WTCTaskConverterStd {

    @Override
    public void afterConvert2SubTask(WTCShardingTask shardingTask, WTCSubTaskEntity subTask) {
        WTCCalSubTaskEntity calSubTask = (WTCCalSubTaskEntity) subTask;
        List<RosterShardingDetail> collect = shardingTask.getTaskShardingDetails().stream().map(obj ->
                (RosterShardingDetail) obj).collect(Collectors.toList());
        // A zero id is dropped, and repeated ids count once. For example, archive ids 5, 5, 0 and
        // 7 give a total of 2.
        long totalFile = collect.stream().map(RosterShardingDetail::getAttFileBoId).filter(obj -> 0L != obj).distinct().count();
        calSubTask.setTotalAttFile((int) totalFile);
        calSubTask.setRunAttFile(0);
        calSubTask.setSucceedAttFile(0);
        calSubTask.setFailedAttFile(0);
        calSubTask.setNotRunAttFile(0);
        long totalPerson = collect.stream().map(RosterShardingDetail::getAttPersonId).filter(obj -> 0L != obj).distinct().count();
        calSubTask.setTotalAttPerson((int) totalPerson);
        calSubTask.setRunAttPerson(0);
        calSubTask.setSucceedAttPerson(0);
        calSubTask.setFailedAttPerson(0);
        calSubTask.setNotRunAttPerson(0);
    }
}
