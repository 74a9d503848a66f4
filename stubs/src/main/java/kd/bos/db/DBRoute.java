// Stand-in for Kingdee Cosmic kd.bos.db.DBRoute, written from the project's callers.
package kd.bos.db;

import java.io.Serializable;

/** A database route; every route reaches the one in-memory database. */
public class DBRoute implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
