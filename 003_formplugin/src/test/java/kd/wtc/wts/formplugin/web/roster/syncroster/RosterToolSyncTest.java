/*
 * Syncs plan rows from work schedules in two ways. The first is through wts_syncplanroster opened
 * from the roster screen, for F1, F3 and a new person without a schedule. The second builds a
 * roster log directly and runs the wts_roster task in the background with a WorkSchSyncParam. F1's
 * 11-09 plan row is first set to NIGHT and marked ischange, so the two runs show how a changed row
 * is treated without cover and with it.
 */
package kd.wtc.wts.formplugin.web.roster.syncroster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

/** J11: wts_syncplanroster regenerates plan rows from the work schedule; the same task with a WorkSchSyncParam. */
class RosterToolSyncTest {

    static List<Long> plan(long file, String... days) {
        // Maps day numbers of November 2026 to plan-row shift ids; for example, plan(F3, "07",
        // "08") gives the shifts of 11-07 and 11-08.
        return Arrays.stream(days).map(d -> rosterShift(file, "2026-11-" + d, "0")).toList();
    }

    @Test
    void j11SyncPlanRoster() {
        sampleMonth();
        authShiftGroup(shiftGroup(901L, "G01", "生产班组", "1", DAY, NIGHT, OFF), ADMIN_ORG);
        // Marks F1's 11-09 row as changed by hand, with a NIGHT shift that differs from the
        // schedule.
        setPlanShift(F1, "2026-11-09", NIGHT, "ischange", true);

        FormView screen = FormHost.open("wts_rosterview");
        screen.invokeOperation("syncplanroster");
        FormView sync = screen.getLastChildView();
        assertEquals("wts_syncplanroster", sync.getFormShowParameter().getFormId());
        sync.setFieldValue("startdate", date("2026-11-07"));
        sync.setFieldValue("enddate", date("2026-11-10"));
        // The third file, 24, has no schedule assigned; its log detail must give the no-schedule
        // reason.
        sync.selectF7("attfilebases", 0, F1, F3, personWithFile(14L, "赵六", 24L, "2026-01-01"));
        sync.invokeOperation("ok");
        assertTrue(sync.isClosed());
        assertEquals("wts_rosteropresult", screen.getLastChildView().getFormShowParameter().getFormId());
        // the person without a work schedule is not run; the log detail gives the code's reason
        assertTrue(new HRBaseServiceHelper("wts_rosterloginfo").queryOriginalArray("failresult", new QFilter[]{
                new QFilter("attfilebase", "=", 24L)})[0].getString("failresult").contains("该日期范围内人员档案没有关联工作日程表。"));
        // F3 follows the schedule: off on the weekend of 07 and 08, and the day shift on 09 and
        // 10.
        assertEquals(List.of(OFF, OFF, DAY, DAY), plan(F3, "07", "08", "09", "10"));
        // F1's changed 11-09 keeps NIGHT in the screen run, while the other days follow the
        // schedule.
        assertEquals(List.of(OFF, OFF, NIGHT, DAY), plan(F1, "07", "08", "09", "10"));

        // started by another app: sync from the chosen work schedules, covering changed rows
        WorkSchSyncParam param = new WorkSchSyncParam();
        // Covers F1 only, from schedule WS, on the single day 11-09, with cover on so changed rows
        // are overwritten.
        param.setAttFileBoIds(List.of(F1));
        param.setSelectWorkSchIds(List.of(WS));
        param.setStartDate(date("2026-11-09"));
        param.setEndDate(date("2026-11-09"));
        param.setCover(true);
        RosterAddLogParam logParam = RosterLogService.getInstance().genRosterLogAddParam(ORG, param.getAttFileBoIds(), param,
                param.getStartDate(), param.getEndDate(), RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH, "");
        DynamicObject log = RosterLogService.getInstance().addRosterLog(logParam, false);
        WTCDistributeTaskHelper.runTaskBackground("wts_roster",
                RosterDataService.getInstance().getWtcTaskForm(logParam, null, "job", log, "WorkSchSyncParam"));
        // With cover on, the hand-set NIGHT on 11-09 is replaced by the schedule's DAY.
        assertEquals(DAY, rosterShift(F1, "2026-11-09", "0"));
        assertEquals(1, new HRBaseServiceHelper("wts_rosterlog").loadSingle(log.getPkValue()).getInt("succrosternum"));
    }
}
