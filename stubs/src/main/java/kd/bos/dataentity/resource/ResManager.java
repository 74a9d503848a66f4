// Stand-in for Kingdee Cosmic kd.bos.dataentity.resource.ResManager, written from the project's callers.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    /** Returns the text itself (one language), with {0}-style placeholders filled when arguments are given. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0 || !text.contains("{")) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }

    public static String loadResFormat(String text, String resId, String project, Object... args) {
        return loadKDString(text, resId, project, args);
    }
}
