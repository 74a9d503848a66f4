// Stand-in for Kingdee Cosmic kd.bos.login.utils.DateUtils, written from the project's callers.
package kd.bos.login.utils;

import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static Date plusSecondsWithDate(Date date, long seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }
}
