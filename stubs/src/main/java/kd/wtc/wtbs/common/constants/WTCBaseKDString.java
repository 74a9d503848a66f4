// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.constants.WTCBaseKDString, written from the project's callers.
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class WTCBaseKDString {

    private WTCBaseKDString() {
    }

    /** A format putting its one argument in full-width brackets. */
    public static String bracket() {
        return ResManager.loadKDString("（%s）", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
