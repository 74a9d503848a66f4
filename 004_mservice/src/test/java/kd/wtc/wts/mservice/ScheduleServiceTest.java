/*
 * Exercises the schedule service by method name against the sample month that sampleMonth sets up
 * before each test. It covers month views, roster lookups over a date range, shift-period overlap
 * checks and roster sync. Each test goes through call, then reduces the results to compact strings
 * with brief or planRows, so a whole month compares in one assertion. The sync tests also read
 * back the stored plan rows, log info and log records directly from the roster tables.
 */
package kd.wtc.wts.mservice;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** J28-J31: IScheduleService called by app and interface name on the sample month. */
class ScheduleServiceTest {

    @BeforeEach
    void fill() {
        // Runs before every test, so the expected strings below can encode the sample month's
        // days, shifts and holiday.
        sampleMonth();
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(String method, Object... args) {
        // The cast is unchecked: T is inferred from the assignment or assertion target, so a wrong
        // result type only fails later, where the value is used. Each argument, including a List,
        // travels as one element of args.
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wts", "IScheduleService", method, args);
    }

    /** day -> "code/isoff/exception/holiday names/shiftid" of a month view, in date order. */
    private static Map<String, String> brief(Map<String, Map<String, Object>> days) {
        // A TreeMap keyed by the day suffix makes toString list days in calendar order, whatever
        // order the service's map has. For example, "2026-11-03" becomes "03". An absent key
        // prints as null through string concatenation.
        Map<String, String> out = new TreeMap<>();
        days.forEach((day, d) -> out.put(day.substring(8), d.get("dateattributecode") + "/" + d.get("isoff") + "/"
                + d.get("isexception") + "/" + d.get("holidaynameset") + "/" + d.get("shiftid")));
        return out;
    }

    @Test
    void monthViewsGiveDateAttributeHolidaysOffAndException() {
        // In the expected string, only the 4th is an exception day, and only the 20th has code 3
        // with a holiday name. shiftid is null in this view.
        Map<String, Map<String, Object>> byPerson = call("queryScheduleInfo", P1, "2026-11", String.valueOf(EX_TYPE));
        assertEquals("{01=2/true/false/null/null, 02=1/false/false/null/null, 03=2/true/false/null/null, "
                + "04=1/false/true/null/null, 05=1/false/false/null/null, 06=1/false/false/null/null, "
                + "07=2/true/false/null/null, 08=2/true/false/null/null, 09=1/false/false/null/null, "
                + "10=1/false/false/null/null, 20=3/true/false/[厂庆日]/null}", brief(byPerson).toString());
        assertEquals("休息日", byPerson.get("2026-11-03").get("dateattributename"));
        assertEquals(Set.of(HOLIDAY), byPerson.get("2026-11-20").get("holidayidset"));
        // This compares the full inner maps, not the brief strings, so the file-based query must
        // return the same fields and values as the person-based one.
        assertEquals(byPerson, call("queryScheduleInfoByAttFileBoId", F1, "2026-11", Set.of(EX_TYPE)));

        // by person: with the shift version of the day; the actual OFF row of the 3rd wins over the plan
        Map<String, String> withShift = brief(call("queryScheduleInfoByPersonIdAndFileBoId", P1, "2026-11",
                Set.of(EX_TYPE), List.of(F1)));
        // These by-person variants fill shiftid, which the earlier view leaves null.
        assertEquals("2/true/false/null/" + OFF, withShift.get("03"));
        assertEquals("1/false/true/null/" + DAY_OLD, withShift.get("04"));
        assertEquals("1/false/false/null/" + DAY, withShift.get("10"));
        assertEquals("3/true/false/[厂庆日]/" + OFF, withShift.get("20"));
        assertEquals(withShift, brief(call("queryScheduleInfoByPersonId", P1, "2026-11", Set.of(EX_TYPE))));
        // P2 gets the same number of days as P1: the 1st to the 10th plus the 20th.
        assertEquals(11, brief(call("queryScheduleInfoByPersonId", P2, "2026-11", Set.of(EX_TYPE))).size());
    }

    @Test
    void rosterLookupsByFileAndPerson() {
        Map<Long, Map<String, Map<String, Object>>> byFiles = call("queryRosterDataByFileIds", List.of(F1, F2, F3),
                date("2026-11-02"), date("2026-11-05"));
        // The result keys follow the order of the input list. F3 has no rows in the range, yet it
        // is still present with an empty map. Roster rows leave isexception null, unlike the month
        // view.
        assertEquals(List.of(F1, F2, F3), List.copyOf(byFiles.keySet()));
        assertEquals("{02=1/false/null/null/" + DAY_OLD + ", 03=2/true/null/null/" + OFF + ", 04=1/false/null/null/"
                + DAY_OLD + ", 05=1/false/null/null/" + NIGHT + "}", brief(byFiles.get(F1)).toString());
        // F2 has the older day shift on the 3rd, where F1 has OFF.
        assertEquals("1/false/null/null/" + DAY_OLD, brief(byFiles.get(F2)).get("03"));
        assertTrue(byFiles.get(F3).isEmpty());
        assertEquals(byFiles.get(F2), call("queryRosterDataByFileId", F2, date("2026-11-02"), date("2026-11-05")));

        Map<Long, Map<String, Map<String, Object>>> byPersons = call("queryRosterDataByPersonIds", List.of(P2, P1, 99L),
                date("2026-11-02"), date("2026-11-05"));
        // The unknown id 99 is dropped, and P2 stays ahead of P1 as in the input.
        assertEquals(List.of(P2, P1), List.copyOf(byPersons.keySet()));
        assertEquals(byFiles.get(F1), byPersons.get(P1));
        assertEquals(byFiles.get(F1), call("queryRosterDataByPersonId", P1, date("2026-11-02"), date("2026-11-05")));
        // Empty id lists give an empty map for both lookup kinds.
        assertEquals(Map.of(), call("queryRosterDataByPersonIds", List.of(), date("2026-11-02"), date("2026-11-05")));
        assertEquals(Map.of(), call("queryRosterDataByFileIds", List.of(), date("2026-11-02"), date("2026-11-05")));
    }

    /**
     * This builds one request entry for the batch overlap check, with both days on the same work
     * schedule. A null from leaves startDate null.
     */
    private static Map<String, Object> pair(String key, String from, String to) {
        Map<String, Object> map = new HashMap<>();
        map.put("bizKey", key);
        map.put("startDate", from == null ? null : date(from));
        map.put("startDateWorkScheduleId", WS);
        map.put("endDate", date(to));
        map.put("endDateWorkScheduleId", WS);
        return map;
    }

    @Test
    void shiftPeriodOverlapOfConsecutiveScheduleDays() {
        // Only the 5th, which holds the night shift, running into the 6th overlaps. The December
        // pair lies outside the sample month and gives false.
        assertEquals(Boolean.TRUE, call("isShiftPeriodOverlap", date("2026-11-05"), WS, date("2026-11-06"), WS));
        assertEquals(Boolean.FALSE, call("isShiftPeriodOverlap", date("2026-11-04"), WS, date("2026-11-05"), WS));
        assertEquals(Boolean.FALSE, call("isShiftPeriodOverlap", date("2026-11-06"), WS, date("2026-11-07"), WS));
        assertEquals(Boolean.FALSE, call("isShiftPeriodOverlap", date("2026-12-05"), WS, date("2026-12-06"), WS));
        List<Map<String, Object>> batch = List.of(pair("night", "2026-11-05", "2026-11-06"),
                pair("off", "2026-11-06", "2026-11-07"), pair("nodate", null, "2026-11-06"), pair(null, "2026-11-05", "2026-11-06"));
        // The entry with a null bizKey has no key in the result. The entry without a start date
        // maps to false.
        assertEquals(Map.of("night", true, "off", false, "nodate", false), call("isShiftPeriodOverlap", batch));
    }

    /** "dd:shift" of the current plan rows of the file, in date order. */
    private static String planRows(long fileBoId) {
        // The filters keep only current-version rows of rostertype "0" for the file, sorted by
        // date. %td prints the day of month as two digits.
        DynamicObject[] rows = new HRBaseServiceHelper("wts_personroster").queryOriginalArray("rosterdate,shift",
                new QFilter[]{new QFilter("attfilebase", "=", fileBoId), new QFilter("rostertype", "=", "0"),
                        new QFilter("iscurrentversion", "=", true)}, "rosterdate");
        return Arrays.stream(rows).map(r -> String.format("%td:%d", r.getDate("rosterdate"), r.getLong("shift")))
                .collect(Collectors.joining(","));
    }

    /**
     * Every value is passed as a string. Removing orgId is what triggers the convert error further
     * down.
     */
    private static Map<String, String> fileParam(long fileBoId, String from, String to) {
        Map<String, String> map = new HashMap<>();
        map.put("attFileBoId", String.valueOf(fileBoId));
        map.put("orgId", String.valueOf(ORG));
        map.put("startDate", from);
        map.put("endDate", to);
        map.put("workSchId", String.valueOf(WS));
        return map;
    }

    @Test
    void syncWritesPlanRowsFromTheWorkSchedule() {
        // The 1st and 2nd are frozen for F3, so they are missing from the expected rows. The 5th
        // and 6th are missing as well because of the overlap.
        frozen(F3, "2026-11-01", "2026-11-02");
        call("syncRosterData", Map.of(F3, WS));
        // the night shift of the 5th overlaps the day shift of the 6th: both days are refused
        assertEquals("03:501,04:501,07:503,08:503,09:501,10:501,11:501,12:501,13:501,"
                + "14:503,15:503,16:501,17:501,18:501,19:501,20:503", planRows(F3));
        // the call opens no log bill: the file's failed detail is filed under none, not under another log
        DynamicObject[] infos = new HRBaseServiceHelper("wts_rosterloginfo").queryOriginalArray("logbillid,status",
                new QFilter[]{new QFilter("attfilebase", "=", F3)});
        // Exactly one info row is expected, with logbillid 0 and status "2".
        assertEquals("[0/2]", Arrays.stream(infos).map(i -> i.getLong("logbillid") + "/" + i.getString("status"))
                .collect(Collectors.toList()).toString());

        // This is the synchronous path. F2 keeps its existing rows for the 1st to the 10th and
        // gains the 16th to the 22nd, while the 11th to the 15th stay empty.
        Map<String, Object> sync = call("syncRosterByAttFile", false, List.of(fileParam(F2, "2026-11-16", "2026-11-22")));
        assertEquals(Boolean.TRUE, sync.get("success"));
        assertEquals("01:503,02:501,03:501,04:501,05:502,06:501,07:503,08:503,09:501,10:501,16:501,17:501,18:501,"
                + "19:501,20:503,21:503,22:503", planRows(F2));

        // An empty list is rejected before any date checks.
        Map<String, Object> bad = call("syncRosterByAttFile", false, List.of());
        assertEquals(Map.of("success", false, "message", "input param error."), bad);
        // A start date later than the end date gives its own message.
        bad = call("syncRosterByAttFile", false, List.of(fileParam(F2, "2026-11-22", "2026-11-16")));
        assertEquals(Map.of("success", false, "message", "time data is error."), bad);
        Map<String, String> noOrg = fileParam(F2, "2026-11-16", "2026-11-22");
        noOrg.remove("orgId");
        assertEquals(Map.of("success", false, "message", "input param convert error."),
                call("syncRosterByAttFile", false, List.of(noOrg)));
    }

    /** The async sync runs as a roster task : rows, then the log (status, counts per file). */
    @Test
    void asyncSyncRunsAsRosterTask() {
        // The async result carries taskid as a string, which is then parsed as the primary key of
        // the log record.
        Map<String, Object> async = call("syncRosterByAttFile", true, List.of(fileParam(F1, "2026-11-23", "2026-11-24")));
        assertEquals(Boolean.TRUE, async.get("success"));
        DynamicObject log = new HRBaseServiceHelper("wts_rosterlog").loadSingle(Long.parseLong((String) async.get("taskid")));
        // The second argument prints the actual rows if the check fails.
        assertTrue(planRows(F1).endsWith(",20:503,23:501,24:501"), planRows(F1));
        // The log holds taskstatus 1, bizstatus 3, one successful roster and one successful person
        // for the single file.
        assertEquals("1/3/1/1", log.getString("taskstatus") + "/" + log.getString("bizstatus") + "/"
                + log.getInt("succrosternum") + "/" + log.getInt("succrosterpersonnum"));
    }
}
