/*
 * Tests the cycle roster wizard in two passes. First it builds a two-day cycle by hand with a
 * holiday rule, checks the preview and rosters two files. Then it saves a shift mode and lets the
 * wizard take the cycle from it. pick stands in for each selection dialog. Each pass checks the
 * planned shift of every day in the range.
 */
package kd.wtc.wts.formplugin.web.roster.cycleroster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** J13: wts_cycleroster builds a two-day cycle, previews it in wts_cyclerosterpreview and rosters it through a task. */
class RosterToolCycleTest {

    /**
     * Clicks the control that opens a selection list, then closes that list with the given pks as
     * selected rows, as if a user had picked them.
     */
    static void pick(FormView view, String clickKey, Object... pks) {
        view.click(clickKey);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(pks).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        view.getLastChildView().closeWithReturnData(rows);
    }

    @Test
    void j13CycleRoster() {
        sampleMonth();
        authShiftGroup(shiftGroup(901L, "G01", "生产班组", "1", DAY, NIGHT, OFF), ADMIN_ORG);
        FormView screen = FormHost.open("wts_rosterview");
        screen.invokeOperation("cyclepersonroster");
        FormView wizard = screen.getLastChildView();
        assertEquals("wts_cycleroster", wizard.getFormShowParameter().getFormId());
        wizard.setFieldValue("org", ORG);
        // a hand-built cycle: day shift, then off
        wizard.setFieldValue("cyclemode", "d");
        wizard.setFieldValue("cycledaynum", 2);
        pick(wizard, "addshift", DAY);
        // Selects cycle cell "1" before the second pick, so OFF goes into the other cell and the
        // cycle reads DAY, OFF.
        wizard.customEvent("customcontrolap", "select", "{\"selected\":[\"1\"]}");
        pick(wizard, "addshift", OFF);
        wizard.setFieldValue("rostertype", "0");
        wizard.setFieldValue("refdate", date("2026-11-16"));
        wizard.setFieldValue("startdate", date("2026-11-16"));
        wizard.setFieldValue("enddate", date("2026-11-22"));
        // holidays get the off shift and the cycle waits
        wizard.setFieldValue("handleholiday", true);
        // The holiday settings use index suffix 0 for the first rule row: holiday dates get method
        // "B" with OFF as the assigned shift.
        wizard.setFieldValue("holdatetypes0", new Object[]{DT_HOLIDAY});
        wizard.setFieldValue("holhandlemethod0", "B");
        wizard.setFieldValue("assignshift0", OFF);
        wizard.invokeOperation("preview");
        // Preview without any file only adds a tip, so the last notification is checked.
        assertEquals("tip: 请选择排班人员。", wizard.getNotifications().get(wizard.getNotifications().size() - 1));
        pick(wizard, "addattfile", F1, F2);

        wizard.invokeOperation("preview");
        FormView preview = wizard.getLastChildView();
        assertEquals("wts_cyclerosterpreview", preview.getFormShowParameter().getFormId());
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) preview.getCustomData("customcontrolap")).get("args");
        List<?> rows = (List<?>) data.get("rosterShiftModelList");
        assertEquals(2, rows.size());
        assertEquals(7, ((List<?>) data.get("dateList")).size());

        wizard.invokeOperation("doroster");
        assertTrue(preview.isClosed());
        assertTrue(wizard.isClosed());
        assertEquals("wts_rosteropresult", screen.getLastChildView().getFormShowParameter().getFormId());
        for (long file : new long[]{F1, F2}) {
            List<Long> shifts = new ArrayList<>();
            for (int d = 16; d <= 22; d++) {
                shifts.add(rosterShift(file, "2026-11-" + d, "0"));
            }
            // The cycle runs DAY, OFF, DAY, OFF from the 16th; the 20th gets OFF and the cycle
            // resumes with DAY on the 21st, which is what the holiday rule gives for a holiday on
            // the 20th.
            assertEquals(List.of(DAY, OFF, DAY, OFF, OFF, DAY, OFF), shifts);
        }

        // a picked shift mode fills the cycle: night, then off, counted from a reference day after the start
        DynamicObject mode = new HRBaseServiceHelper("wtbd_shiftmode").generateEmptyDynamicObject();
        mode.set("id", 951L);
        mode.set("cyclemode", "d");
        mode.set("day", 2);
        mode.getDynamicObjectCollection("wtbd_shiftmodeentry").addNew().set("nday", 1);
        mode.getDynamicObjectCollection("wtbd_shiftmodeentry").get(0).set("shiftid", NIGHT);
        mode.getDynamicObjectCollection("wtbd_shiftmodeentry").addNew().set("nday", 2);
        mode.getDynamicObjectCollection("wtbd_shiftmodeentry").get(1).set("shiftid", OFF);
        new HRBaseServiceHelper("wtbd_shiftmode").saveOne(mode);
        screen.invokeOperation("cyclepersonroster");
        wizard = screen.getLastChildView();
        wizard.setFieldValue("org", ORG);
        wizard.selectF7("shiftrule", 0, 951L);
        // Picking the shift rule copies its cycle mode into the wizard.
        assertEquals("d", wizard.getModel().getValue("cyclemode"));
        wizard.setFieldValue("rostertype", "0");
        // The reference day 11-24 is nday 1 (NIGHT), so 11-23 falls on the previous cycle day
        // (OFF). 11-25 is then OFF and 11-26 NIGHT.
        wizard.setFieldValue("refdate", date("2026-11-24"));
        wizard.setFieldValue("startdate", date("2026-11-23"));
        wizard.setFieldValue("enddate", date("2026-11-26"));
        pick(wizard, "addattfile", F1);
        wizard.invokeOperation("preview");
        wizard.invokeOperation("doroster");
        List<Long> shifts = new ArrayList<>();
        for (int d = 23; d <= 26; d++) {
            shifts.add(rosterShift(F1, "2026-11-" + d, "0"));
        }
        assertEquals(List.of(OFF, NIGHT, OFF, NIGHT), shifts);
    }
}
