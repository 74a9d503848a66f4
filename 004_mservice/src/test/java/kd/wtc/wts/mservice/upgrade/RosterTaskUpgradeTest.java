package kd.wtc.wts.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;

/** J34: the upgrade host runs beforeUpgradeAction then upgradeAction over old roster logs and their tasks. */
class RosterTaskUpgradeTest {
    private static final HRBaseServiceHelper LOG = new HRBaseServiceHelper("wts_rosterlog");
    private static final HRBaseServiceHelper TASK = new HRBaseServiceHelper("wts_rostertask");

    private static void log(long id, String billNo, String taskStatus, int all, int success) {
        DynamicObject log = LOG.generateEmptyDynamicObject();
        log.set("id", id);
        log.set("billno", billNo);
        log.set("org", 5L);
        log.set("source", "0");
        log.set("bizstatus", "1");
        log.set("taskstatus", taskStatus);
        log.set("allrosterpersonnum", all);
        log.set("succrosterpersonnum", success);
        LOG.saveOne(log);
        DynamicObject task = TASK.generateEmptyDynamicObject();
        task.set("id", id);
        task.set("taskstatus", "RUNNING");
        TASK.saveOne(task);
    }

    private static List<String> rows(HRBaseServiceHelper helper, String fields) {
        return Arrays.stream(helper.queryOriginalArray(fields, null, "id"))
                .map(d -> Arrays.stream(fields.split(",")).map(d::getString).collect(Collectors.joining("/")))
                .collect(Collectors.toList());
    }

    @Test
    void setsStatusOrgAndSourceOfOldLogsAndTasks() {
        HRDBUtil.execute(new DBRoute("wtc"), "delete from t_wts_rosterlog", null);
        HRDBUtil.execute(new DBRoute("wtc"), "delete from t_wts_rostertask", null);
        log(81, "20200001", "1", 0, 0);
        log(82, "20200002", "2", 3, 3);
        log(83, "20200003", "0", 3, 0);
        log(84, "20200004", "1", 3, 1);
        log(85, "20200005", "2", 2, 3);
        log(86, "RL0001", "1", 3, 3);

        new RosterTaskUpgrade().upgrade("1.0", "1", "wtc", "wts_rostertask_upgrade.sql");

        long root = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        assertEquals(List.of("81/" + root + "/1/2", "82/" + root + "/1/3", "83/" + root + "/1/4", "84/" + root + "/1/5",
                "85/" + root + "/1/4", "86/5/0/1"), rows(LOG, "id,org,source,bizstatus"));
        assertEquals(List.of("81/ALL_FINISHED", "82/TERMINATED", "83/ERROR", "84/ALL_FINISHED", "85/TERMINATED",
                "86/RUNNING"), rows(TASK, "id,taskstatus"));
    }
}
