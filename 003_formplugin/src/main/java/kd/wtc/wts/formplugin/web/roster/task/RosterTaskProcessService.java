/*
 * Turns a roster task form's request into sharded sub-task dispatch requests. genTaskForm casts
 * its parameter to WTCTaskForm and hands the form's request, as WTCTaskRequestStd, to a pre-shard
 * storage handler. That handler prepares the dispatch environment and yields the sub-requests,
 * which are then stored back on the same form. The before and after hooks do nothing.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandler;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

/**
 * 排班引擎分表保存值
 */
public class RosterTaskProcessService implements TaskFormProcessorService {

    private static final Log LOG = LogFactory.getLog(RosterTaskProcessService.class);

    @Override
    public void beforeGenTaskForm(Object param) {
    }


    @Override
    public WTCTaskForm genTaskForm(Object param) {
        // Any parameter that is not a WTCTaskForm, or whose request is not a WTCTaskRequestStd,
        // throws ClassCastException here or on the next line.
        WTCTaskForm taskForm = (WTCTaskForm)param;
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = shardingSaveAndSlimReq((WTCTaskRequestStd) taskForm.getTaskRequest());
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        return taskForm;

    }

    @Override
    public void afterGenTaskForm(Object param) {

    }

    private List<WTCTaskDispatchRequest> shardingSaveAndSlimReq(WTCTaskRequestStd request){
        WTCDistributeTaskPreHandler preHandler = WTCDistributeTaskHelper.getPreShardStorageHandler(request);
        // The environment is prepared before the dispatch requests are read from the same handler.
        preHandler.prepareEvnForDispatch();
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = preHandler.getDispatchRequests();
        //将detail置空
        request.setDetail(Collections.emptyList());
        return subTaskDispatchRequestList;
    }
}
