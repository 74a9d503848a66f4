// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil, written from the project's callers.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

/** Punctuation of the current language. */
public class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    /** The separator between listed items ("、" in Chinese). */
    public static String getCommonSymbol() {
        return ResManager.loadKDString("、", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }
}
