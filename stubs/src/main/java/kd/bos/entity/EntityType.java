// Stand-in for Kingdee Cosmic kd.bos.entity.EntityType, written from the project's callers.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType(String name, String alias) {
        super(name, alias);
    }
}
