// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.formtask.TaskFormProcessorService, written from the project's callers.
package kd.wtc.wtbs.business.formtask;

/** A category's processor: prepares the task form (shards and stores the task) before its sub-tasks run. */
public interface TaskFormProcessorService {

    void beforeGenTaskForm(Object param);

    WTCTaskForm genTaskForm(Object param);

    void afterGenTaskForm(Object param);
}
