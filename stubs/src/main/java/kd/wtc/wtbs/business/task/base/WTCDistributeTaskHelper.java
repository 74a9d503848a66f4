// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper, written from the project's callers.
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandler;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandlerImpl;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * Starts a category's task in this JVM: the processor prepares it (sharding, task rows), each sub-task runs in
 * turn, then the category's callback gets the main task's end with the sub-tasks' custom data; its answer is the
 * TaskInfo's data. A form caller's close callback then gets {"taskinfo": TaskInfo JSON}.
 */
public final class WTCDistributeTaskHelper {
    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);
    private static final Map<Long, Run> RUNS = new ConcurrentHashMap<>();

    /** A task started in this JVM: its state, its form and the page that started it. */
    private record Run(TaskInfo info, WTCTaskForm form, IFormView view) {
    }

    private static volatile int stopAfter = -1;

    private WTCDistributeTaskHelper() {
    }

    /** Host side: the user presses stop on the next task started, once that many of its sub-tasks have run. */
    public static void stopNextTaskAfter(int subTasks) {
        stopAfter = subTasks;
    }

    public static WTCDistributeTaskPreHandler getPreShardStorageHandler(WTCTaskRequest request) {
        WTCDistributeTaskPreHandler handler = WTCTaskInstanceHelper.getObjectFactory(request)
                .newInstance("preHandler", WTCDistributeTaskPreHandlerImpl.class);
        if (handler instanceof WTCDistributeTaskPreHandlerImpl) {
            ((WTCDistributeTaskPreHandlerImpl) handler).setRequest(request);
        }
        return handler;
    }

    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category, WTCTaskForm taskForm) {
        if (taskForm.getCaption() == null) {
            taskForm.setCaption(caption);
        }
        TaskInfo taskInfo = run(category, taskForm, view);
        IFormPlugin plugin = closeCallBack == null ? null : closeCallBack.getPlugin();
        if (plugin == null && closeCallBack != null && view instanceof FormView) {
            // a callback named by class reaches that plug-in of the view the task was shown on
            plugin = ((FormView) view).getPlugins().stream()
                    .filter(p -> p.getClass().getName().equals(closeCallBack.getClassName())).findFirst().orElse(null);
        }
        if (plugin != null) {
            Map<String, String> returnData = new HashMap<>(2);
            returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
            plugin.closedCallBack(new ClosedCallBackEvent(view != null ? view : taskForm, closeCallBack.getActionId(), returnData));
        }
    }

    public static void runTaskBackground(String category, WTCTaskForm taskForm) {
        run(category, taskForm, null);
    }

    /** Stops a task that has not ended: the callback is told, sub-tasks not yet run are skipped. */
    public static void terminateTask(Long taskId, String category) {
        WTCTaskRepository repository = WTCTaskRepository.of(category);
        WTCTaskStatus status = repository.getTaskStatus(taskId);
        if (status == null || status.isEnd()) {
            return;
        }
        MainTaskLifeCycleCallBack callBack = WTCTaskInstanceHelper.getObjectFactory(category).newInstance("callBack", null);
        if (callBack != null) {
            callBack.onAcceptTerminating(taskId, category);
        }
        repository.updateTaskStatus(taskId, WTCTaskStatus.TERMINATED);
    }

    /** Host side: the user clicks the task's notice on mainView; the form's click class handles it. */
    public static ClickEventArgs clickTask(long taskId, IFormView mainView) {
        Run run = RUNS.get(taskId);
        if (run == null) {
            throw new KDBizException("no task " + taskId);
        }
        MyTaskClick click;
        try {
            click = (MyTaskClick) Class.forName(run.form().getClickClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new KDBizException("cannot create task click class: " + ex);
        }
        click.init(run.info(), run.view(), mainView);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        if (args.isClearTask()) {
            RUNS.remove(taskId);
        }
        return args;
    }

    private static TaskInfo run(String category, WTCTaskForm form, IFormView view) {
        WTCTaskRequest request = form.getTaskRequest();
        if (request.getCategory() == null) {
            request.setCategory(category);
        }
        WTCTaskInstanceHelper.ObjectFactory factory = WTCTaskInstanceHelper.getObjectFactory(category);
        TaskFormProcessorService processor = factory.newInstance("processor", null);
        WTCTaskForm taskForm = form;
        if (processor != null) {
            processor.beforeGenTaskForm(form);
            taskForm = processor.genTaskForm(form);
            processor.afterGenTaskForm(taskForm);
        } else {
            WTCDistributeTaskPreHandler preHandler = getPreShardStorageHandler(request);
            preHandler.prepareEvnForDispatch();
            taskForm.setSubTaskDispatchRequestList(preHandler.getDispatchRequests());
        }
        long taskId = request.getTaskId();
        WTCTaskRepository repository = WTCTaskRepository.of(category);
        List<String> customDataList = new ArrayList<>();
        int stopAt = stopAfter;
        stopAfter = -1;
        int index = 0;
        for (WTCTaskDispatchRequest dispatch : taskForm.getSubTaskDispatchRequestList()) {
            if (index++ == stopAt) {
                terminateTask(taskId, category);
            }
            if (repository.getTaskStatus(taskId) == WTCTaskStatus.TERMINATED) {
                repository.updateSubTaskStatus(dispatch.getSubTaskId(), WTCSubTaskStatus.TERMINATED);
                continue;
            }
            WTCShardingAbleTask task = factory.newInstance("task", null);
            task.bind(taskId, category);
            try {
                task.execute(RequestContext.get(), new WTCTaskParam(dispatch, task.convert2ShardingDetailList(dispatch.getShardingDetails())));
            } catch (RuntimeException ex) {
                LOG.warn("sub-task failed: " + dispatch.getSubTaskId(), ex);
                repository.updateSubTaskStatus(dispatch.getSubTaskId(), WTCSubTaskStatus.ERROR);
            }
            String customData = WTCShardingTaskHelper.takeCustomData(dispatch.getSubTaskId());
            if (customData != null) {
                customDataList.add(customData);
            }
        }
        WTCTaskStatus status = endStatus(repository, taskId);
        MainTaskLifeCycleCallBack callBack = factory.newInstance("callBack", null);
        Map<String, Object> data = new HashMap<>(2);
        if (callBack != null) {
            Map<String, Object> answer = callBack.onMainTaskEnd(taskId, category, status, customDataList);
            if (answer != null) {
                data.putAll(answer);
            }
        }
        if (repository.getTaskStatus(taskId) == WTCTaskStatus.RUNNING) {
            repository.updateTaskStatus(taskId, status);
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(String.valueOf(taskId));
        taskInfo.setName(taskForm.getCaption());
        taskInfo.setStatus(status.name());
        taskInfo.setProgress(100);
        taskInfo.setData(SerializationUtils.toJsonString(data));
        taskInfo.setTaskEnd(true);
        RUNS.put(taskId, new Run(taskInfo, taskForm, view));
        return taskInfo;
    }

    private static WTCTaskStatus endStatus(WTCTaskRepository repository, long taskId) {
        if (repository.getTaskStatus(taskId) == WTCTaskStatus.TERMINATED) {
            return WTCTaskStatus.TERMINATED;
        }
        DynamicObject[] subTasks = repository.querySubTasks(taskId);
        boolean allFinished = Arrays.stream(subTasks)
                .allMatch(row -> WTCSubTaskStatus.FINISHED.name().equals(row.getString("taskstatus")));
        return allFinished ? WTCTaskStatus.ALL_FINISHED : WTCTaskStatus.ERROR;
    }
}
