// Stand-in for Kingdee kd.wtc.wtbs.business.upgrade.WTCUpgradeService (base of data upgrades), written from the project's callers.
package kd.wtc.wtbs.business.upgrade;

public abstract class WTCUpgradeService {

    // the upgrade host's entry: one instance, beforeUpgradeAction then upgradeAction
    public final void upgrade(String ver, String iteration, String dbKey, String sqlFileName) {
        beforeUpgradeAction(ver, iteration, dbKey, sqlFileName);
        upgradeAction(ver, iteration, dbKey, sqlFileName);
    }

    public void beforeUpgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
    }

    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
    }
}
