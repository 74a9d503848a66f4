// Stand-in for Kingdee Cosmic kd.bos.servicehelper.org.OrgViewServiceHelper, written from the project's callers.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Org views from stand-in entity {@code bos_org_structure} (org, view = view number, parent). */
public class OrgViewServiceHelper {

    /** The org's place in the view (id, view, parent); empty when the org is not in that view. */
    public static Map<String, Object> getOrgUnitInfo(long orgId, String viewNumber) {
        DynamicObject[] rows = new HRBaseServiceHelper("bos_org_structure").queryOriginalArray("id,org,view,parent",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("view", "=", viewNumber)});
        Map<String, Object> info = new HashMap<>(4);
        if (rows.length > 0) {
            info.put("id", orgId);
            info.put("view", viewNumber);
            info.put("parent", rows[0].getLong("parent"));
        }
        return info;
    }
}
