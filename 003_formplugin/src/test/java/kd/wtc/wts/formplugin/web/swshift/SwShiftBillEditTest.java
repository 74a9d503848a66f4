/*
 * Edits the swap-shift bill and its entry dialog for people whose plan rows start tomorrow.
 * Picking a file switches panels according to whether a swap plan is assigned, and the dialog
 * fills its before-values from that person's plan row for the chosen day. Type 1 changes the
 * person's own shift, type 3 swaps with another person, and type 2 swaps two of the person's own
 * days. The first test adds entries of each type, then saves, submits and opens the mobile view.
 * The second test walks the dialog's checks one by one.
 */
package kd.wtc.wts.formplugin.web.swshift;

import static kd.wtc.wts.test.WtsTestData.DT_WORK;
import static kd.wtc.wts.test.WtsTestData.date;
import static kd.wtc.wts.test.WtsTestData.personWithFile;
import static kd.wtc.wts.test.WtsTestData.roster;
import static kd.wtc.wts.test.WtsTestData.shift;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J24 swap-shift bill wts_swshiftbill with its entry dialog wts_swshiftbilldialog. */
class SwShiftBillEditTest {
    /**
     * A and B have the swap plan PLAN assigned, NO_PLAN has none; EARLY and LATE are shift ids.
     */
    private static final long A = 11L;
    private static final long B = 12L;
    private static final long NO_PLAN = 13L;
    private static final long EARLY = 21L;
    private static final long LATE = 22L;
    private static final long PLAN = 500L;

    // today + n days, "yyyy-MM-dd"
    private static String day(int n) {
        // day(1) is tomorrow; LocalDate.toString gives the yyyy-MM-dd form that date(...) and the
        // tips use.
        return LocalDate.now().plusDays(n).toString();
    }

    @BeforeEach
    void data() {
        WtsTestData.reset();
        personWithFile(1L, "张三", A, "2020-01-01");
        personWithFile(2L, "李四", B, "2020-01-01");
        personWithFile(3L, "王五", NO_PLAN, "2020-01-01");
        shift(EARLY, "S01", "早班", "08:00", "17:00");
        shift(LATE, "S02", "晚班", "20:00", "05:00");
        // The plan's policy text is rich text, and it later shows in richtexteditorap.
        WtsTestData.swShiftPlan(PLAN, "<p>换班需提前申请</p>");
        WtsTestData.assignSwShiftPlan(A, PLAN);
        WtsTestData.assignSwShiftPlan(B, PLAN);
        // A's days: 1 early, 2 late, 3 locked, 4 plan complete, 5 no row, 6 early and held by bill
        // 900 in approval; B has day 1 late.
        roster(A, day(1), "0", EARLY, DT_WORK);
        roster(A, day(2), "0", LATE, DT_WORK);
        roster(A, day(3), "0", EARLY, DT_WORK, "islock", true);
        roster(A, day(4), "0", EARLY, DT_WORK, "plancomplete", true);
        roster(A, day(6), "0", EARLY, DT_WORK);
        roster(B, day(1), "0", LATE, DT_WORK);
        // a bill in approval holding A's day 6
        WtsTestData.swShiftBill(900L, "HB-0900", "B", A, new Object[]{"swdate", day(6), "swtype", "1",
                "fromrostertype", "0", "beforeshift", EARLY, "aftershift", LATE});
    }

    // a new bill of the type for the person picked by file
    private static FormView bill(long file, String type) {
        FormView bill = FormHost.openBill("wts_swshiftbill", null);
        // The type is set before the person, so the type is known when the file is picked.
        bill.setFieldValue("swshifttype", type);
        // Row index -1 targets a header field, not an entry row.
        bill.selectF7("attfilebasef7", -1, file);
        return bill;
    }

    private static FormView addEntry(FormView bill) {
        bill.invokeOperation("addentry");
        return bill.getLastChildView();
    }

    private static long id(FormView view, String field) {
        DynamicObject value = view.getModel().getDataEntity().getDynamicObject(field);
        // Gives 0 when the field is empty, so empty fields can be compared with ids.
        return value == null ? 0L : value.getLong("id");
    }

