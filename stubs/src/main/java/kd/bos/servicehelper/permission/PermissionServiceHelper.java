// Stand-in for Kingdee Cosmic kd.bos.servicehelper.permission.PermissionServiceHelper, written from the project's callers.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Permissions from stand-in entities a caller fills: {@code perm_superuser} (user) marks super users, who pass
 * every check; {@code perm_userpermission} rows (user, app, entity, permitem, dimtype org|adminorg, dimid; an empty
 * app/permitem matches any, dimid 0 means every organisation) grant the others.
 */
public class PermissionServiceHelper {

    public static final String DIM_ORG = "org";
    public static final String DIM_ADMIN_ORG = "adminorg";

    public static boolean isSuperUser(long userId) {
        return new HRBaseServiceHelper("perm_superuser")
                .queryOriginalArray("id", new QFilter[]{new QFilter("user", "=", userId)}).length > 0;
    }

    public static boolean checkPermission(long userId, String appId, String entityId, String permItemId) {
        return isSuperUser(userId) || !getGrantRows(userId, appId, entityId, permItemId, null).isEmpty();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityId,
                                                  String permItemId) {
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>(0));
        }
        List<Long> dimIds = getGrantDimIds(userId, appId, entityId, permItemId, DIM_ORG);
        return dimIds.contains(0L) ? new HasPermOrgResult(true, new ArrayList<>(0)) : new HasPermOrgResult(false, dimIds);
    }

    /** The distinct granted dimension ids (0 = all) of one dimension type; used by the other permission stand-ins. */
    public static List<Long> getGrantDimIds(long userId, String appId, String entityId, String permItemId, String dimType) {
        return getGrantRows(userId, appId, entityId, permItemId, dimType).stream()
                .map(row -> row.getLong("dimid")).distinct().sorted().collect(Collectors.toList());
    }

    private static List<DynamicObject> getGrantRows(long userId, String appId, String entityId, String permItemId,
                                                    String dimType) {
        DynamicObject[] rows = new HRBaseServiceHelper("perm_userpermission").queryOriginalArray(
                "id,user,app,entity,permitem,dimtype,dimid",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("entity", "=", entityId)});
        return Arrays.stream(rows)
                .filter(row -> matches(row.getString("app"), appId) && matches(row.getString("permitem"), permItemId))
                .filter(row -> dimType == null || dimType.equals(row.getString("dimtype"))
                        || DIM_ORG.equals(dimType) && isEmpty(row.getString("dimtype")))
                .collect(Collectors.toList());
    }

    private static boolean matches(String granted, String asked) {
        return isEmpty(granted) || isEmpty(asked) || granted.equals(asked);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
