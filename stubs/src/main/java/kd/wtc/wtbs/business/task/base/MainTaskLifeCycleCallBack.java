// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack, written from the project's callers.
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/** Told when a main task changes status, ends (with the sub-tasks' custom data) or is being stopped. */
public interface MainTaskLifeCycleCallBack {

    Map<String, Object> statusChangeCallBack(Long mainTaskId, WTCTaskStatus status, WTCTaskRepository repository,
                                             List<String> shardingCustomDataList);

    Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus status, List<String> shardingCustomDataList);

    void onAcceptTerminating(Long bizTaskId, String category);
}
