// Stand-in for Kingdee Cosmic kd.bos.id.ID, written from the project's callers.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    /** Generated ids start high so that ids a caller picks by hand (1, 2, 3 ...) never clash with them. */
    private static final AtomicLong NEXT = new AtomicLong(1_000_000_000_000_000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
