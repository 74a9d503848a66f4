// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil, written from the project's callers.
package kd.wtc.wtbs.common.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Parameters of the attendance evaluation app ("wtte") from bos_sysparameter rows; null when not set. */
public class WTTESystemParamQueryUtil {

    private WTTESystemParamQueryUtil() {
    }

    public static Object loadAppParameterFromCache(String key) {
        return SystemParamServiceHelper.loadAppParameter("wtte", key);
    }
}
