// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.SystemParamQueryUtil, written from the project's callers.
package kd.wtc.wtbs.common.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

/** Attendance (app "wtp") parameters from bos_sysparameter rows; null or the stated default when no row is there. */
public class SystemParamQueryUtil {

    private static final String WTP = "wtp";

    private SystemParamQueryUtil() {
    }

    public static Object loadAppParameterFromCache(String key, String appNumber) {
        return SystemParamServiceHelper.loadAppParameter(appNumber, key);
    }

    /** Parameter "isfrozenopen" of wtp: whether attendance periods can be frozen; null when not set. */
    public static Boolean isFrozenOpen() {
        Object value = SystemParamServiceHelper.loadAppParameter(WTP, "isfrozenopen");
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    /** Parameter "systemdes" of wtp ("1" by default). */
    public static BillSystemParam getBillSystemParam() {
        Object value = SystemParamServiceHelper.loadAppParameter(WTP, "systemdes");
        BillSystemParam param = new BillSystemParam();
        param.setSystemdes(value == null ? "1" : value.toString());
        return param;
    }

    /** The bill list's largest date span; null when the range parameter is not set. */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum config) {
        Object value = SystemParamServiceHelper.loadAppParameter(WTP, config.getRangeKey());
        if (value == null) {
            return null;
        }
        Object unit = SystemParamServiceHelper.loadAppParameter(WTP, config.getUnitKey());
        BillSystemParamRange range = new BillSystemParamRange();
        range.setValue(Integer.parseInt(value.toString().trim()));
        range.setUnit(unit == null ? "M" : unit.toString());
        return range;
    }
}
