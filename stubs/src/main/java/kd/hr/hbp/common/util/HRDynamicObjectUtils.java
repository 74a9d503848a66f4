// Stand-in for Kingdee Cosmic kd.hr.hbp.common.util.HRDynamicObjectUtils, written from the project's callers.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Copies the values of the fields both objects have (entries row by row, as new rows); the id stays the target's. */
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreFields) {
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties().values()) {
            String key = p.getName();
            if ("id".equals(key) || ignoreFields.contains(key) || !source.containsProperty(key)) {
                continue;
            }
            if ("entry".equals(p.getFieldType()) || "mulbasedata".equals(p.getFieldType())) {
                DynamicObjectCollection to = target.getDynamicObjectCollection(key);
                to.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(key)) {
                    DynamicObject newRow = to.addNew();
                    copy(row, newRow, Collections.emptySet());
                }
            } else {
                Object v = source.getValueMap().containsKey(key) ? source.getValueMap().get(key) : source.get(key);
                target.set(key, v);
            }
        }
    }
}
