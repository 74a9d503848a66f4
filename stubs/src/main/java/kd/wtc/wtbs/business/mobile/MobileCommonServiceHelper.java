// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper, written from the project's callers.
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.wtc.wtbs.business.bill.BillCommonService;

/** Common parts of the mobile attendance pages. The self-service user is the attendance person of the same id. */
public class MobileCommonServiceHelper {
    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** A mobile page opens with the app whose permissions it checks. */
    public void preOpenForm(PreOpenFormEventArgs args) {
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(args.getFormShowParameter());
    }

    public Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's current attendance files: id, boid, number, name. */
    public List<Map<String, String>> getAttFile(Long userId) {
        DynamicObject[] files = BillCommonService.queryValidAttFiles(userId, true, "id,boid,number,name", "number");
        List<Map<String, String>> result = new ArrayList<>(files.length);
        for (DynamicObject file : files) {
            Map<String, String> map = new LinkedHashMap<>(4);
            for (String key : new String[]{"id", "boid", "number", "name"}) {
                map.put(key, file.getString(key));
            }
            result.add(map);
        }
        return result;
    }

    /** Custom params of the mobile org picker: the org F7's own filter is passed through. */
    public Map<String, Object> generateMobOrgSelectParam(String otherFilters) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("_otherFilters_", otherFilters);
        params.put("ismulti", Boolean.FALSE);
        return params;
    }
}
