/*
 * Migrates roster records whose bill numbers start with "20" to newer status fields, in two phases
 * that share instance state. beforeUpgradeAction reads each matching t_wts_rosterlog row. It files
 * the row's id into one of four result sets by its person counts, and into one of three task-state
 * sets by its old ftaskstatus. upgradeAction then runs one transaction. It stamps the default HR
 * root org and source "1" on those rows, then writes status codes for each set's ids.
 * beforeUpgradeAction must run first on the same instance; otherwise the sets are empty and only
 * the org and source stamp runs.
 */
package kd.wtc.wts.mservice.upgrade;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;

public class RosterTaskUpgrade extends WTCUpgradeService {

    private static final Log LOG = LogFactory.getLog(RosterTaskUpgrade.class);
    private final DBRoute wtcRoute = new DBRoute("wtc");

    /**
     * Result sets by counts: each fid read lands in exactly one of these four, which upgradeAction
     * maps to fbizstatus 2, 5, 4 and 3.
     */
    private final Set<Long> unExeIdSet = new HashSet<>(16);
    private final Set<Long> partSuccessIdSet = new HashSet<>(16);
    private final Set<Long> failIdSet = new HashSet<>(16);
    private final Set<Long> successIdSet = new HashSet<>(16);

    /**
     * Task-state sets: each fid read also lands in exactly one of these three, keyed by the old
     * ftaskstatus value.
     */
    private final Set<Long> finishedTaskIdSet = new HashSet<>(16);
    private final Set<Long> endTaskIdSet = new HashSet<>(16);
    private final Set<Long> errorTaskIdSet = new HashSet<>(16);

    /**
     * @param ver          当前版本
     * @param iteration    当前迭代
     * @param dbKey        当前数据库
     * @param sqlFileName  升级文件名称
     */
    @Override
    public void beforeUpgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        super.beforeUpgradeAction(ver, iteration, dbKey, sqlFileName);
        LOG.info("RosterTaskUpgrade.beforeUpgradeAction:{}", System.currentTimeMillis());

        String queryRosterTaskSql = "select fid,ftaskstatus,fallrosterpersonnum,fsuccrosterpersonnum from t_wts_rosterlog where fbillno like '20%'";
        HRDBUtil.query(wtcRoute, queryRosterTaskSql, null, resultSet -> {
            while (resultSet.next()) {
                final long fid = resultSet.getLong("fid");
                String ftaskStatus = resultSet.getString("ftaskstatus");
                final int allNum = resultSet.getInt("fallrosterpersonnum");
                final int successNum = resultSet.getInt("fsuccrosterpersonnum");
                // Branch order matters: a zero total marks the row unexecuted even when the
                // success count is nonzero. For example, total 10 with 10 successes is success, 10
                // with 4 is partial, 10 with 0 is failed, and 3 with 5 is failed.
                if (allNum == 0) {
                    unExeIdSet.add(fid);
                } else if (successNum == 0) {
                    failIdSet.add(fid);
                } else if (allNum > successNum) {
                    partSuccessIdSet.add(fid);
                } else {
                    //成功人数多于全部人数的异常数据按失败处理
                    if (allNum == successNum) {
                        successIdSet.add(fid);
                    } else {
                        failIdSet.add(fid);
                    }
                }

                // Only "1" and "2" are recognised; any other value, including null, is filed as an
                // error task.
                if ("1".equals(ftaskStatus)) {
                    finishedTaskIdSet.add(fid);
                } else if ("2".equals(ftaskStatus)) {
                    endTaskIdSet.add(fid);
                } else {
                    errorTaskIdSet.add(fid);
                }
            }
            return null;
        });
    }

    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        LOG.info("RosterTaskUpgrade.upgradeAction.start:{}", System.currentTimeMillis());
        // One transaction for the org stamp and every status update, so they persist or roll back
        // together.
        final TXHandle tx = TX.required();
        try {
            String updateOrgAndSourceSql = "update t_wts_rosterlog set forgid = ?, fsource = ? where fbillno like '20%'";
            // Applies to all "20%" rows, whether or not any id set was filled.
            HRDBUtil.execute(wtcRoute, updateOrgAndSourceSql, new Object[]{WTCOrgUnitServiceHelper.getHRDefaultRootOrgId(), "1"});
            if (!unExeIdSet.isEmpty()) {
                // Ids are joined into a literal IN list; the emptiness guard avoids an "in ()"
                // clause, which is invalid SQL. Each set is written in a single statement
                // regardless of its size.
                String updateStatusSql = "update t_wts_rosterlog set fbizstatus = '2' where fid in (" + unExeIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }
            if (!successIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rosterlog set fbizstatus = '3' where fid in (" + successIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }
            if (!failIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rosterlog set fbizstatus = '4' where fid in (" + failIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }
            if (!partSuccessIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rosterlog set fbizstatus = '5' where fid in (" + partSuccessIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }


            // These ids were read from t_wts_rosterlog but are applied to t_wts_rostertask by fid,
            // so a task row changes only if it shares its fid with a log row.
            if (!finishedTaskIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rostertask set ftaskstatus = 'ALL_FINISHED' where fid in (" + finishedTaskIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }
            if (!endTaskIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rostertask set ftaskstatus = 'TERMINATED' where fid in (" + endTaskIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }
            if (!errorTaskIdSet.isEmpty()) {
                String updateStatusSql = "update t_wts_rostertask set ftaskstatus = 'ERROR' where fid in (" + errorTaskIdSet.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
                HRDBUtil.execute(wtcRoute, updateStatusSql, null);
            }

        } catch (Exception ex) {
            // Marks rollback before rethrowing, so no partial update persists and the caller still
            // sees the failure.
            tx.markRollback();
            LOG.warn("RosterTaskUpgrade.upgradeAction.error", ex);
            throw ex;
        } finally {
            tx.close();
        }

        LOG.info("RosterTaskUpgrade.upgradeAction.end:{}", System.currentTimeMillis());
    }
}
