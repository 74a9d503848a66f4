// Stand-in for Kingdee Cosmic kd.bos.dataentity.entity.DynamicObjectCollection, written from the project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType dynamicObjectType;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent, Collection<DynamicObject> items) {
        this(dynamicObjectType, parent);
        addAll(items);
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public Object getParent() {
        return parent;
    }

    public int getRowCount() {
        return size();
    }

    /** Adds a new row of this collection's type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject item) {
        if (item != null && item.getParent() == null && parent != null) {
            item.setParent(parent);
        }
        return super.add(item);
    }

    @Override
    public void add(int index, DynamicObject item) {
        if (item != null && item.getParent() == null && parent != null) {
            item.setParent(parent);
        }
        super.add(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> items) {
        for (DynamicObject item : items) {
            add(item);
        }
        return !items.isEmpty();
    }
}
