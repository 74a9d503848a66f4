// Stand-in for Kingdee Cosmic WTCShardingTaskHelper (task framework helper), written from the project's callers.
package kd.wtc.wtbs.business.task.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Sub-tasks report their progress here; the custom data of a finished sub-task goes to the main-task callback. */
public final class WTCShardingTaskHelper {
    private static final Map<Long, String> CUSTOM_DATA = new ConcurrentHashMap<>();

    private WTCShardingTaskHelper() {
    }

    public static void reportProgress(long subTaskId, int progress, String customData) {
        if (customData != null) {
            CUSTOM_DATA.put(subTaskId, customData);
        }
    }

    /** The custom data the sub-task reported, removed from the cache. */
    static String takeCustomData(long subTaskId) {
        return CUSTOM_DATA.remove(subTaskId);
    }
}
