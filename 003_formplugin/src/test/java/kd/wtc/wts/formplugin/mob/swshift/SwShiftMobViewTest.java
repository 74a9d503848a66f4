/*
 * Exercises the mobile view of a stored swap-shift bill. The single test seeds bill 5001 in status
 * "B" with two entries: a type "1" modify on 11-06, and a type "2" self swap from 11-04 to 11-07.
 * It opens the bill with FormHost.openBill and checks the header texts, status labels, the entry
 * cards as child views and the expand and collapse panels. It then unsubmits, which stores status
 * "A" and reopens the page with edit buttons. Next it runs modify to open the edit form on the
 * same bill, then opens that form's preview; each step works on the view returned by the one
 * before.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import static kd.wtc.wts.test.WtsTestData.DAY;
import static kd.wtc.wts.test.WtsTestData.DT_OFF;
import static kd.wtc.wts.test.WtsTestData.DT_WORK;
import static kd.wtc.wts.test.WtsTestData.F1;
import static kd.wtc.wts.test.WtsTestData.NIGHT;
import static kd.wtc.wts.test.WtsTestData.OFF;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J27: the mobile view of a swap-shift bill (wts_swshiftbill_mv): header, status, entry cards, unsubmit, modify. */
class SwShiftMobViewTest {

    @Test
    void showsHeaderCardsAndOpensTheEditPage() {
        WtsTestData.sampleMonth();
        WtsTestData.swShiftPlan(900, "换班须提前申请");
        WtsTestData.assignSwShiftPlan(F1, 900);
        // Entry values are field/value pairs; the second entry's to-file is F1 itself, which makes
        // it a swap with oneself.
        WtsTestData.swShiftBill(5001L, "HB-0001", "B", F1,
                new Object[]{"seq", 1, "swtype", "1", "swdate", "2026-11-06", "fromrostertype", "0", "swapscope", "A,B",
                        "beforeshift", DAY, "beforedatetype", DT_WORK, "aftershift", NIGHT, "afterdatetype", DT_WORK},
                new Object[]{"seq", 2, "swtype", "2", "swdate", "2026-11-04", "fromrostertype", "0", "swapscope", "A,B",
                        "todate", "2026-11-07", "torostertype", "0", "toattfilebo", F1, "toattfilebase", F1,
                        "fromshift", DAY, "fromdatetype", DT_WORK, "toshift", OFF, "todatetype", DT_OFF,
                        "beforeshift", DAY, "beforedatetype", DT_WORK, "aftershift", OFF, "afterdatetype", DT_OFF});

        FormView view = FormHost.openBill("wts_swshiftbill_mv", 5001L);
        assertEquals("张三的调班申请", view.getText("billheader"));
        assertEquals("HB-0001", view.getText("billnolbl"));
        // Status "B" shows the submitted label and the unsubmit button, and hides the temporary
        // label and the edit buttons.
        assertEquals(Boolean.TRUE, view.getVisible("labelsubmit"));
        assertEquals(Boolean.FALSE, view.getVisible("labeltemporary"));
        assertEquals(Boolean.TRUE, view.getVisible("unsubmitbuttonflex"));
        assertEquals(Boolean.FALSE, view.getVisible("buttonflex"));

        // One child view per entry, here in seq order.
        List<FormView> cards = view.getChildViews();
        assertEquals(2, cards.size());
        FormView modify = cards.get(0);
        FormView swap = cards.get(1);
        assertEquals("1", modify.getText("numberlbl"));
        assertEquals("修改排班", modify.getText("swtype"));
        assertEquals("2026-11-06", modify.getText("swdatelbl"));
        assertEquals("白班", modify.getText("beforeshift"));
        assertEquals("夜班", modify.getText("aftershift"));
        // The tip joins the shift name and date type with " | ", then adds the shift times after a
        // literal backslash-n; the end time falls on the next day.
        assertEquals("夜班 | 工作\\n20:00-次日08:30", modify.getText("aftershifttip.tips"));
        // zhuanhuan is shown on the modify card and qiehuan on the swap card.
        assertEquals(Boolean.TRUE, modify.getVisible("zhuanhuan"));
        assertEquals(Boolean.FALSE, modify.getVisible("qiehuan"));
        assertEquals("本人换班", swap.getText("swtype"));
        assertEquals("张三", swap.getText("fromperson"));
        assertEquals("2026-11-07", swap.getText("todate"));
        assertEquals("休息日", swap.getText("afterdatetype"));
        assertEquals(Boolean.TRUE, swap.getVisible("qiehuan"));

        // one card shown, the others behind "▼"
        assertEquals(Boolean.TRUE, view.getVisible("entryentity1"));
        assertEquals(Boolean.FALSE, view.getVisible("entryentity2"));
        assertEquals(Boolean.FALSE, view.getVisible("panelup"));
        // paneldown expands the hidden cards and swaps itself for panelup, which collapses them
        // again.
        view.click("paneldown");
        assertEquals(Boolean.TRUE, view.getVisible("entryentity2"));
        assertEquals(Boolean.TRUE, view.getVisible("panelup"));
        assertEquals(Boolean.FALSE, view.getVisible("paneldown"));
        view.click("panelup");
        assertEquals(Boolean.FALSE, view.getVisible("entryentity2"));
        assertEquals(Boolean.TRUE, view.getVisible("paneldown"));

        // 撤回: the bill is stored back as A and the page reopens with the edit buttons
        view.invokeOperation("unsubmit");
        assertEquals("A", new HRBaseServiceHelper("wts_swshiftbill").loadSingle(5001L).getString("billstatus"));
        // The page reopened after unsubmit is a child view of the old one, and later steps use it.
        FormView reopened = view.getLastChildView();
        assertEquals(Boolean.TRUE, reopened.getVisible("labeltemporary"));
        assertEquals(Boolean.TRUE, reopened.getVisible("buttonflex"));
        assertEquals(Boolean.FALSE, reopened.getVisible("unsubmitbuttonflex"));

        // modify opens the edit form on the same pk with both entries loaded.
        reopened.invokeOperation("modify");
        FormView edit = reopened.getLastChildView();
        assertEquals("wts_swshiftbill_m", edit.getFormShowParameter().getFormId());
        assertEquals(5001L, edit.getModel().getDataEntity().getPkValue());
        assertEquals(2, edit.getModel().getEntryEntity("entryentity").size());
        // The preview opens with one card per entry and entryentity2 already visible, unlike the
        // view page.
        edit.click("vewswshiftbtn");
        FormView preview = edit.getLastChildView();
        assertEquals("wts_swshiftbilldetail_mob", preview.getFormShowParameter().getFormId());
        assertEquals(2, preview.getChildViews().size());
        assertEquals(Boolean.TRUE, preview.getVisible("entryentity2"));
    }
}
