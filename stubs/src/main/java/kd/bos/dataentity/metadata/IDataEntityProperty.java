// Stand-in for Kingdee Cosmic kd.bos.dataentity.metadata.IDataEntityProperty, written from the project's callers.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    int getOrdinal();

    Object getValue(Object dataEntity);

    Object getValueFast(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    /** Field type of the schema: text, long, int, decimal, boolean, date, combo, basedata, mulbasedata, entry. */
    String getFieldType();
}