    private static long entryId(FormView bill, int row, String field) {
        DynamicObject value = bill.getModel().getEntryEntity("entryentity").get(row).getDynamicObject(field);
        return value == null ? 0L : value.getLong("id");
    }

    private static String lastTip(FormView view) {
        List<String> notes = view.getNotifications();
        // Gives null when there are no notifications, otherwise the latest one.
        return notes.isEmpty() ? null : notes.get(notes.size() - 1);
    }

    @Test
    void addEntriesOfEachTypeAndShowPolicy() {
        FormView bill = bill(NO_PLAN, "1");
        // A file without a swap plan gives the tip, shows nocontentflex and hides the main panel.
        assertEquals("tip: 当前考勤档案未分配调班方案，不可申请调班。", lastTip(bill));
        assertTrue(bill.getVisible("nocontentflex"));
        assertFalse(bill.getVisible("flexpanelap12"));
        bill.selectF7("attfilebasef7", -1, A);
        assertEquals(1L, id(bill, "personid"));
        assertFalse(bill.getVisible("nocontentflex"));
        assertTrue(bill.getVisible("flexpanelap12"));
        // lackpageflex stays visible until the first entry is added.
        assertTrue(bill.getVisible("lackpageflex"));

        // type 1: modify the own shift of day 1
        FormView dialog = addEntry(bill);
        assertEquals("wts_swshiftbilldialog", dialog.getFormShowParameter().getFormId());
        assertEquals(A, id(dialog, "fromattfilebo"));
        // Setting the day and roster type fills the before shift and date type from A's day-1 row:
        // EARLY and DT_WORK.
        dialog.setFieldValue("swdate", date(day(1)));
        dialog.setFieldValue("fromrostertype", "0");
        assertEquals(EARLY, id(dialog, "beforeshift"));
        assertEquals(DT_WORK, id(dialog, "beforedatetype"));
        // selectF7 returns true when the value is accepted.
        assertTrue(dialog.selectF7("aftershift", -1, LATE));
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(EARLY, entryId(bill, 0, "beforeshift"));
        assertEquals(LATE, entryId(bill, 0, "aftershift"));
        // Once an entry exists, the plan's policy text is shown.
        assertTrue(bill.getText("richtexteditorap").contains("换班需提前申请"));
        assertTrue(bill.getVisible("richtexteditorap"));
        assertFalse(bill.getVisible("lackpageflex"));
        // a second day under the same policy shows the policy once; deleteentry drops the focused row
        dialog = addEntry(bill);
        dialog.setFieldValue("swdate", date(day(2)));
        dialog.setFieldValue("fromrostertype", "0");
        assertTrue(dialog.selectF7("aftershift", -1, EARLY));
        dialog.invokeOperation("save");
        // A split with limit -1 keeps trailing pieces, so pieces minus one is the count of the
        // policy text; it must be 1 for two entries under the same plan.
        assertEquals(1, bill.getText("richtexteditorap").split("换班需提前申请", -1).length - 1);
        // Focusing row 1 (day 2) and deleting it leaves the day-1 row with LATE.
        bill.getModel().setEntryCurrentRowIndex("entryentity", 1);
        bill.invokeOperation("deleteentry");
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(LATE, entryId(bill, 0, "aftershift"));

        // type 3: swap day 1 with B's day 1
        bill.setFieldValue("swshifttype", "3");
        // Switching to type 3 shows no entries.
        assertEquals(0, bill.getModel().getEntryRowCount("entryentity"));
        dialog = addEntry(bill);
        dialog.setFieldValue("swdate", date(day(1)));
        dialog.setFieldValue("fromrostertype", "0");
        assertTrue(dialog.selectF7("toattfilebase", -1, B));
        dialog.setFieldValue("todate", date(day(1)));
        dialog.setFieldValue("swapscope", "A");
        // From A's day 1 the shift is EARLY; from B's day 1 the shift is LATE with a work date
        // type.
        assertEquals(EARLY, id(dialog, "fromshift"));
        assertEquals(B, id(dialog, "toattfilebo"));
        assertEquals(LATE, id(dialog, "toshift"));
        assertEquals(DT_WORK, id(dialog, "todatetype"));
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(B, entryId(bill, 0, "toattfilebo"));
        assertEquals(LATE, entryId(bill, 0, "toshift"));

        // type 2: swap the own days 1 and 2
        bill.setFieldValue("swshifttype", "2");
        dialog = addEntry(bill);
        // For type 2 the target file is A itself.
        assertEquals(A, id(dialog, "toattfilebo"));
        dialog.setFieldValue("swdate", date(day(1)));
        dialog.setFieldValue("fromrostertype", "0");
        dialog.setFieldValue("todate", date(day(2)));
        dialog.setFieldValue("swapscope", "A");
        // The target day 2 gives A's LATE shift.
        assertEquals(LATE, id(dialog, "toshift"));
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        assertEquals(A, entryId(bill, 0, "toattfilebo"));
        assertEquals(date(day(2)), bill.getModel().getEntryEntity("entryentity").get(0).getDate("todate"));

        // back to type 1: its row is kept
        bill.setFieldValue("swshifttype", "1");
        // Switching back to type 1 shows its earlier row again.
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(LATE, entryId(bill, 0, "aftershift"));

        // saved new it is 暂存 with a number of the code rule; submitted, the mobile view shows 已提交
        bill.invokeOperation("save");
        Object pk = bill.getModel().getDataEntity().getPkValue();
        DynamicObject saved = new HRBaseServiceHelper("wts_swshiftbill").loadSingle(pk);
        // A new bill saves with status "A" and the first number of its code rule.
        assertEquals(List.of("A", "SWSHIFTBILL000001"), List.of(saved.getString("billstatus"), saved.getString("billno")));
        bill.invokeOperation("submit");
        // The mobile form is opened on the same primary key as the submitted bill.
        FormView mobile = FormHost.openBill("wts_swshiftbill_mv", pk);
        assertEquals("SWSHIFTBILL000001", mobile.getText("billnolbl"));
        assertTrue(mobile.getVisible("labelsubmit"));
    }

