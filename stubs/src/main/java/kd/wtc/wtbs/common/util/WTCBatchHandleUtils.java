// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCBatchHandleUtils, written from the project's callers.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WTCBatchHandleUtils {

    private WTCBatchHandleUtils() {
    }

    /** Runs the handler on consecutive batches of the parameters and puts every batch's result into the map. */
    public static <P, K, V> void batchHandleMap(Map<K, V> result, List<P> params, int batchSize,
                                                Function<List<P>, Map<K, V>> handler) {
        if (params == null || params.isEmpty()) {
            return;
        }
        int size = Math.max(1, batchSize);
        for (int from = 0; from < params.size(); from += size) {
            Map<K, V> batchResult = handler.apply(new ArrayList<>(params.subList(from, Math.min(from + size, params.size()))));
            if (batchResult != null) {
                result.putAll(batchResult);
            }
        }
    }
}
