// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCSource, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

/** Where a task was started from; the code is what task and log rows keep. */
public enum WTCSource {
    MANUAL("1");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }
}
