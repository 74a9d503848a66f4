// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.util.Tuple, written from the project's callers.
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

/** An immutable pair. */
public class Tuple<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final K key;
    private final V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tuple && Objects.equals(key, ((Tuple<?, ?>) o).key) && Objects.equals(value, ((Tuple<?, ?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
