// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity, written from the project's callers.
package kd.wtc.wtbs.business.caltask.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

/** A calculation-style sub-task: person/file counts of its shard, kept under the field keys of the task rows. */
public class WTCCalSubTaskEntity extends WTCSubTaskEntity implements WTCCalTaskCounts {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public Map<String, Object> getValues() {
        return values;
    }

    private int num(String key) {
        Object v = values.get(key);
        return v == null ? 0 : (Integer) v;
    }

    public int getTotalAttFile() {
        return num("totalattfile");
    }

    public int getTotalAttPerson() {
        return num("totalattperson");
    }
}
