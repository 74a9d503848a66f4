/*
 * Runs the roster screen's batch lock, unlock and complete toolbar items from start to finish,
 * then checks the stored person and org roster rows. The @BeforeEach setup gives both files a work
 * schedule with working days 03-04..03-06. BOB's assignment ends on 03-05, so BOB has no date type
 * on 03-06. runBatch opens and fills the child form for one item, and current reads one flag per
 * current row back into a map, so each step runs a batch and compares that map.
 */
package kd.wtc.wts.formplugin.web.roster.batch;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Jobs J8, J9: batch lock / unlock / complete of person and org rosters from the roster screen's toolbar. */
class RosterBatchOperateTest {
    /**
     * File ids, shift id and work schedule id shared by the setup and the assertions; 11 and 12
     * reappear as the owner part of the keys that current builds.
     */
    static final long ANN = 11L, BOB = 12L, DAY = 5001L, WS = 900L;

    @BeforeEach
    void data() {
        reset();
        personWithFile(1, "安妮", ANN, "2020-01-01");
        personWithFile(2, "鲍勃", BOB, "2020-01-01");
        shift(DAY, "S01", "白班", "09:00", "18:00");
        workSchedule(WS, "WS01", "标准日程", "2024-03-01", "2024-03-31");
        for (String d : new String[]{"2024-03-04", "2024-03-05", "2024-03-06"}) {
            workDay(WS, d, DAY, DT_WORK, null);
        }
        assignSchedule(ANN, WS, "2024-01-01", FOREVER);
        // BOB's assignment ends on 03-05, which is why locking BOB on 03-06 fails and the person
        // result counts one failed file.
        assignSchedule(BOB, WS, "2024-01-01", "2024-03-05");
    }

    /** Clicks the toolbar item, fills the batch form over 03-04..03-06 and runs its operation. */
    static FormView runBatch(FormView screen, String op, String target, Object... ids) {
        // The toolbar item opens a child form whose id is "wts_" plus the item key, so
        // lockpersonroster must open wts_lockpersonroster; the assertion stops the test if another
        // form opened.
        screen.clickItem(op);
        FormView form = screen.getLastChildView();
        assertEquals("wts_" + op, form.getFormShowParameter().getFormId());
        form.setFieldValue("startdate", date("2024-03-04"));
        form.setFieldValue("enddate", date("2024-03-06"));
        // The comma-wrapped list ",0," selects only roster type "0", the type of every roster row
        // these tests seed.
        form.setFieldValue("rostertypes", ",0,");
        // Passing no ids leaves the target F7 empty; j8 relies on this to get the "no data" error.
        if (ids.length > 0) {
            form.selectF7(target, -1, ids);
        }
        // On success the batch form closes and the screen shows a result form as its last child,
        // so callers check both views.
        form.invokeOperation(op);
        return form;
    }

    /** "field" of the current rows, keyed "owner date". */
    static Map<String, Boolean> current(String entity, String owner, String field) {
        // TreeMap sorts the keys, which keeps failure output readable; equality with Map.of does
        // not depend on order.
        Map<String, Boolean> map = new TreeMap<>();
        // Only current versions are read, so the older rows the batch keeps cannot overwrite a key
        // with a stale flag.
        QFilter[] filters = {new QFilter("iscurrentversion", "=", true)};
        for (DynamicObject dy : new HRBaseServiceHelper(entity).queryOriginalArray(
                "id," + owner + ",rosterdate," + field, filters, "id")) {
            String day = WTCDateUtils.date2Str(dy.getDate("rosterdate"), "MM-dd");
            // Owner 11 on 2024-03-04 gives the key "11 03-04"; a second row with the same key
            // would replace the first.
            map.put(dy.getLong(owner) + " " + day, dy.getBoolean(field));
        }
        return map;
    }

