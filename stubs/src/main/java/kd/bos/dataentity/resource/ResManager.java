// Stand-in for Kingdee Cosmic kd.bos.dataentity.resource.ResManager, written from the project's callers.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;
import java.util.IllegalFormatException;
import java.util.regex.Pattern;

public class ResManager {
    private static final Pattern INDEXED = Pattern.compile("\\{\\d+}");

    /** Returns the text itself (one language), filled with the arguments when given: {0} or %s / %1$s placeholders. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (INDEXED.matcher(text).find()) {
            return MessageFormat.format(text.replace("'", "''"), args);
        }
        if (text.contains("%")) {
            try {
                return String.format(text, args);
            } catch (IllegalFormatException e) {
                return text;
            }
        }
        return text;
    }

    public static String loadResFormat(String text, String resId, String project, Object... args) {
        return loadKDString(text, resId, project, args);
    }
}
