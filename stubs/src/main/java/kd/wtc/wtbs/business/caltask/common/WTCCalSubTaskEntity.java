// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity, written from the project's callers.
package kd.wtc.wtbs.business.caltask.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

/** A calculation-style sub-task: person/file counts of its shard. Counts are kept under the field keys of the task rows. */
public class WTCCalSubTaskEntity extends WTCSubTaskEntity {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Field key -> value, as written to the task row. */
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

    public void setTotalAttFile(int value) {
        values.put("totalattfile", value);
    }

    public int getRunAttFile() {
        return num("runattfile");
    }

    public void setRunAttFile(int value) {
        values.put("runattfile", value);
    }

    public int getSucceedAttFile() {
        return num("succeedattfile");
    }

    public void setSucceedAttFile(int value) {
        values.put("succeedattfile", value);
    }

    public int getFailedAttFile() {
        return num("failedattfile");
    }

    public void setFailedAttFile(int value) {
        values.put("failedattfile", value);
    }

    public int getNotRunAttFile() {
        return num("notrunattfile");
    }

    public void setNotRunAttFile(int value) {
        values.put("notrunattfile", value);
    }

    public int getTotalAttPerson() {
        return num("totalattperson");
    }

    public void setTotalAttPerson(int value) {
        values.put("totalattperson", value);
    }

    public int getRunAttPerson() {
        return num("runattperson");
    }

    public void setRunAttPerson(int value) {
        values.put("runattperson", value);
    }

    public int getSucceedAttPerson() {
        return num("succeedattperson");
    }

    public void setSucceedAttPerson(int value) {
        values.put("succeedattperson", value);
    }

    public int getFailedAttPerson() {
        return num("failedattperson");
    }

    public void setFailedAttPerson(int value) {
        values.put("failedattperson", value);
    }

    public int getNotRunAttPerson() {
        return num("notrunattperson");
    }

    public void setNotRunAttPerson(int value) {
        values.put("notrunattperson", value);
    }
}
