/*
 * Tests the copy-roster tool. copy invokes copypersonroster on the roster screen, fills
 * wts_copyroster with source file, date range, roster types, the replace flag and the targets, and
 * confirms. plan then reads back the target days' planned shifts. The three runs share stored
 * rows: keep existing, then replace, then a copy that is refused because its source has unplanned
 * days.
 */
package kd.wtc.wts.formplugin.web.roster.copyroster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;

/** J10: wts_copyroster, opened from the roster screen, copies one person's plan to two others through a roster task. */
class RosterToolCopyTest {

    /**
     * replace "0" keeps shifts the targets already have and "1" overwrites them; the form is
     * returned so callers can see whether it closed.
     */
    static FormView copy(FormView screen, long src, String from, String to, String replace, Object... targets) {
        screen.invokeOperation("copypersonroster");
        FormView copy = screen.getLastChildView();
        assertEquals("wts_copyroster", copy.getFormShowParameter().getFormId());
        copy.setFieldValue("startdate", date(from));
        copy.setFieldValue("enddate", date(to));
        copy.selectF7("srcattfilebase", 0, src);
        copy.setFieldValue("srcrostertype", "0");
        copy.setFieldValue("targetrostertype", "0");
        copy.setFieldValue("replaceexistshift", replace);
        copy.setFieldValue("handleholidayway", "0");
        copy.selectF7("targetattfilebases", 0, targets);
        copy.invokeOperation("ok");
        return copy;
    }

    static List<Long> plan(long file, String... days) {
        // Days are built by appending the digit to "2026-11-0", so "3" means 2026-11-03 and only
        // days 1..9 work.
        return java.util.Arrays.stream(days).map(d -> rosterShift(file, "2026-11-0" + d, "0")).toList();
    }

    @Test
    void j10CopyPlanRoster() {
        sampleMonth();
        authShiftGroup(shiftGroup(901L, "G01", "生产班组", "1", DAY, NIGHT, OFF), ADMIN_ORG);
        // F2 gets NIGHT on 11-04 before any copy, so the first run can show that a filled day is
        // kept.
        setPlanShift(F2, "2026-11-04", NIGHT);
        FormView screen = FormHost.open("wts_rosterview");

        // empty days are filled, filled days kept
        assertTrue(copy(screen, F1, "2026-11-03", "2026-11-05", "0", F2, F3).isClosed());
        assertEquals(List.of(DAY, DAY, NIGHT), plan(F3, "3", "4", "5"));
        // F2 takes F1's DAY on 11-03 and NIGHT on 11-05 but keeps its own NIGHT on 11-04.
        assertEquals(List.of(DAY, NIGHT, NIGHT), plan(F2, "3", "4", "5"));
        FormView result = screen.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        // allnum is 2, one per target file.
        assertEquals("2", String.valueOf(result.getFormShowParameter().getCustomParams().get("allnum")));

        // "replace" overwrites them
        copy(screen, F1, "2026-11-03", "2026-11-05", "1", F2, F3);
        // With replace, F2 now matches F1 on every day, including DAY on 11-04.
        assertEquals(List.of(DAY, DAY, NIGHT), plan(F2, "3", "4", "5"));

        // a source without shifts on every day of the range
        FormView refused = copy(screen, F3, "2026-11-05", "2026-11-07", "0", F2);
        assertFalse(refused.isClosed());
        assertEquals("error: 基于时间范围内，所选来源考勤人存在未排班数据，请核对。", refused.getNotifications().get(0));
        // F2's 11-05 is still NIGHT, so the refused copy wrote nothing.
        assertEquals(NIGHT, rosterShift(F2, "2026-11-05", "0"));
    }
}
