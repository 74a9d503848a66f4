// Stand-in for Kingdee Cosmic kd.bos.servicehelper.QueryServiceHelper, written from the project's callers.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Query;

/** Plain-row queries: keys are the selected names, base data as its id. */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.plain(entity, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Query.plain(entity, selectFields, filters, orderBy, 0);
    }
}
