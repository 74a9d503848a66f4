// Stand-in for Kingdee Cosmic kd.hr.hbp.common.util.HRDateTimeUtils, written from the project's callers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/** Date helpers in the JVM's time zone. */
public class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date addDay(Date date, long days) {
        return new Date(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).plusDays(days).toInstant().toEpochMilli());
    }

    public static Date addSecond(Date date, long seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /**
     * Difference from start to end in the unit: "d" days and "m" months and "y" years by calendar fields
     * (times of day ignored), "h" hours, "mi" minutes, "s" seconds elapsed.
     */
    public static long dateDiff(String unit, Date start, Date end) {
        LocalDate s = toLocalDate(start);
        LocalDate e = toLocalDate(end);
        switch (unit) {
            case "y":
                return (long) e.getYear() - s.getYear();
            case "m":
                return (e.getYear() - s.getYear()) * 12L + e.getMonthValue() - s.getMonthValue();
            case "d":
                return ChronoUnit.DAYS.between(s, e);
            case "h":
                return (end.getTime() - start.getTime()) / 3_600_000L;
            case "mi":
                return (end.getTime() - start.getTime()) / 60_000L;
            case "s":
                return (end.getTime() - start.getTime()) / 1000L;
            default:
                throw new IllegalArgumentException("unknown date unit " + unit);
        }
    }

    public static int getYear(Date date) {
        return toLocalDate(date).getYear();
    }

    /** Month 1 .. 12. */
    public static int getMonth(Date date) {
        return toLocalDate(date).getMonthValue();
    }

    /** Day of the week: 1 Monday .. 7 Sunday. */
    public static int getWeekDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    public static Date localDate2Date(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
