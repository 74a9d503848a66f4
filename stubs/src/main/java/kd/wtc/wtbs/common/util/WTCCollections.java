// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.WTCCollections, written from the project's callers.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** A new empty map the caller may fill. */
    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>();
    }

    /** A new list holding the items, which the caller may change. */
    @SafeVarargs
    public static <T> List<T> modifiableList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
