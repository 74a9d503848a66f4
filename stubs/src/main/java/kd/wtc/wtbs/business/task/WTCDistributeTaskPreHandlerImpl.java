// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandlerImpl, written from the project's callers.
package kd.wtc.wtbs.business.task;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.id.IDService;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.AbsWTCTaskShardingService;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * Shards the request with the category's sharding service, converts shards to sub-tasks, saves the sub-task
 * rows and the main task row (hooks beforeBatchSaveSubTask / statisticsTask in between) and builds one dispatch
 * request per shard.
 */
public class WTCDistributeTaskPreHandlerImpl implements WTCDistributeTaskPreHandler {
    private WTCTaskRequest request;
    private final List<WTCTaskDispatchRequest> dispatchRequests = new ArrayList<>();

    public void setRequest(WTCTaskRequest request) {
        this.request = request;
    }

    @Override
    public void prepareEvnForDispatch() {
        WTCTaskInstanceHelper.ObjectFactory factory = WTCTaskInstanceHelper.getObjectFactory(request);
        AbsWTCTaskShardingService shardingService = factory.newInstance("sharding", null);
        shardingService.setTaskRequest(request);
        List<WTCShardingTask> shards;
        if (shardingService.isShardingNecessary()) {
            shards = shardingService.shard();
        } else {
            WTCShardingTask single = new WTCShardingTask();
            single.setTaskId(request.getTaskId());
            single.setSubTaskId(IDService.get().genLongIds(1)[0]);
            single.setIndex(1);
            single.setTaskShardingDetails(request.getDetail() == null ? new ArrayList<>() : new ArrayList<>(request.getDetail()));
            shards = List.of(single);
        }
        WTCTaskConverterStd converter = factory.newInstance("converter", WTCTaskConverterStd.class);
        List<WTCSubTaskEntity> subTasks = new ArrayList<>(shards.size());
        for (WTCShardingTask shard : shards) {
            subTasks.add(converter.convert2SubTask(shard));
        }
        beforeBatchSaveSubTask(shards, subTasks);
        WTCTaskRepository repository = WTCTaskRepository.of(request.getCategory());
        repository.saveSubTasks(subTasks);
        WTCTaskEntity task = converter.convert2Task(request);
        statisticsTask(task, request, subTasks);
        repository.saveTask(task);
        dispatchRequests.clear();
        for (WTCShardingTask shard : shards) {
            dispatchRequests.add(new WTCTaskDispatchRequest(request.getTaskId(), shard.getSubTaskId(), request.getCategory(),
                    shard.getIndex(), shards.size(), request.getParams(), JSON.toJSONString(shard.getTaskShardingDetails())));
        }
    }

    @Override
    public List<WTCTaskDispatchRequest> getDispatchRequests() {
        return dispatchRequests;
    }

    @Override
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
        // hook: categories fill sub-task counts here
    }

    @Override
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
        // hook: categories sum their counts into the main task here
    }
}
