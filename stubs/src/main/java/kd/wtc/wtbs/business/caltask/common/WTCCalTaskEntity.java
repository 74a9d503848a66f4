// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity, written from the project's callers.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

/** A calculation-style main task: person/file counts and the range worked on, kept under the field keys of the task rows. */
public class WTCCalTaskEntity extends WTCTaskEntity implements WTCCalTaskCounts {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public Map<String, Object> getValues() {
        return values;
    }

    public void setCalStartDate(Date date) {
        values.put("calstartdate", date);
    }

    public void setCalEndDate(Date date) {
        values.put("calenddate", date);
    }
}
