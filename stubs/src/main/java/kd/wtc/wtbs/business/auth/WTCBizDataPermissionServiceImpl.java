// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The current user's organisations for viewing an entity (org view "26", permission item view). */
public class WTCBizDataPermissionServiceImpl {

    private static final WTCBizDataPermissionServiceImpl INS = new WTCBizDataPermissionServiceImpl();
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INS;
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityId) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26", appId, entityId,
                VIEW_PERM_ITEM);
    }
}
