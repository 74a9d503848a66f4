package kd.wtc.wts.formplugin.web.roster.task;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wts.business.web.roster.copyroster.CopyRosterService;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.formplugin.web.roster.RosterPlugin;

/** J12: a wts_roster task (a copy of F1's plan onto F2 and frozen F3) run from the roster screen, end to end. */
class RosterToolTaskTest {

    /** Starts the copy task as the roster screen's callers do and returns its id (the roster log's). */
    static long copyTask(FormView screen) {
        CopyRosterBO bo = new CopyRosterBO();
        bo.setOrgId(ORG);
        bo.setStartDate(date("2026-11-03"));
        bo.setEndDate(date("2026-11-08"));
        bo.setRosterCategory("1");
        bo.setSrcAttFileBaseBoId(F1);
        bo.setSrcRosterType("0");
        bo.setTargetRosterType("0");
        // Existing target shifts are replaced, so F2's own NIGHT on 11-04 becomes DAY.
        bo.setReplaceExistShift("1");
        bo.setHandleHolidayWay("0");
        bo.setTargetAttFileBaseBoIds(new ArrayList<>(List.of(F2, F3)));
        // Each target file maps to itself.
        bo.setAttFileBoIdMap(new LinkedHashMap<>(Map.of(F2, F2, F3, F3)));
        bo.setTargetAdminOrgIds(new ArrayList<>());
        CopyRosterService.getInstance().executeCopyRoster(bo, screen, new CloseCallBack(RosterPlugin.class.getName(), "taskclosecallback"));
        // The newest log is taken to be this task's, as the one with the largest id. This returns
        // 0 when no log exists.
        return Arrays.stream(new HRBaseServiceHelper("wts_rosterlog").queryOriginalArray("id", new QFilter[0]))
                .mapToLong(dy -> dy.getLong("id")).max().orElse(0L);
    }

    static DynamicObject[] rows(String entity, String field, long taskId) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", taskId)});
    }

    @Test
    void j12RosterTaskRunsEndToEnd() {
        sampleMonth();
        authShiftGroup(shiftGroup(901L, "G01", "生产班组", "1", DAY, NIGHT, OFF), ADMIN_ORG);
        frozen(F3, "2026-11-03", "2026-11-08");
        setPlanShift(F1, "2026-11-05", DAY); // no night shift before the old day shift's 08:00 start
        // F2's own shift on 11-04, which the copy has to overwrite.
        setPlanShift(F2, "2026-11-04", NIGHT);
        FormView screen = FormHost.open("wts_rosterview");
        long taskId = copyTask(screen);

        // the roster screen's taskclosecallback got the TaskInfo and shows the result
        FormView result = screen.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        Map<String, Object> shown = result.getFormShowParameter().getCustomParams();
        // Compared as strings because the parameter values may not all be of the same type.
        assertEquals(List.of("2", "1", "1"), List.of(String.valueOf(shown.get("allnum")), String.valueOf(shown.get("oknum")),
                String.valueOf(shown.get("failnum"))));
        assertEquals(DAY, rosterShift(F2, "2026-11-04", "0"));
        // 0 means the frozen F3 got no plan shift at all.
        assertEquals(0L, rosterShift(F3, "2026-11-04", "0"));
        // copying onto the frozen F3 is refused with the code's message
        assertEquals(List.of("档案已冻结，不可排班。"), ((List<?>) shown.get("failList")).stream()
                .map(m -> ((Map<?, ?>) m).get("message")).distinct().toList());

        // the log, its details, one sub-task per file, the main task's counts
        DynamicObject log = new HRBaseServiceHelper("wts_rosterlog").loadSingle(taskId);
        // Log status "1" after a full run; the stopped run below gives "2".
        assertEquals(List.of("1", 2, 1, 1), List.of(log.getString("taskstatus"), log.getInt("allrosternum"),
                log.getInt("succrosternum"), log.getInt("failrosternum")));
        DynamicObject[] infos = rows("wts_rosterloginfo", "logbillid", taskId);
        assertEquals(2, infos.length);
        DynamicObject[] subTasks = rows("wts_rostersubtask", "taskid", taskId);
        assertEquals(2, subTasks.length);
        // One sub-task per target file, each handling its one file.
        for (DynamicObject subTask : subTasks) {
            assertEquals(List.of("FINISHED", 1, 1), List.of(subTask.getString("taskstatus"), subTask.getInt("totalattfile"),
                    subTask.getInt("succeedattfile") + subTask.getInt("failedattfile")));
        }
        DynamicObject task = new HRBaseServiceHelper("wts_rostertask").loadSingle(taskId);
        assertEquals(List.of("ALL_FINISHED", 2, 1, 1), List.of(task.getString("taskstatus"), task.getInt("totalattfile"),
                task.getInt("succeedattfile"), task.getInt("failedattfile")));

        // clicking the background task's notice opens its result; the task form lists the sub-tasks and counts
        int shownForms = screen.getChildViews().size();
        assertTrue(WTCDistributeTaskHelper.clickTask(taskId, screen).isClearTask());
        assertEquals(shownForms + 1, screen.getChildViews().size());
        assertEquals("wts_rosteropresult", screen.getLastChildView().getFormShowParameter().getFormId());
        FormView taskForm = FormHost.openBill("wts_rostertask", taskId);
        DynamicObject shownTask = taskForm.getModel().getDataEntity();
        assertEquals(2, shownTask.getDynamicObjectCollection("entryentity").size());
        assertEquals(List.of(2, 1, 1), List.of(shownTask.getInt("totalattfile"), shownTask.getInt("succeedattfile"),
                shownTask.getInt("failedattfile")));

        // stopped after its first sub-task: the rest does not run, task and log are marked stopped
        setPlanShift(F2, "2026-11-04", NIGHT);
        // The task stops after one sub-task. Which file runs first is not fixed, so the sub-task
        // statuses are sorted before they are compared.
        WTCDistributeTaskHelper.stopNextTaskAfter(1);
        // A new log is written, so the largest id is now the stopped task's.
        long stopped = copyTask(screen);
        assertEquals("TERMINATED", new HRBaseServiceHelper("wts_rostertask").loadSingle(stopped).getString("taskstatus"));
        assertEquals("2", new HRBaseServiceHelper("wts_rosterlog").loadSingle(stopped).getString("taskstatus"));
        assertEquals(List.of("FINISHED", "TERMINATED"), Arrays.stream(rows("wts_rostersubtask", "taskid", stopped))
                .map(dy -> dy.getString("taskstatus")).sorted().toList());
    }
}
