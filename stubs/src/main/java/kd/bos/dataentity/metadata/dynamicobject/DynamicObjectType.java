// Stand-in for Kingdee Cosmic kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType, written from the project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String alias;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /** Entity id (or entry key for an entry's row type). */
    public String getName() {
        return name;
    }

    /** Table name. */
    public String getAlias() {
        return alias;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
