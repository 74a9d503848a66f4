// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCDateUtils, written from the project's callers.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/** Date helpers in the JVM's time zone; weeks start on Monday; "end of day" is 23:59:59. */
public class WTCDateUtils {

    private static final LocalTime END_OF_DAY = LocalTime.of(23, 59, 59);

    private WTCDateUtils() {
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The parsed date; null for an empty or unparsable text. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        return str2Date(text, pattern);
    }

    /** Adds an amount of a Calendar field (Calendar.YEAR, Calendar.DATE ...). */
    public static Date add(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date getCustomDate(Date date, int days) {
        return addDays(date, days);
    }

    /** Whole days from start to end counting dates only (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    /** Whether the date's day lies within [start, end] (days, both ends included). */
    public static boolean betweenDay(Date date, Date start, Date end) {
        if (date == null || start == null || end == null) {
            return false;
        }
        LocalDate day = toLocalDate(date);
        return !day.isBefore(toLocalDate(start)) && !day.isAfter(toLocalDate(end));
    }

    public static Date getZeroDate(Date date) {
        return date == null ? null : toDate(toLocalDate(date));
    }

    public static Date getDayStartTime(Date date) {
        return getZeroDate(date);
    }

    public static LocalDate getLocalDateByCalendarIns(Calendar calendar) {
        return toLocalDate(calendar.getTime());
    }

    /** The later date; the other one when one is null. */
    public static Date getMaxDate(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return d1 == null ? d2 : d1;
        }
        return d1.after(d2) ? d1 : d2;
    }

    public static Date getMinDate(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return d1 == null ? d2 : d1;
        }
        return d1.before(d2) ? d1 : d2;
    }

    /** Seconds of a day as a clock time: "h:m" gives "HH:mm", "h:m:s" gives "HH:mm:ss". */
    public static String secondToTime(int seconds, String pattern) {
        int secondsOfDay = Math.floorMod(seconds, 86400);
        int h = secondsOfDay / 3600;
        int m = secondsOfDay % 3600 / 60;
        int s = secondsOfDay % 60;
        return "h:m:s".equals(pattern) ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", h, m);
    }

    public static Date getFirstDayOfMonth(int year, int month) {
        return toDate(LocalDate.of(year, month, 1));
    }

    public static Date getLastDayOfMonth(int year, int month) {
        return toDate(YearMonth.of(year, month).atEndOfMonth());
    }

    /** First day of the month written "yyyy-MM" (also "yyyyMM" or a full "yyyy-MM-dd"). */
    public static Date getBeginDayOfMonth(String yearMonth) {
        return toDate(parseYearMonth(yearMonth).atDay(1));
    }

    public static Date getLastDayOfMonth(String yearMonth) {
        return toDate(parseYearMonth(yearMonth).atEndOfMonth());
    }

    private static YearMonth parseYearMonth(String text) {
        String digits = text.trim().replaceAll("[^0-9]", "");
        if (digits.length() < 6) {
            throw new IllegalArgumentException("not a year and month: " + text);
        }
        return YearMonth.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)));
    }

    public static Date getDayBegin() {
        return toDate(LocalDate.now());
    }

    public static Date getDayEnd() {
        return toDate(LocalDate.now().atTime(END_OF_DAY));
    }

    public static Date getBeginDayOfYesterday() {
        return toDate(LocalDate.now().minusDays(1));
    }

    public static Date getEndDayOfYesterday() {
        return toDate(LocalDate.now().minusDays(1).atTime(END_OF_DAY));
    }

    private static LocalDate monday(int weekOffset) {
        return LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weekOffset);
    }

    public static Date getBeginDayOfWeek() {
        return toDate(monday(0));
    }

    public static Date getEndDayOfWeek() {
        return toDate(monday(0).plusDays(6).atTime(END_OF_DAY));
    }

    public static Date getBeginDayOfLastWeek() {
        return toDate(monday(-1));
    }

    public static Date getEndDayOfLastWeek() {
        return toDate(monday(-1).plusDays(6).atTime(END_OF_DAY));
    }

    public static Date getBeginDayOfNextWeek() {
        return toDate(monday(1));
    }

    public static Date getEndDayOfNextWeek() {
        return toDate(monday(1).plusDays(6).atTime(END_OF_DAY));
    }
}
