/*
 * Saves shift changes on the roster screen and follows the dialogs and forms that open from them.
 * Two cells are sent through the custom control: Ann's on 2024-03-04, which has a work day in her
 * schedule, and Bob's on 2024-03-07, which has none. Saving them shows an operation result with
 * counts, and its "more" link opens the roster log, whose detail rows point back to that log. From
 * the log, Bob's row reopens the roster screen filtered to him. A lock operation shows its result
 * directly, and its "more" opens a plain failure list.
 */
package kd.wtc.wts.formplugin.web.roster.log;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** Jobs J20, J21: the result dialogs and the roster log bill of roster edits saved on the roster screen. */
class RosterLogResultTest {
    /**
     * ANN and BOB are attendance file ids, DAY is the shift id put into every cell, and WS is the
     * work schedule both people are assigned to.
     */
    static final long ANN = 11L, BOB = 12L, DAY = 5001L, WS = 900L;

    @BeforeEach
    void data() {
        reset();
        personWithFile(1, "安妮", ANN, "2020-01-01");
        personWithFile(2, "鲍勃", BOB, "2020-01-01");
        shift(DAY, "S01", "白班", "09:00", "18:00");
        workSchedule(WS, "WS01", "标准日程", "2024-03-01", "2024-03-31");
        // Only 2024-03-04 gets a work day in WS, so any cell on 2024-03-07 has no date type and
        // fails.
        workDay(WS, "2024-03-04", DAY, DT_WORK, null);
        assignSchedule(ANN, WS, "2024-01-01", FOREVER);
        assignSchedule(BOB, WS, "2024-01-01", FOREVER);
    }

    /** A plan cell of the roster screen's custom control, as its front end sends it (opType 1 set shift, 5 lock). */
    static String cell(String opType, long file, long person, String day) {
        // Builds the cell JSON by concatenation, with rosterType always "0" and shiftId always
        // DAY; for example, cell("1", ANN, 1, "2024-03-04") gives attFileId "11" and attPersonId
        // "1".
        return "{\"type\":\"tabperson\",\"attFileId\":\"" + file + "\",\"attPersonId\":\"" + person + "\",\"opType\":\""
                + opType + "\",\"rosterInfoModel\":{\"rosterDate\":\"" + day + "\",\"rosterType\":\"0\",\"shiftId\":\""
                + DAY + "\",\"saveType\":\"2\",\"hasRoster\":false,\"planComplete\":false,\"isLock\":false}}";
    }

    static List<String> texts(FormView view, String... keys) {
        // Reads the texts in the order the keys are given, so the assertions compare lists
        // position by position.
        return Arrays.stream(keys).map(view::getText).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void j21ResultDialogsAndJ20Log() {
        // Ann's day has a work schedule, Bob's (03-07) has none and fails
        FormView screen = FormHost.open("wts_rosterview", new HashMap<>());
        // The cells are staged first, then the saveroster operation runs, then the control's save
        // event does the actual save.
        screen.customEvent("customcontrolap", "changeShift",
                "[" + cell("1", ANN, 1, "2024-03-04") + "," + cell("1", BOB, 2, "2024-03-07") + "]");
        screen.invokeOperation("saveroster");
        screen.customEvent("customcontrolap", "save", "");

        FormView result = screen.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        // Gives two files sent and two run: Ann succeeds, Bob fails, and none is half done.
        assertEquals(List.of("批量排班", "2", "2", "1", "1", "0", "查看更多"), texts(result, "operatename", "allfilenum",
                "runfilenum", "okfilenum", "failfilenum", "halffilenum", "nmore"));

        // "more" of a logged operation opens its log: tab counts, the detail list of this log
        result.click("nmore");
        FormView log = result.getLastChildView();
        assertEquals("wts_rosterlog", log.getFormShowParameter().getFormId());
        assertEquals(List.of("执行档案数（2）", "成功（1）", "失败（1）", "未执行档案数(0)"),
                texts(log, "taball", "tabsuccess", "tabfail", "tabpageap"));
        ListView details = (ListView) log.getChildViews().get(0);
        assertEquals("wts_rosterloginfo", details.getEntityTypeId());
        // Every detail row must carry this log's id in logbillid.
        long logId = (Long) log.getModel().getDataEntity().getPkValue();
        assertEquals(2, details.getRows().size());
        assertTrue(details.getRows().stream().allMatch(row -> row.getLong("logbillid") == logId));

        // viewrosterbtn: nothing chosen gives the tip; Bob's row opens the roster screen for Bob
        log.click("viewrosterbtn");
        assertEquals(List.of("tip: 请先选择数据。"), log.getNotifications());
        DynamicObject bobRow = details.getRows().stream().filter(row -> row.getLong("attfilebase") == BOB)
                .findFirst().orElseThrow();
        details.selectRows(bobRow.getPkValue());
        log.click("viewrosterbtn");
        FormView bobScreen = log.getLastChildView();
        assertEquals("wts_rosterview", bobScreen.getFormShowParameter().getFormId());
        // Bob's file id 12 is passed as a JSON array string, and the new screen's init args hold
        // one plan row.
        assertEquals("[\"12\"]", bobScreen.getFormShowParameter().getCustomParam("default_filter_persons"));
        Map<String, Object> sent = (Map<String, Object>) bobScreen.getCustomData("customcontrolap");
        Map<String, Object> init = (Map<String, Object>) sent.get("args");
        assertEquals(1, ((List<?>) init.get("rosterShiftModelList")).size());

        // a result without a log (cell lock): "more" opens the failure list; its OK closes both
        screen.customEvent("customcontrolap", "changeShift",
                "[" + cell("5", ANN, 1, "2024-03-04") + "," + cell("5", BOB, 2, "2024-03-07") + "]");
        // A lock (opType 5) shows its result right away, with no saveroster and no save step.
        FormView lockResult = screen.getLastChildView();
        assertEquals(List.of("锁定", "1", "1"), texts(lockResult, "operatename", "okfilenum", "failfilenum"));
        lockResult.click("nmore");
        FormView detail = lockResult.getLastChildView();
        assertEquals("wts_rosterresultdetail", detail.getFormShowParameter().getFormId());
        DynamicObject fail = detail.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(1, detail.getModel().getEntryEntity("entryentity").size());
        // The single failure row is Bob's; its name and message are joined with one space.
        assertEquals("鲍勃 当日未存在日期属性与日期类型，不可锁定，请确认当日是否已关联工作日程表。",
                fail.getString("name") + " " + fail.getString("message"));
        // OK on the detail closes the detail and the lock result, and the lock result returns
        // "success".
        detail.invokeOperation("ok");
        assertTrue(detail.isClosed() && lockResult.isClosed());
        assertEquals("success", lockResult.getReturnData());
    }
}
