// Stand-in for Kingdee Cosmic kd.bos.schedule.form.sample.MyTaskClick, written from the project's callers.
package kd.bos.schedule.form.sample;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/** Handles a click on a background task's notice: sees the task, the page that started it and the main page. */
public abstract class MyTaskClick {
    private TaskInfo taskInfo;
    private IFormView parentView;
    private IFormView mainView;

    public void init(TaskInfo taskInfo, IFormView parentView, IFormView mainView) {
        this.taskInfo = taskInfo;
        this.parentView = parentView;
        this.mainView = mainView;
    }

    public abstract void click(ClickEventArgs e);

    public TaskInfo queryTask() {
        return taskInfo;
    }

    /** The page that started the task, null once it is closed. */
    public IFormView getParentView() {
        return parentView instanceof FormView && ((FormView) parentView).isClosed() ? null : parentView;
    }

    public IFormView getMainView() {
        return mainView;
    }
}
