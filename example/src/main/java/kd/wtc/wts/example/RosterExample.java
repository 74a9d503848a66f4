/*
 * main depends on fillData running first. fillData stores every record that the screen and the API
 * read, and it sets the request's current user and organisation before the view opens. save and
 * set build each record from alternating field-name and value pairs, while shift and roster wrap
 * them for the two record kinds that have many derived fields. printScreen reads back the last
 * payload the view sent to its custom control and lays it out as fixed-width text, using pad for
 * column widths and hours for the second totals.
 */
package kd.wtc.wts.example;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.openapi.service.CustomApiDispatcher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The start: does the platform's part for one month. Fills a small data set through the stand-ins (three people
 * with attendance files, three shifts, a work schedule, plan rows and a few actual rows), opens the roster screen
 * wts_rosterview as a super user and prints what it shows, then POSTs one /wts/roster/getRosterData request.
 */
public final class RosterExample {
    /**
     * The last day is derived as MONTH.plusMonths(1).minusDays(1), 2026-11-30, both for the screen
     * range and for the schedule's ceiling date.
     */
    static final LocalDate MONTH = LocalDate.of(2026, 11, 1);
    static final long USER = 1L, ORG = 100L, ADMIN_ORG = 200L, ATT_TAG = 300L;
    static final long PROP_WORK = 1010L, PROP_OFF = 1020L, DT_WORK = 1110L, DT_OFF = 1120L;
    static final long DAY = 501L, NIGHT = 502L, OFF = 503L, WS = 701L;
    /**
     * File i gets person 11 + i, and roster() recovers that person as file - 10, so file 21 maps
     * to person 11.
     */
    static final long[] FILES = {21L, 22L, 23L};
    static final String FOREVER = "2999-12-31";

    public static void main(String[] args) {
        fillData();
        FormView view = FormHost.open("wts_rosterview");
        // The event argument is a JSON array of the first and last day, here
        // ["2026-11-01","2026-11-30"].
        String range = JSON.toJSONString(List.of(MONTH.toString(), MONTH.plusMonths(1).minusDays(1).toString()));
        view.customEvent("customcontrolap", "dateChange", range);
        printScreen(view);

        // Asks for all three files on 2026-11-12 only, the day 李四 has an actual night row next to
        // the planned day shift.
        String body = "{\"attFileBoIds\":[21,22,23],\"startDate\":\"2026-11-12\",\"endDate\":\"2026-11-12\"}";
        System.out.println("\nPOST /wts/roster/getRosterData " + body);
        System.out.println(JSON.toJSONString(CustomApiDispatcher.post("/wts/roster/getRosterData", body),
                SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat));
    }

    static void fillData() {
        save("bos_org", "id", ORG, "number", "ORG01", "name", "考勤管理组织");
        save("haos_adminorghr", "id", ADMIN_ORG, "boid", ADMIN_ORG, "iscurrentversion", true, "number", "ADM01",
                "name", "生产部", "enable", "1");
        save("wtbd_atttag", "id", ATT_TAG, "number", "T01", "name", "正常考勤", "attendstatus", "1");
        save("wtbd_dateproperty", "id", PROP_WORK, "number", "1", "name", "工作日");
        save("wtbd_dateproperty", "id", PROP_OFF, "number", "2", "name", "休息日");
        save("wtbd_datetype", "id", DT_WORK, "number", "DT01", "name", "工作日", "dateproperty", PROP_WORK, "status", "C", "enable", "1");
        save("wtbd_datetype", "id", DT_OFF, "number", "DT02", "name", "休息日", "dateproperty", PROP_OFF, "status", "C", "enable", "1");
        save("bos_user", "id", USER, "number", "admin", "name", "管理员");
        save("perm_superuser", "id", USER, "user", USER);
        // The view and the API later run under this user and organisation. User 1 has a
        // perm_superuser row, so its permission checks pass.
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);

        String[] names = {"张三", "李四", "王五"};
        for (int i = 0; i < FILES.length; i++) {
            long person = 11L + i;
            save("hrpi_person", "id", person, "number", "P" + person, "name", names[i]);
            save("wtp_attfilebase", "id", FILES[i], "boid", FILES[i], "iscurrentversion", true, "number", "F" + FILES[i],
                    "name", "F" + FILES[i], "datastatus", "1", "usablestatus", "0", "bsed", "2026-01-01", "bsled", FOREVER,
                    "firstbsed", "2026-01-01", "startdate", "2026-01-01", "enddate", FOREVER, "attperson", person,
                    "org", ORG, "affiliateadminorg", ADMIN_ORG, "adminorg", ADMIN_ORG, "atttag", ATT_TAG);
        }
        shift(DAY, "BC01", "白班", "08:30", "17:30");
        shift(NIGHT, "BC02", "夜班", "20:00", "08:30");
        shift(OFF, "BC03", "休息", null, null);

