/*
 * Saves an adjustment rule that turns off days falling on weekdays 6 and 7 into holidays. It then
 * runs wts_rosterdatetypeadj from the roster screen for F1 and F2 over 2026-11-03 to 2026-11-07,
 * with F2 frozen on 2026-11-07. Afterwards it reads the stored plan rows to see which days changed
 * and which were kept.
 */
package kd.wtc.wts.formplugin.web.roster.operation;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** J14: wts_rosterdatetypeadj recomputes the chosen people's date types by an adjustment rule set and saves them. */
class RosterToolDateTypeAdjTest {

    static List<Long> dateType(long file, String day) {
        // Reads the current-version plan row (rostertype "0") of one file on one day; the [0]
        // index fails if no row matches.
        DynamicObject row = new HRBaseServiceHelper("wts_personroster").queryOriginalArray("datetype,dateproperty",
                new QFilter[]{new QFilter("attfilebase", "=", file), new QFilter("rosterdate", "=", date(day)),
                        new QFilter("rostertype", "=", "0"), new QFilter("iscurrentversion", "=", true)})[0];
        // Returns the pair [datetype, dateproperty] so it can be compared with pairs such as
        // DT_HOLIDAY, PROP_HOLIDAY.
        return List.of(row.getLong("datetype"), row.getLong("dateproperty"));
    }

    @Test
    void j14AdjustDateTypes() {
        sampleMonth();
        // weekend rest days become holidays
        DynamicObject adj = new HRBaseServiceHelper("wtbd_datetypeadj").generateEmptyDynamicObject();
        adj.set("id", 951L);
        adj.set("number", "ADJ01");
        adj.set("name", "周六调整");
        DynamicObject rule = adj.getDynamicObjectCollection("entryentity").addNew();
        rule.set("datetype", DT_OFF);
        // 2026-11-07 is a Saturday and 2026-11-08 is a Sunday, so only the 11-07 off day lies
        // inside the chosen range.
        rule.set("weekdays", "6,7");
        rule.set("shiftofftype", "0");
        rule.set("targetdatetype", DT_HOLIDAY);
        new HRBaseServiceHelper("wtbd_datetypeadj").saveOne(adj);
        // The freeze covers F2 on the Saturday only, so that day must fail for F2 while F1 is
        // changed.
        frozen(F2, "2026-11-07", "2026-11-07");

        FormView screen = FormHost.open("wts_rosterview");
        screen.invokeOperation("datetypeadjust");
        FormView form = screen.getLastChildView();
        assertEquals("wts_rosterdatetypeadj", form.getFormShowParameter().getFormId());
        form.setFieldValue("startdate", date("2026-11-03"));
        form.setFieldValue("enddate", date("2026-11-07"));
        form.selectF7("attfilebases", 0, F1, F2);
        form.selectF7("datetypeadj", 0, 951L);
        form.invokeOperation("ok");

        assertTrue(form.isClosed());
        FormView result = screen.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        // F1's Saturday off day is now a holiday with the holiday property.
        assertEquals(List.of(DT_HOLIDAY, PROP_HOLIDAY), dateType(F1, "2026-11-07"));
        // F2's Saturday is frozen: kept, with the code's message
        assertEquals(List.of(DT_OFF, PROP_OFF), dateType(F2, "2026-11-07"));
        assertEquals(List.of("档案已冻结，不可日期类型调整。"), ((List<?>) result.getFormShowParameter()
                .getCustomParam("failList")).stream().map(m -> ((Map<?, ?>) m).get("message")).toList());
        // The rule matches the Sunday too, but 11-08 is after the end date, so it stays an off
        // day.
        assertEquals(List.of(DT_OFF, PROP_OFF), dateType(F1, "2026-11-08"));   // past the range
        // 11-09 is a Monday work day, which the rule's DT_OFF source type does not match.
        assertEquals(List.of(DT_WORK, PROP_WORK), dateType(F1, "2026-11-09"));
    }
}
