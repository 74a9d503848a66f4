// Stand-in for Kingdee Cosmic kd.wtc.wtbd.common.shiftmode.HolidayHandleParam, written from the project's callers.
package kd.wtc.wtbd.common.shiftmode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Whether a cycle roster treats holidays specially, and how (entries by holiday date type). */
public class HolidayHandleParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean handleHoliday;
    private List<HolidayHandleEntry> holidayHandleEntries = new ArrayList<>();

    public HolidayHandleParam() {
    }

    public HolidayHandleParam(boolean handleHoliday) {
        this.handleHoliday = handleHoliday;
    }

    public boolean isHandleHoliday() {
        return handleHoliday;
    }

    public void setHandleHoliday(boolean handleHoliday) {
        this.handleHoliday = handleHoliday;
    }

    public List<HolidayHandleEntry> getHolidayHandleEntries() {
        return holidayHandleEntries;
    }

    public void setHolidayHandleEntries(List<HolidayHandleEntry> holidayHandleEntries) {
        this.holidayHandleEntries = holidayHandleEntries == null ? new ArrayList<>() : holidayHandleEntries;
    }
}
