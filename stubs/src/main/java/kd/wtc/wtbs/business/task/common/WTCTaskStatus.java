// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCTaskStatus, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

/** Main task status; its name is what the `taskstatus` column of a main task row holds. */
public enum WTCTaskStatus {
    RUNNING, ALL_FINISHED, ERROR, TERMINATED;

    public boolean isEnd() {
        return this != RUNNING;
    }
}
