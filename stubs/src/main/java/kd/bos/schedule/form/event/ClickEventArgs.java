// Stand-in for Kingdee Cosmic kd.bos.schedule.form.event.ClickEventArgs, written from the project's callers.
package kd.bos.schedule.form.event;

/** A click on a background task's notice; the click handler may ask to clear the task from the list. */
public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
