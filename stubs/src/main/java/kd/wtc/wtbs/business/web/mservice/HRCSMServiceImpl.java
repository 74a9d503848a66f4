// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

/** The HR permission service (HRCS) as the sibling app calls it. */
public class HRCSMServiceImpl {

    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The user's data rule on the entity, for a base-data field (an F7); null when unrestricted. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityId, String propKey, String permItemId,
                                        Map<String, Object> params) {
        return WTCDataPermissionServiceImpl.getInstance().getDataRule(userId, appId, entityId, permItemId, params);
    }
}
