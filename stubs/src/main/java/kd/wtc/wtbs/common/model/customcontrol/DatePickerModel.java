// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.customcontrol.DatePickerModel, written from the project's callers.
package kd.wtc.wtbs.common.model.customcontrol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the date-range picker custom control is sent: event, selected dates, shortcuts. */
public class DatePickerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String event;
    private List<Date> dateValue = new ArrayList<>();
    private List<DatePickerStepVo> shortcuts = new ArrayList<>();

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<Date> getDateValue() {
        return dateValue;
    }

    public void setDateValue(List<Date> dateValue) {
        this.dateValue = dateValue;
    }

    public List<DatePickerStepVo> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<DatePickerStepVo> shortcuts) {
        this.shortcuts = shortcuts;
    }
}
