// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.util.WTCPermUtils, written from the project's callers.
package kd.wtc.wtbs.business.util;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;

public class WTCPermUtils {

    /** {@code adminOrgIdField in <permitted admin orgs>}, or null when the user may see all admin orgs. */
    public static QFilter getPermAdminOrgIdsQFilter(String appId, String entityId, String adminOrgField,
                                                    String permItemId, String adminOrgIdField) {
        AuthorizedOrgResult result = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityId, permItemId,
                adminOrgField);
        return result.isHasAllOrgPerm() ? null : new QFilter(adminOrgIdField, "in", result.getHasPermOrgs());
    }
}
