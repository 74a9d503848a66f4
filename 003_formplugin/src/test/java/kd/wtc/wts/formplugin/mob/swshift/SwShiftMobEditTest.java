/*
 * Drives the mobile swap-shift edit forms through FormHost: each test opens a form with a
 * billapplyType parameter, sets fields and F7 picks as a user would, then checks the bill's data
 * entity, its entry rows, the notifications and any child view the form opens. The @BeforeEach
 * data gives file F1 plan 900, which refuses actual rosters and swaps with others, and locks F1's
 * type "0" roster on 2026-11-13. Most checks read only the last notification, so each one sees the
 * message produced by the step just before it.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import static kd.wtc.wts.test.WtsTestData.F1;
import static kd.wtc.wts.test.WtsTestData.F3;
import static kd.wtc.wts.test.WtsTestData.ORG;
import static kd.wtc.wts.test.WtsTestData.P1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wts.test.WtsTestData;

/** J26: the mobile swap-shift bill, for oneself (wts_swshiftselfbill_m) and for others (wts_swshiftbill_m). */
class SwShiftMobEditTest {

    @BeforeEach
    void data() {
        WtsTestData.sampleMonth();
        // F1's plan: no actual rosters, no swaps with others; F3 has no plan
        WtsTestData.swShiftPlan(900, "换班须提前申请", "allowactual", false, "otherexchange", false);
        // Without this assignment F1 would get the same no-plan error that F3 gets when it is
        // picked.
        WtsTestData.assignSwShiftPlan(F1, 900);
        // The lock is on the type "0" roster of the 13th, so choosing that day with fromrostertype
        // "0" gives the locked tip rather than filling a shift.
        WtsTestData.roster(F1, "2026-11-13", "0", WtsTestData.DAY, WtsTestData.DT_WORK, "islock", true);
    }

    /**
     * Reads the entry collection from the model on every call, so counts reflect cards added,
     * deleted or reset since the last read.
     */
    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    /**
     * The assertions treat a result of 0 as an empty reference field.
     */
    private static long id(DynamicObject dy, String field) {
        return WTCDynamicObjectUtils.getBaseDataId(dy, field);
    }

    /**
     * Returns null when nothing was shown, so a check can tell "no message" from an old one.
     */
    private static String last(FormView view) {
        List<String> notes = view.getNotifications();
        return notes.isEmpty() ? null : notes.get(notes.size() - 1);
    }

    @Test
    void selfApplyTakesTheUsersOwnFile() {
        // The self form resolves the logged-in person's file and org by itself, with no F7 pick.
        WtsTestData.currentUser(P1, "张三", true);
        FormView self = FormHost.open("wts_swshiftselfbill_m", Map.of("billapplyType", "0"));
        self.setFieldValue("swshifttypemob", "1");
        DynamicObject bill = self.getModel().getDataEntity(true);
        assertEquals(F1, id(bill, "attfilebasef7"));
        assertEquals(F1, id(bill, "attfile"));
        assertEquals(P1, id(bill, "personid"));
        assertEquals(ORG, id(bill, "org"));
        // On the self form the user cannot change the file, and exactly one card exists, already
        // bound to that file.
        assertEquals(Boolean.FALSE, self.getEnable("attfilebasef7"));
        assertTrue(bill.getBoolean("justonefile"));
        assertEquals(1, rows(self).size());
        assertEquals(F1, id(rows(self).get(0), "fromattfilebo"));
        self.setFieldValue("swdate", WtsTestData.date("2026-11-06"), 0);
        self.setFieldValue("fromrostertype", "0", 0);
        self.setFieldValue("aftershift", WtsTestData.NIGHT, 0);
        // Saving opens the mobile view form with the id shown here, and exactly one bill is
        // stored.
        self.invokeOperation("save");
        assertEquals("wts_swshiftselfbil_mv", self.getLastChildView().getFormShowParameter().getFormId());
        assertEquals(1, new HRBaseServiceHelper("wts_swshiftselfbill").queryOriginalArray("id", null).length);

        // User 99 has no attendance file: the form shows one error, hides flexpanelap and creates
        // no card.
        WtsTestData.currentUser(99, "赵六", true);
        FormView none = FormHost.open("wts_swshiftselfbill_m", Map.of("billapplyType", "0"));
        assertEquals(List.of("error: 您当前组织下未创建考勤档案，请先创建考勤档案。"), none.getNotifications());
        assertEquals(Boolean.FALSE, none.getVisible("flexpanelap"));
        assertEquals(0, rows(none).size());
    }

