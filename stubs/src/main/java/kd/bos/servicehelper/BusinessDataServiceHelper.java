// Stand-in for Kingdee Cosmic kd.bos.servicehelper.BusinessDataServiceHelper, written from the project's callers.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Query;
import kd.bos.stub.data.Schema;
import kd.bos.stub.data.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Schema.require(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return new HRBaseServiceHelper(entity).loadSingle(pk);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Store.load(type.getName(), Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    /**
     * selectFields is ignored in this stub, so every field comes back. The platform loads only the
     * listed fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Query.find(entity, filters, orderBy, top).toArray(new DynamicObject[0]);
    }
}
