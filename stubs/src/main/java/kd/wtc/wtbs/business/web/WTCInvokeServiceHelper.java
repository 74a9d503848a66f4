// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.WTCInvokeServiceHelper, written from the project's callers.
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class WTCInvokeServiceHelper {

    /** The current user's admin orgs (HR admin-org dimension) for a permission item on an entity. */
    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityId, String permItemId,
                                                               String adminOrgField) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return new AuthorizedOrgResult(true, new ArrayList<>(0));
        }
        List<Long> ids = PermissionServiceHelper.getGrantDimIds(userId, appId, entityId, permItemId,
                PermissionServiceHelper.DIM_ADMIN_ORG);
        return ids.contains(0L) ? new AuthorizedOrgResult(true, new ArrayList<>(0)) : new AuthorizedOrgResult(false, ids);
    }
}
