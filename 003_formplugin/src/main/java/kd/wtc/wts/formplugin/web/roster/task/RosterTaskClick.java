/*
 * Handles a click on a roster engine task's progress entry. Once the queried task has ended, it
 * reads the main task id from the task's JSON data, clears the task and opens the roster operation
 * result popup on the main view with a close callback. While the task is still running, it only
 * shows a message, and only when the page that started the task is gone.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.formplugin.web.roster.operation.RosterOpResultPlugin;

/**
 * description: 排班引擎任务点击事件
 * ClassName RosterTaskClick
 */
public class RosterTaskClick extends MyTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        if (taskInfo.isTaskEnd()) { // 前端定时轮询点击时，任务已经结束
            Map<String, Object> taskReturnData = WTCSerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
            // The key matches the map returned by
            // RosterTaskStatusCallBackImpl.statusChangeCallBack. If the key is absent,
            // String.valueOf yields "null" and parseLong throws NumberFormatException.
            Long jobId = Long.parseLong(String.valueOf(taskReturnData.get("mainTaskId")));
            //设置清空任务
            e.setClearTask(true);
            // An id of 0 opens no popup, but the task is still cleared because setClearTask ran
            // before this check.
            if (jobId != 0L) {
                //打开结果集悬浮框
                FormShowParameter rosterOpResultPopParams = RosterLogService.getInstance().getRosterOpResultPopParams(jobId);
                // Closing the popup is routed to a new RosterOpResultPlugin under the action id
                // "wts_rosteropresult".
                rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(new RosterOpResultPlugin(), "wts_rosteropresult"));
                getMainView().showForm(rosterOpResultPopParams);
            }

            // id为0，不展示任务log
        } else {
            // 轮询点击时，任务未结束，但是启动任务的界面已经关闭，所以parentView==null
            if (parentView == null) {
                getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面", "RosterPlugin_10",
                        "wtc-wts-formplugin"));
            }
        }
    }
}
