// Stand-in for Kingdee Cosmic kd.wtc.wtbd.common.shiftmode.HolidayHandleEntry, written from the project's callers.
package kd.wtc.wtbd.common.shiftmode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How holidays of the listed date types are rostered: with the assigned shift; handle method "C" lets
 * the holiday use up its day of the cycle, otherwise the cycle waits for the next working day.
 */
public class HolidayHandleEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> holidayDateTypeIds = new ArrayList<>();
    private long assignShiftId;
    private String handleMethod;

    public List<Long> getHolidayDateTypeIds() {
        return holidayDateTypeIds;
    }

    public void setHolidayDateTypeIds(List<Long> holidayDateTypeIds) {
        this.holidayDateTypeIds = holidayDateTypeIds == null ? new ArrayList<>() : holidayDateTypeIds;
    }

    public long getAssignShiftId() {
        return assignShiftId;
    }

    public void setAssignShiftId(long assignShiftId) {
        this.assignShiftId = assignShiftId;
    }

    public String getHandleMethod() {
        return handleMethod;
    }

    public void setHandleMethod(String handleMethod) {
        this.handleMethod = handleMethod;
    }
}
