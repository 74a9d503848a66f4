// Stand-in for Kingdee Cosmic kd.bos.servicehelper.parameter.SystemParamServiceHelper, written from the project's callers.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * App parameters, read from the stand-in entity bos_sysparameter (app number, paramkey, paramvalue as text)
 * that a caller fills. A value reads back typed: "true"/"false" as Boolean, a whole number as Integer,
 * anything else as String.
 */
public class SystemParamServiceHelper {

    private static final String ENTITY = "bos_sysparameter";

    private SystemParamServiceHelper() {
    }

    /** The app's custom parameters among the searched keys, as text (an app's id is its number here). */
    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam param) {
        Map<String, String> result = new HashMap<>();
        if (param == null || param.getSearchKeySet() == null || param.getSearchKeySet().isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).queryOriginalArray("app,paramkey,paramvalue",
                new QFilter[]{new QFilter("paramkey", "in", param.getSearchKeySet())});
        for (DynamicObject row : rows) {
            if (param.getAppId() != null && param.getAppId().equals(row.getString("app"))) {
                result.put(row.getString("paramkey"), row.getString("paramvalue"));
            }
        }
        return result;
    }

    /** The typed value of an app parameter (app number such as "wtp"); null when no row holds it. */
    public static Object loadAppParameter(String appNumber, String key) {
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).queryOriginalArray("app,paramkey,paramvalue",
                new QFilter[]{new QFilter("paramkey", "=", key), new QFilter("app", "=", appNumber)});
        return rows.length == 0 ? null : typed(rows[rows.length - 1].getString("paramvalue"));
    }

    private static Object typed(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d{1,9}")) {
            return Integer.valueOf(text);
        }
        return value;
    }
}