        // the work schedule: weekdays DAY, weekends OFF; 王五 is planned on nights
        save("wtbd_workschedule", "id", WS, "number", "WS01", "name", "标准日程表", "floorgendate", MONTH.toString(),
                "ceilinggendate", MONTH.plusMonths(1).minusDays(1).toString());
        // Walks every day of MONTH's month, 30 for November, writing one schedule entry and one
        // plan row per file for each day.
        for (LocalDate d = MONTH; d.getMonth() == MONTH.getMonth(); d = d.plusDays(1)) {
            // getValue is 6 for Saturday and 7 for Sunday, so 2026-11-01, a Sunday, gets OFF and
            // DT_OFF.
            boolean weekend = d.getDayOfWeek().getValue() > 5;
            long dateType = weekend ? DT_OFF : DT_WORK;
            save("wtbd_workscheduleentryq", "fid", WS, "workdate", d.toString(), "shiftid", weekend ? OFF : DAY,
                    "holidayid", "", "datetype", dateType, "datepropertyid", prop(dateType), "oridatetype", dateType,
                    "oridatepropertyid", prop(dateType));
            for (long file : FILES) {
                roster(file, d.toString(), "0", weekend ? OFF : file == FILES[2] ? NIGHT : DAY, dateType);
            }
        }
        for (long file : FILES) {
            save("wtp_attfileschedule", "attfileid", file, "attfilevid", file, "ws", WS, "bsed", "2026-01-01",
                    "bsled", FOREVER, "datastatus", "1");
        }
        // what really happened: 张三 rested on the 11th, 李四 took the night of the 12th
        roster(FILES[0], "2026-11-11", "1", OFF, DT_OFF);
        roster(FILES[1], "2026-11-12", "1", NIGHT, DT_WORK);
    }

    static long prop(long dateType) {
        return dateType == DT_OFF ? PROP_OFF : PROP_WORK;
    }

    static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = set(helper.generateEmptyDynamicObject(), fieldValues);
        helper.saveOne(dy);
        return dy;
    }

    static DynamicObject set(DynamicObject dy, Object... fieldValues) {
        // Reads name/value pairs. The i + 1 bound drops an unpaired last argument, and a name that
        // is not a String fails the cast.
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            dy.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return dy;
    }

    /** A current shift valid from 2000-01-01 on, with one working segment from start to end ("HH:mm"), or an off shift. */
    static void shift(long id, String number, String name, String start, String end) {
        // A null start marks the off shift. end is then never read, and no times or segment are
        // set.
        boolean off = start == null;
        DynamicObject dy = set(new HRBaseServiceHelper("wtbd_shift").generateEmptyDynamicObject(), "id", id, "boid", id,
                "iscurrentversion", true, "datastatus", "1", "number", number, "name", name, "bsed", "2000-01-01",
                "bsled", FOREVER, "firstbsed", "2000-01-01", "isoff", off, "offnonplan", off, "createtime", new Date());
        if (!off) {
            int from = seconds(start);
            int to = seconds(end);
            // A segment ending at or before its start ends the next day. For the night shift,
            // 72000 (20:00) to 30600 (08:30) gives endDay "1" and 30600 - 72000 + 86400 = 45000 s,
            // which is 12.5 h. The day shift gives 63000 - 30600 = 32400 s, or 9 h. Equal start
            // and end count as 86400 s.
            String endDay = to <= from ? "1" : "0";
            int work = to - from + (to <= from ? 86400 : 0);
            set(dy, "shiftstart", from, "shiftend", to, "referencestartday", "0", "referenceendday", endDay,
                    "standardtime", work);
            set(dy.getDynamicObjectCollection("entryentity").addNew(), "refstartday", "0", "refendday", endDay,
                    "shiftstartdate", from, "shiftenddate", to, "isworktimestart", true, "isworktimeend", true,
                    "worktime", work);
        }
        new HRBaseServiceHelper("wtbd_shift").saveOne(dy);
    }

    static int seconds(String hhmm) {
        // Needs exactly "HH:mm", so "08:30" becomes 8 * 3600 + 30 * 60 = 30600. A one-digit hour
        // such as "8:30" makes parseInt fail on "8:".
        return Integer.parseInt(hhmm.substring(0, 2)) * 3600 + Integer.parseInt(hhmm.substring(3)) * 60;
    }

    /** A current person roster row of the file: type "0" plan, "1" actual. */
    static void roster(long file, String day, String type, long shift, long dateType) {
        long id = ID.genLongId();
        // Plan rows (type "0") get source "1" and schedule WS, while actual rows get source "0"
        // and no schedule. The original date type and property copy the current ones.
        save("wts_personroster", "id", id, "boid", id, "iscurrentversion", true, "datastatus", "1",
                "attfilebase", file, "attperson", file - 10, "rosterdate", day, "rostertype", type,
                "rostersource", "0".equals(type) ? "1" : "0", "workschedule", "0".equals(type) ? WS : null, "shift", shift,
                "datetype", dateType, "orgindatetype", dateType, "dateproperty", prop(dateType),
                "orgindateproperty", prop(dateType), "holiday", "", "islock", false, "plancomplete", false,
                "ischange", false, "creator", USER, "createtime", new Date(), "modifier", USER, "modifytime", new Date());
    }

    /** The last data the screen sent to its roster grid: a line per date, a column per person (plan, actual). */
    @SuppressWarnings("unchecked")
    static void printScreen(FormView view) {
        // Only the last payload sent to the control is read. If nothing was sent, get(-1) throws.
        List<Object> sent = view.getCustomDataList("customcontrolap");
        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) sent.get(sent.size() - 1)).get("args");
        Map<Object, Object> shiftNames = new HashMap<>();
        // Maps element 0 of each shift row to element 6, the text printed for that shift in the
        // grid.
        for (Object[] shift : (List<Object[]>) data.get("shiftModelList")) {
            shiftNames.put(shift[0], shift[6]);
        }
        // Each row holds the person at 0 and the plan and actual day lists at 1 and 2, indexed in
        // step with dateList.
        List<Object[]> rows = (List<Object[]>) data.get("rosterShiftModelList");
        StringBuilder head = new StringBuilder(pad("wts_rosterview", 12));
        StringBuilder sub = new StringBuilder(pad("", 12));
        for (Object[] row : rows) {
            Object[] person = (Object[]) row[0];
            head.append(pad(person[1] + " " + person[2], 14));
            sub.append(pad("计划 实际", 14));
        }
        System.out.println(head.toString().stripTrailing() + "\n" + sub.toString().stripTrailing());
        List<String> dates = (List<String>) data.get("dateList");
        for (int day = 0; day < dates.size(); day++) {
            StringBuilder line = new StringBuilder(pad(dates.get(day), 12));
            for (Object[] row : rows) {
                Object[] plan = ((List<Object[]>) row[1]).get(day);
                Object[] actual = ((List<Object[]>) row[2]).get(day);
                // Each cell is the plan name padded to 5 columns followed by the actual name. A
                // shift id missing from shiftModelList prints "-".
                line.append(pad(pad(String.valueOf(shiftNames.getOrDefault(plan[14], "-")), 5)
                        + shiftNames.getOrDefault(actual[14], "-"), 14));
            }
            System.out.println(line.toString().stripTrailing());
        }
        StringBuilder hours = new StringBuilder(pad("工时(h)", 12));
        for (Object[] row : rows) {
            Object[] person = (Object[]) row[0];
            hours.append(pad(hours(person[18]) + " " + hours(person[19]), 14));
        }
        System.out.println(hours.toString().stripTrailing());
    }

    static String hours(Object seconds) {
        // Rounds half-up to one decimal, so 45000 gives 12.5 and 32400 gives 9.0. A null value
        // becomes "null" and fails to parse.
        return new BigDecimal(String.valueOf(seconds)).divide(BigDecimal.valueOf(3600), 1, RoundingMode.HALF_UP).toPlainString();
    }

    /** Pads to a width in terminal columns (a Chinese character takes two). */
    static String pad(String text, int width) {
        // Code points from 0x2E80 up count as two columns, so "计划 实际" is 2 + 2 + 1 + 2 + 2 = 9 and
        // gets 5 spaces at width 14. At least one space is always added.
        int used = text.codePoints().map(c -> c >= 0x2E80 ? 2 : 1).sum();
        return text + " ".repeat(Math.max(1, width - used));
    }
}