    @Test
    void appliesForAPersonWithTheEntryChecksAndSaves() {
        // With billapplyType "1" the file is not taken from the user; it is picked through the
        // wtbs_selectperson F7.
        FormView edit = FormHost.open("wts_swshiftbill_m", Map.of("billapplyType", "1"));
        edit.setFieldValue("swshifttypemob", "1");
        // a person without a swap-shift plan is refused
        edit.selectF7("attfilebasef7", 0);
        edit.getLastChildView().closeWithReturnData(Map.of("id", String.valueOf(F3)));
        assertEquals("error: 当前考勤档案未分配调班方案，不可申请调班。", last(edit));
        // The F7 can be opened again after a refused pick.
        edit.selectF7("attfilebasef7", 0);
        assertEquals("wtbs_selectperson", edit.getLastChildView().getFormShowParameter().getFormId());
        edit.getLastChildView().closeWithReturnData(Map.of("id", String.valueOf(F1)));
        // Picking F1 fills personid from the file and stamps the existing card with swtype "1" and
        // F1 as from-file.
        DynamicObject bill = edit.getModel().getDataEntity(true);
        assertEquals(P1, id(bill, "personid"));
        DynamicObject row = rows(edit).get(0);
        assertEquals("1", row.getString("swtype"));
        assertEquals(F1, id(row, "fromattfilebo"));

        // the first failed check of the day, then of the roster type
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-02"), 0);
        // 2026-11-02 falls inside the frozen range 11-01 to 11-02, so this tip wins over any later
        // check of the day.
        assertEquals("tip: 考勤档案在2026-11-01至2026-11-02期间已冻结，不可调班。", last(edit));
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-12"), 0);
        assertEquals("tip: 张三在2026-11-12没有排班数据。", last(edit));
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-13"), 0);
        edit.setFieldValue("fromrostertype", "0", 0);
        assertEquals("tip: 张三在2026-11-13的排班已锁定，不可调班。", last(edit));
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-06"), 0);
        // The plan has allowactual false, so actual roster type "1" is refused for a day that
        // passes every date check.
        edit.setFieldValue("fromrostertype", "1", 0);
        assertEquals("tip: 张三在2026-11-06的调班规则不允许调整实际排班。", last(edit));
        // Switching back to type "0" on a valid day adds no notification.
        int shown = edit.getNotifications().size();
        edit.setFieldValue("fromrostertype", "0", 0);
        assertEquals(shown, edit.getNotifications().size());
        // row was read before the date changes and still shows the filled values, so the card is
        // updated in place rather than replaced.
        assertEquals(WtsTestData.DAY, id(row, "beforeshift"));
        assertEquals(WtsTestData.DT_WORK, id(row, "beforedatetype"));

        edit.setFieldValue("aftershift", WtsTestData.NIGHT, 0);
        edit.invokeOperation("save");
        FormView detail = edit.getLastChildView();
        assertEquals("wts_swshiftbill_mv", detail.getFormShowParameter().getFormId());
        // The stored bill keeps the pk of the edit model, and the view form opens on that same pk.
        DynamicObject saved = new HRBaseServiceHelper("wts_swshiftbill").loadSingle(bill.getPkValue());
        assertEquals(saved.getPkValue(), detail.getModel().getDataEntity().getPkValue());
        DynamicObject savedRow = saved.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(WtsTestData.NIGHT, id(savedRow, "aftershift"));
        assertEquals(WtsTestData.date("2026-11-06"), savedRow.getDate("swdate"));
    }

