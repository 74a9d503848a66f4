// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.bill.BillSystemParamRange, written from the project's callers.
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

/** The largest date span a bill list may filter on: a number of units ("D" day, "M" month, "Y" year). */
public class BillSystemParamRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int value;
    private String unit;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
