// Stand-in support (not a platform type): a field of an entity schema loaded from metadata/<id>.json.
package kd.bos.stub.data;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class FieldProp implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String type;
    private final String column;
    private final int ordinal;
    private final String caption;
    /** Referenced entity for basedata / mulbasedata. */
    private final String refEntity;
    /** Row type of an entry or of a mulbasedata link row. */
    private DynamicObjectType itemType;

    public FieldProp(String name, String type, String column, int ordinal, String caption, String refEntity) {
        this.name = name;
        this.type = type;
        this.column = column;
        this.ordinal = ordinal;
        this.caption = caption;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFieldType() {
        return type;
    }

    public String getColumn() {
        return column;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isRef() {
        return "basedata".equals(type);
    }

    public boolean isCollection() {
        return "entry".equals(type) || "mulbasedata".equals(type);
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption == null ? name : caption);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    /** Value of a new object for this field. */
    public Object defaultValue() {
        switch (type) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return java.math.BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
            case "combo":
                return "";
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
