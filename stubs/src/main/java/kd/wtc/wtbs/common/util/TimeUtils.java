// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.TimeUtils, written from the project's callers.
package kd.wtc.wtbs.common.util;

/** A time span given as days, hours, minutes and seconds (the parts may overflow, e.g. seconds of a day). */
public class TimeUtils {

    private final long totalSeconds;

    public TimeUtils(int days, int hours, int minutes, int seconds) {
        this.totalSeconds = days * 86400L + hours * 3600L + minutes * 60L + seconds;
    }

    /** The clock time of the span within its day, "HH:mm". */
    public String getHourMinuteString() {
        return WTCDateUtils.secondToTime((int) Math.floorMod(totalSeconds, 86400L), "h:m");
    }
}
