// Stand-in for Kingdee Cosmic kd.bos.entity.property.ComboProp, written from the project's callers.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.stub.data.FieldProp;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String column, int ordinal, String caption) {
        super(name, "combo", column, ordinal, caption, null);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** Caption of the item whose value is the given one (null when there is none). */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName().getLocaleValue();
            }
        }
        return null;
    }

    public String getBasePropDisplayValue(DynamicObject dataEntity) {
        Object value = getValue(dataEntity);
        return value == null ? "" : getItemByName(String.valueOf(value));
    }

    public void addItem(String value, String caption) {
        comboItems.add(new ValueMapItem(value, new LocaleString(caption)));
    }
}
