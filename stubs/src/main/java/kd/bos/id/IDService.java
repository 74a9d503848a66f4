// Stand-in for Kingdee Cosmic kd.bos.id.IDService, written from the project's callers.
package kd.bos.id;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return ID.genLongId();
    }

    public long[] genLongIds(int count) {
        return ID.genLongIds(count);
    }
}
