// Stand-in for Kingdee Cosmic kd.bos.db.tx.TX, written from the project's callers.
package kd.bos.db.tx;

public class TX {

    /** Joins the open transaction or begins one. */
    public static TXHandle required() {
        return new TXHandle(false);
    }

    /** Begins an inner scope (a savepoint on the one connection) that commits or rolls back on its own. */
    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
