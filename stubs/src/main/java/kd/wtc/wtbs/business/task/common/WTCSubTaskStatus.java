// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCSubTaskStatus, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

/** Sub-task status; its name is what the `taskstatus` column of a sub-task row holds. */
public enum WTCSubTaskStatus {
    RUNNING, FINISHED, ERROR, TERMINATED
}
