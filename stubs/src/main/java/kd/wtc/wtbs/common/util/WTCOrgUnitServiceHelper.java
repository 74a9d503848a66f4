// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper, written from the project's callers.
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCOrgUnitServiceHelper {

    /** The platform's root organisation (the group), id 100000 unless configured otherwise. */
    private static final long PLATFORM_ROOT_ORG_ID = 100000L;

    private WTCOrgUnitServiceHelper() {
    }

    /** The root org of the HR org structure: project parameter "kd.wtc.hr.defaultRootOrgId", else the platform root. */
    public static long getHRDefaultRootOrgId() {
        return WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.hr.defaultRootOrgId", (int) PLATFORM_ROOT_ORG_ID);
    }
}
