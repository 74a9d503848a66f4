/*
 * Runs RosterTaskUpgrade over six roster logs, each paired with a task of the same id saved as
 * RUNNING, and checks the stored rows afterwards. Logs numbered like 20200001 are moved to the HR
 * default root org with source "1", and their business status and the task status are set from the
 * saved task status and person counts. The log numbered RL0001 keeps org 5, source "0", business
 * status "1" and a RUNNING task.
 */
package kd.wtc.wts.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J34: the upgrade host runs beforeUpgradeAction then upgradeAction over old roster logs and their tasks. */
class RosterTaskUpgradeTest {
    private static final HRBaseServiceHelper LOG = new HRBaseServiceHelper("wts_rosterlog");
    private static final HRBaseServiceHelper TASK = new HRBaseServiceHelper("wts_rostertask");

    /**
     * Each log is saved with org 5, source "0" and business status "1", and a task with the same
     * id, so that any change made by the upgrade shows in the rows.
     */
    private static void log(long id, String billNo, String taskStatus, int all, int success) {
        WtsTestData.save("wts_rosterlog", "id", id, "billno", billNo, "org", 5L, "source", "0", "bizstatus", "1",
                "taskstatus", taskStatus, "allrosterpersonnum", all, "succrosterpersonnum", success);
        WtsTestData.save("wts_rostertask", "id", id, "taskstatus", "RUNNING");
    }

    private static List<String> rows(HRBaseServiceHelper helper, String fields) {
        // Reads every row ordered by id and joins the requested fields with "/", e.g.
        // "81/<root>/1/2".
        return Arrays.stream(helper.queryOriginalArray(fields, null, "id"))
                .map(d -> Arrays.stream(fields.split(",")).map(d::getString).collect(Collectors.joining("/")))
                .collect(Collectors.toList());
    }

    @Test
    void setsStatusOrgAndSourceOfOldLogsAndTasks() {
        WtsTestData.reset();
        log(81, "20200001", "1", 0, 0);
        log(82, "20200002", "2", 3, 3);
        log(83, "20200003", "0", 3, 0);
        log(84, "20200004", "1", 3, 1);
        log(85, "20200005", "2", 2, 3);
        log(86, "RL0001", "1", 3, 3);

        // upgrade runs the before-upgrade step and then the upgrade step on the data saved above.
        new RosterTaskUpgrade().upgrade("1.0", "1", "wtc", "wts_rostertask_upgrade.sql");

        long root = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        // The same saved task status can lead to different results: logs 81 and 84 both have "1"
        // yet become business status 2 and 5, depending on their person counts.
        assertEquals(List.of("81/" + root + "/1/2", "82/" + root + "/1/3", "83/" + root + "/1/4", "84/" + root + "/1/5",
                "85/" + root + "/1/4", "86/5/0/1"), rows(LOG, "id,org,source,bizstatus"));
        assertEquals(List.of("81/ALL_FINISHED", "82/TERMINATED", "83/ERROR", "84/ALL_FINISHED", "85/TERMINATED",
                "86/RUNNING"), rows(TASK, "id,taskstatus"));
    }
}