    @Test
    @SuppressWarnings("unchecked")
    void j8PersonLockAndComplete() {
        // Seeds ANN 03-04 unlocked and 03-05 already locked, BOB 03-04 unlocked; no person has a
        // row on 03-06.
        roster(ANN, "2024-03-04", "0", DAY, DT_WORK);
        roster(ANN, "2024-03-05", "0", DAY, DT_WORK, "islock", true);
        roster(BOB, "2024-03-04", "0", DAY, DT_WORK);
        FormView screen = FormHost.open("wts_rosterview", new HashMap<>());

        FormView form = runBatch(screen, "lockpersonroster", "person", ANN, BOB);
        assertTrue(form.isClosed(), form.getNotifications().toString());
        // every day with a schedule is locked, days without rows get a locked row; Bob has no schedule on 03-06
        assertEquals(Map.of("11 03-04", true, "11 03-05", true, "11 03-06", true, "12 03-04", true, "12 03-05", true),
                current("wts_personroster", "attfilebase", "islock"));
        FormView result = screen.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        // Two files are selected and run; ANN succeeds on every day and BOB fails on 03-06, which
        // gives 2, 2, 1, 1 and 0 for the partial count.
        assertEquals(List.of("批量锁定", "2", "2", "1", "1", "0"), List.of(result.getText("operatename"),
                result.getText("allfilenum"), result.getText("runfilenum"), result.getText("okfilenum"),
                result.getText("failfilenum"), result.getText("halffilenum")));
        List<Map<String, String>> fails =
                (List<Map<String, String>>) result.getFormShowParameter().getCustomParam("failList");
        assertEquals(1, fails.size());
        assertEquals("鲍勃 2024-03-06 当日未存在日期属性与日期类型，不可锁定，请确认当日是否已关联工作日程表。",
                fails.get(0).get("name") + " " + fails.get(0).get("rosterdate") + " " + fails.get(0).get("message"));
        // the old versions are kept, not current
        assertEquals(2, new HRBaseServiceHelper("wts_personroster").queryOriginalArray("id",
                new QFilter[]{new QFilter("iscurrentversion", "=", false)}, "id").length);

        // Only ANN is completed, so BOB's two rows keep plancomplete false.
        runBatch(screen, "completepersonroster", "person", ANN);
        assertEquals(Map.of("11 03-04", true, "11 03-05", true, "11 03-06", true, "12 03-04", false, "12 03-05", false),
                current("wts_personroster", "attfilebase", "plancomplete"));
        assertEquals("完成计划排班", screen.getLastChildView().getText("operatename"));

        // With no files picked the form stays open and shows the error.
        FormView empty = runBatch(screen, "unlockpersonroster", "person");
        assertFalse(empty.isClosed());
        assertEquals(List.of("error: 无可执行该操作的排班数据。"), empty.getNotifications());
    }

    @Test
    void j9OrgUnlockAndLock() {
        // Org 03-04 is locked, 03-05 is unlocked and 03-06 has no row.
        orgRoster(ADMIN_ORG, "2024-03-04", DAY, "islock", true);
        orgRoster(ADMIN_ORG, "2024-03-05", DAY);
        FormView screen = FormHost.open("wts_rosterview", new HashMap<>());

        // unlocking skips the day without a row (03-06)
        FormView form = runBatch(screen, "unlockorgroster", "org", ADMIN_ORG);
        assertTrue(form.isClosed(), form.getNotifications().toString());
        assertEquals(Map.of("200 03-04", false, "200 03-05", false), current("wts_orgroster", "adminorg", "islock"));
        FormView result = screen.getLastChildView();
        // Org operations report through wtc_operationresult, whose fields are allnum, oknum and
        // failnum, not the person result's file counts.
        assertEquals("wtc_operationresult", result.getFormShowParameter().getFormId());
        assertEquals(List.of("解锁", "2", "2", "0"), List.of(result.getText("operatename"), result.getText("allnum"),
                result.getText("oknum"), result.getText("failnum")));

        // locking creates the missing day's row
        runBatch(screen, "lockorgroster", "org", ADMIN_ORG);
        // Lock writes all three days, including the new 03-06 row, so oknum is 3.
        assertEquals(Map.of("200 03-04", true, "200 03-05", true, "200 03-06", true),
                current("wts_orgroster", "adminorg", "islock"));
        assertEquals(List.of("锁定", "3"), List.of(screen.getLastChildView().getText("operatename"),
                screen.getLastChildView().getText("oknum")));

        // completing org rosters only answers the code's text; no validator or save is bound to it
        form = runBatch(screen, "completeorgroster", "org", ADMIN_ORG);
        assertEquals("完成计划排班成功。", form.getReturnData());
        assertFalse(current("wts_orgroster", "adminorg", "plancomplete").containsValue(true));
    }
}
