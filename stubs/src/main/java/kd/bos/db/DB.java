// Stand-in for Kingdee Cosmic kd.bos.db.DB, written from the project's callers.
package kd.bos.db;

import kd.bos.id.ID;

public class DB {

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }
}
