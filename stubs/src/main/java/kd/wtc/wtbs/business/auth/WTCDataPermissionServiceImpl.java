// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data rules: rows of stand-in entity {@code perm_datarule} (user, app, entity, permitem, field, vals = comma list)
 * each limit the entity's rows to {@code field in vals}; a super user or a user without rules gets null.
 */
public class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INS = new WTCDataPermissionServiceImpl();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INS;
    }

    public QFilter getDataRule(long userId, String appId, String entityId, String permItemId, Map<String, Object> params) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        DynamicObject[] rules = new HRBaseServiceHelper("perm_datarule").queryOriginalArray(
                "id,app,permitem,field,vals",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("entity", "=", entityId)});
        QFilter result = null;
        for (DynamicObject rule : rules) {
            if (!matches(rule.getString("app"), appId) || !matches(rule.getString("permitem"), permItemId)) {
                continue;
            }
            QFilter filter = new QFilter(rule.getString("field"), "in", parseValues(rule.getString("vals")));
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }

    /** Same rules; {@code orgField} names the entity's org field, which org permission (not data rules) covers. */
    public QFilter getDataRule(long userId, String appId, String entityId, String orgField, String permItemId,
                               Map<String, Object> params) {
        return getDataRule(userId, appId, entityId, permItemId, params);
    }

    private static List<Object> parseValues(String vals) {
        List<Object> values = new ArrayList<>();
        if (vals == null) {
            return values;
        }
        for (String val : vals.split(",")) {
            String v = val.trim();
            if (!v.isEmpty()) {
                values.add(v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v);
            }
        }
        return values;
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || granted.isEmpty() || asked == null || granted.equals(asked);
    }
}
