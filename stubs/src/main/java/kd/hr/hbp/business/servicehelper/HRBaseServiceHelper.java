// Stand-in for Kingdee Cosmic kd.hr.hbp.business.servicehelper.HRBaseServiceHelper, written from the project's callers.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.ListDataSet;
import kd.bos.stub.data.Query;
import kd.bos.stub.data.Schema;
import kd.bos.stub.data.Store;

/** Data access for one entity: query/queryOne/load* give typed objects, queryOriginal* give plain rows. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Schema.require(entityName));
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return new DynamicObject(Schema.require(entity));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        // selectFields is ignored in this stub, so the returned objects carry every property of
        // the entity. On the platform, query loads only the named fields.
        return Query.find(entityName, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        List<DynamicObject> list = Store.load(entityName, List.of(pk));
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> list = Query.find(entityName, filters, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return Query.plain(entityName, selectFields, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return Query.plain(entityName, selectFields, filters, orderBy, 0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return ListDataSet.of(Query.plain(entityName, selectFields, filters, null, 0));
    }

    /** Typed objects by ids, in the order of the ids. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> loaded = Store.load(entityName, Arrays.asList(pks));
        List<DynamicObject> ordered = new ArrayList<>();
        // each row once, in the order of the pks
        for (long id : Arrays.stream(pks).mapToLong(DynamicObject::toLong).distinct().toArray()) {
            loaded.stream().filter(d -> DynamicObject.toLong(d.getPkValue()) == id).findFirst().ifPresent(ordered::add);
        }
        return ordered.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Query.find(entityName, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    /** Inserts or updates by id (a 0 id gets a new one); returns the saved objects. */
    public DynamicObject[] save(DynamicObject[] objects) {
        Store.save(entityName, Arrays.asList(objects));
        return objects;
    }

    public DynamicObject[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        Store.save(entityName, List.of(object));
        return object.getPkValue();
    }

    public void update(DynamicObject[] objects) {
        Store.save(entityName, Arrays.asList(objects));
    }

    public void updateOne(DynamicObject object) {
        Store.save(entityName, List.of(object));
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, Arrays.asList(pks));
    }

    public void deleteByFilter(QFilter[] filters) {
        List<Object> ids = Query.find(entityName, filters, null, 0).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
        Store.delete(entityName, ids);
    }
}
