// Stand-in for Kingdee Cosmic kd.hr.hbp.common.util.HRDBUtil, written from the project's callers.
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.stub.data.ListDataSet;
import kd.bos.stub.data.Store;

/** Raw SQL on the same tables the ORM stand-ins use. */
public class HRDBUtil {

    /**
     * Unlike the platform, every method here ignores its route.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Store.query(sql, params, handler::handle);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new ListDataSet(Store.queryRows(sql, params));
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Store.execute(sql, params);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return Store.executeBatch(sql, paramsList);
    }
}
