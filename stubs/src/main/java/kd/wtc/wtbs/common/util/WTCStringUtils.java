// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCStringUtils, written from the project's callers.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** The parts joined with ","; null parts are left out. */
    public static String joinOnComma(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /** The parts concatenated; null parts are left out. */
    public static String joinStr(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