    @Test
    void entryChecksShowTheFirstFailure() {
        FormView bill = bill(A, "1");
        FormView dialog = addEntry(bill);
        // A has no plan row on day 5.
        dialog.setFieldValue("swdate", date(day(5)));
        assertEquals("tip: 张三在" + day(5) + "没有排班数据。", lastTip(dialog));
        // Day 6 is already held by bill 900, which is in approval.
        dialog.setFieldValue("swdate", date(day(6)));
        assertEquals("tip: 张三在" + day(6) + "已有审批中的调班申请，不可重复申请。", lastTip(dialog));
        dialog.setFieldValue("swdate", date(day(3)));
        dialog.setFieldValue("fromrostertype", "0");
        // The lock and plan-complete tips appear once the roster type is set.
        assertEquals("tip: 张三在" + day(3) + "的排班已锁定，不可调班。", lastTip(dialog));
        dialog.setFieldValue("swdate", date(day(4)));
        dialog.setFieldValue("fromrostertype", "0");
        assertEquals("tip: 张三在" + day(4) + "已完成计划排班，不可调班。", lastTip(dialog));
        // saving an entry that changes nothing is refused and the dialog stays open
        dialog.setFieldValue("swdate", date(day(1)));
        dialog.setFieldValue("fromrostertype", "0");
        dialog.invokeOperation("save");
        assertEquals("tip: 调后班次、日期类型与调前一致，请修改。", lastTip(dialog));
        assertFalse(dialog.isClosed());

        // at most 1 day ahead
        HRBaseServiceHelper setHelper = new HRBaseServiceHelper("wtp_swshiftbaseset");
        // Turns on the advance limit of the setting loaded by id PLAN + 2: at most 1 day, counted
        // in days.
        DynamicObject set = setHelper.loadSingle(PLAN + 2);
        set.set("isahead", true);
        set.set("maxaheadtime", 1);
        set.set("aheadperiod", "D");
        setHelper.saveOne(set);
        dialog.setFieldValue("swdate", date(day(2)));
        // Day 2 is two days ahead, which is over the 1-day limit.
        assertEquals("tip: 最早只能提前1天提交申请。", lastTip(dialog));
    }
}
