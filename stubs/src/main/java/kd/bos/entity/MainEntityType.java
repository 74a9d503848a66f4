// Stand-in for Kingdee Cosmic kd.bos.entity.MainEntityType, written from the project's callers.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.stub.data.FieldProp;

public class MainEntityType extends EntityType {
    private static final long serialVersionUID = 1L;

    public MainEntityType(String name, String alias) {
        super(name, alias);
    }

    /** The header and its entries, by key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> map = new LinkedHashMap<>();
        map.put(getName(), this);
        for (IDataEntityProperty p : getProperties().values()) {
            if ("entry".equals(p.getFieldType())) {
                map.put(p.getName(), (EntityType) ((FieldProp) p).getItemType());
            }
        }
        return map;
    }

    /** Every field of the header and of its entries, by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (!"entry".equals(p.getFieldType())) {
                    map.putIfAbsent(p.getName(), p);
                }
            }
        }
        return map;
    }
}
