/*
 * Posts JSON bodies to the roster OpenAPI paths through CustomApiDispatcher and checks the typed
 * results and the error replies. The sample month is loaded once for the class because both tests
 * only read it. Roster days are flattened to "dd:rostertype/shift bo id/shift version id/date
 * attribute id/holiday names" strings. Shift details come back only when the body asks for them,
 * and the actual roster differs from the plan roster on the 3rd.
 */
package kd.wtc.wts.mservice.openapi.roster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.CustomApiDispatcher;
import kd.wtc.wts.mservice.openapi.roster.model.RosterQueryPersonModel;
import kd.wtc.wts.mservice.openapi.roster.model.RosterQueryResult;
import kd.wtc.wts.mservice.openapi.roster.model.ShiftModel;

/** J33: the roster OpenAPI reached by a POST of a JSON body to its path. */
class RosterOpenApiTest {

    @BeforeAll
    static void fill() {
        sampleMonth();
    }

    private static String days(RosterQueryPersonModel person) {
        // substring(8) keeps the day of month from the roster date string, e.g. "2026-11-05" gives
        // "05".
        return person.getRosterDayModels().stream().map(d -> d.getRosterDateStr().substring(8) + ":" + d.getRosterType()
                + "/" + d.getShiftBoId() + "/" + d.getShiftVid() + "/" + d.getDatePropId() + "/" + d.getHolidayNames())
                .collect(Collectors.joining(","));
    }

    private static String error(String path, String body) {
        CustomApiResult<?> result = CustomApiDispatcher.post(path, body);
        // Collapses a failed call into "status errorcode message" so each error case is one string
        // comparison.
        return result.isStatus() + " " + result.getErrorCode() + " " + result.getMessage();
    }

    @Test
    void rosterDaysOfEachFileWithShiftDetails() {
        // The three ids are the sample month's files looked up below as F1, F2 and F3, and
        // getShiftDetail asks for the shift model map.
        String body = "{\"attFileBoIds\":[21,22,23],\"startDate\":\"2026-11-05\",\"endDate\":\"2026-11-20\",\"getShiftDetail\":true}";
        RosterQueryResult actual = (RosterQueryResult) CustomApiDispatcher.post("/wts/roster/getRosterData", body).getData();
        Map<Long, RosterQueryPersonModel> people = actual.getPersonModels().stream()
                .collect(Collectors.toMap(RosterQueryPersonModel::getAttFileBoId, p -> p));
        assertEquals(P1, people.get(F1).getPersonId());
        assertEquals("P12", people.get(F2).getPersonNumber());
        // Shift version and bo id differ on days that use the older day-shift version, e.g.
        // "06:0/501/5011".
        assertEquals("05:0/502/502/1010/null,06:0/501/5011/1010/null,07:0/503/503/1020/null,08:0/503/503/1020/null,"
                + "09:0/501/5011/1010/null,10:0/501/501/1010/null,20:0/503/503/1030/[厂庆日]", days(people.get(F2)));
        assertTrue(people.get(F3).getRosterDayModels().isEmpty());
        ShiftModel night = actual.getShiftModelMap().get(NIGHT);
        // Times are seconds after midnight: 72000 is 20:00 and 30600 is 08:30, and the end day
        // offset 1 places the end on the next day.
        assertEquals("72000-30600/0-1/false", night.getShiftStart() + "-" + night.getShiftEnd() + "/"
                + night.getRefStartDay() + "-" + night.getRefEndDay() + "/" + night.isOff());
        assertEquals(28800, actual.getShiftModelMap().get(DAY_OLD).getShiftDetailModels().get(0).getStartTime());
        assertTrue(actual.getShiftModelMap().get(OFF).isOff());

        body = "{\"attFileBoIds\":[21],\"startDate\":\"2026-11-02\",\"endDate\":\"2026-11-04\"}";
        // Without getShiftDetail the shift model map stays null, and this path returns the actual
        // OFF row of the 3rd as roster type 1.
        RosterQueryResult withActual = (RosterQueryResult) CustomApiDispatcher.post("/wts/roster/getRosterData", body).getData();
        assertEquals("02:0/501/5011/1010/null,03:1/503/503/1020/null,04:0/501/5011/1010/null",
                days(withActual.getPersonModels().get(0)));
        assertEquals(null, withActual.getShiftModelMap());
        // The plan path returns the planned shift for the 3rd, roster type 0, where the actual
        // path returned OFF.
        RosterQueryResult plan = (RosterQueryResult) CustomApiDispatcher.post("/wts/roster/getPlanRosterData", body).getData();
        assertEquals("02:0/501/5011/1010/null,03:0/501/5011/1010/null,04:0/501/5011/1010/null",
                days(plan.getPersonModels().get(0)));

        @SuppressWarnings("unchecked")
        Map<Long, ShiftModel> byNumber = (Map<Long, ShiftModel>) CustomApiDispatcher.post("/wts/roster/getShiftData",
                "{\"shiftNumbers\":[\"BC01\",\"BC02\"]}").getData();
        // When looked up by number, each current shift's id equals its bo id.
        assertEquals(Map.of(DAY, DAY, NIGHT, NIGHT), byNumber.values().stream()
                .collect(Collectors.toMap(ShiftModel::getId, ShiftModel::getBoid)));
        @SuppressWarnings("unchecked")
        Map<Long, ShiftModel> byId = (Map<Long, ShiftModel>) CustomApiDispatcher.post("/wts/roster/getShiftData",
                "{\"shiftIds\":[5011]}").getData();
        // Looking up version id 5011 gives the older day-shift version, whose bo id is the current
        // day shift.
        assertEquals(DAY, byId.get(DAY_OLD).getBoid());
    }

    @Test
    void parameterErrorsGiveWts100001() {
        // Each parameter failure returns status false with error code wts.100001 and a message
        // naming the rule broken.
        assertEquals("false wts.100001 请正确填写“开始日期、结束日期”。",
                error("/wts/roster/getRosterData", "{\"attFileBoIds\":[21],\"startDate\":\"2026-11-02\"}"));
        assertEquals("false wts.100001 开始日期不得晚于结束日期。", error("/wts/roster/getPlanRosterData",
                "{\"attFileBoIds\":[21],\"startDate\":\"2026-11-05\",\"endDate\":\"2026-11-02\"}"));
        // 2026-01-01 to 2027-01-03 spans more than 366 days, so it is refused.
        assertEquals("false wts.100001 查询日期范围不得超过366天。", error("/wts/roster/getRosterData",
                "{\"attFileBoIds\":[21],\"startDate\":\"2026-01-01\",\"endDate\":\"2027-01-03\"}"));
        assertEquals("false wts.100001 参数错误。(班次对象ID和班次编码两者必填一个)", error("/wts/roster/getShiftData", "{}"));
    }
}