    @Test
    void entryCardsTypeSwitchAndOrgChange() {
        FormView edit = FormHost.open("wts_swshiftbill_m", Map.of("billapplyType", "1"));
        // Type "2" is set before the file, and the card added afterwards by newentrymob still gets
        // the same type and to-file.
        edit.setFieldValue("swshifttypemob", "2");
        edit.selectF7("attfilebasef7", 0);
        edit.getLastChildView().closeWithReturnData(Map.of("id", String.valueOf(F1)));
        edit.invokeOperation("newentrymob");
        assertEquals(2, rows(edit).size());
        for (DynamicObject row : rows(edit)) {
            assertEquals("2", row.getString("swtype"));
            assertEquals(F1, id(row, "toattfilebo"));
        }
        // the first card is filled while the new second one has the focus
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-04"), 0);
        edit.setFieldValue("fromrostertype", "0", 0);
        edit.setFieldValue("todate", WtsTestData.date("2026-11-05"), 0);
        DynamicObject first = rows(edit).get(0);
        assertEquals("0", first.getString("torostertype"));
        assertEquals(WtsTestData.DAY, id(first, "fromshift"));
        assertEquals(WtsTestData.NIGHT, id(first, "toshift"));
        assertEquals(WtsTestData.DT_WORK, id(first, "todatetype"));
        assertEquals("", rows(edit).get(1).getString("torostertype"));
        assertEquals(0, id(rows(edit).get(1), "toshift"));

        // deleteentry only asks first; Yes removes the focused second card and keeps the first
        // with its 11-04 date.
        edit.invokeOperation("deleteentry");
        assertEquals("确认删除当前调班？", edit.getConfirms().get(edit.getConfirms().size() - 1).message);
        edit.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, rows(edit).size());
        assertEquals(WtsTestData.date("2026-11-04"), rows(edit).get(0).getDate("swdate"));
        // With one card left the delete is refused and the count stays 1.
        edit.invokeOperation("deleteentry");
        assertEquals("error: 至少要保留一条分录。", last(edit));
        assertEquals(1, rows(edit).size());

        // another type starts the cards anew; of the failed checks only the first is shown
        edit.setFieldValue("swshifttypemob", "3");
        // The reset card carries the new type and no to-file.
        assertEquals(1, rows(edit).size());
        assertEquals("3", rows(edit).get(0).getString("swtype"));
        assertEquals(0, id(rows(edit).get(0), "toattfilebo"));
        // shown marks the notification count, so the sublist holds only what the date change
        // produced: 11-12 also has no roster, yet only the plan's otherexchange tip appears.
        int shown = edit.getNotifications().size();
        edit.setFieldValue("swdate", WtsTestData.date("2026-11-12"), 0);
        assertEquals(List.of("tip: 2026-11-12的调班规则仅支持“修改排班”,“本人换班”，不支持“与他人换班”。"),
                edit.getNotifications().subList(shown, edit.getNotifications().size()));

        // another org, once confirmed, clears the person and the cards
        WtsTestData.save("bos_org", "id", 101L, "number", "ORG02", "name", "第二组织");
        // Opening the org F7 asks for confirmation before the list is shown, since switching
        // clears person and file.
        edit.selectF7("org", 0);
        assertEquals("切换考勤管理组织将清空已选择的人员和考勤档案，是否继续？", edit.getConfirms().get(edit.getConfirms().size() - 1).message);
        edit.answerConfirm(MessageBoxResult.Yes);
        FormView orgs = edit.getLastChildView();
        assertEquals("bos_mobileorglist", orgs.getFormShowParameter().getFormId());
        // The mobile org list returns a ListSelectedRowCollection rather than an id map.
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(101L));
        orgs.closeWithReturnData(picked);
        // After the switch the person and file are 0, no card remains, and nocontentflex becomes
        // visible.
        DynamicObject bill = edit.getModel().getDataEntity(true);
        assertEquals(101L, id(bill, "org"));
        assertEquals(0, id(bill, "attfilebasef7"));
        assertEquals(0, id(bill, "personid"));
        assertEquals(0, rows(edit).size());
        assertEquals(Boolean.TRUE, edit.getVisible("nocontentflex"));
    }
}
