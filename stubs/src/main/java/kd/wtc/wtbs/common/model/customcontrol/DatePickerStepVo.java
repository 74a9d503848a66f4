// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.customcontrol.DatePickerStepVo, written from the project's callers.
package kd.wtc.wtbs.common.model.customcontrol;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A shortcut of the date-range picker: its caption, the [begin, end] it selects, its index. */
public class DatePickerStepVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private List<Date> value;
    private int index;

    public DatePickerStepVo() {
    }

    public DatePickerStepVo(String text, List<Date> value, int index) {
        this.text = text;
        this.value = value;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Date> getValue() {
        return value;
    }

    public void setValue(List<Date> value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
