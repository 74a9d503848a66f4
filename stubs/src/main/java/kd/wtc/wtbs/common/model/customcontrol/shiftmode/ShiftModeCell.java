// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell, written from the project's callers.
package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;

/** One day (cell) of a shift-mode cycle and the shift put on it; cells are identified by their index. */
public class ShiftModeCell implements Serializable, Comparable<ShiftModeCell> {

    private static final long serialVersionUID = 1L;

    private int index;
    private Long id;
    private String number;
    private String name;
    private String color;
    private String starttime;
    private String endtime;
    private int startTimeSecondsOfDay;
    private int endTimeSecondsOfDay;
    private boolean off;
    private boolean offNoPlan;
    private boolean overLap;
    private List<ShiftDetail> shiftEntryList;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The shift's id. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getStartTimeSecondsOfDay() {
        return startTimeSecondsOfDay;
    }

    public void setStartTimeSecondsOfDay(int startTimeSecondsOfDay) {
        this.startTimeSecondsOfDay = startTimeSecondsOfDay;
    }

    /** End seconds counted from the cell's day start (over 86400 when the shift ends the next day). */
    public int getEndTimeSecondsOfDay() {
        return endTimeSecondsOfDay;
    }

    public void setEndTimeSecondsOfDay(int endTimeSecondsOfDay) {
        this.endTimeSecondsOfDay = endTimeSecondsOfDay;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isOffNoPlan() {
        return offNoPlan;
    }

    public void setOffNoPlan(boolean offNoPlan) {
        this.offNoPlan = offNoPlan;
    }

    /** Whether this cell's shift runs into the next cell's shift. */
    public boolean isOverLap() {
        return overLap;
    }

    public void setOverLap(boolean overLap) {
        this.overLap = overLap;
    }

    public List<ShiftDetail> getShiftEntryList() {
        return shiftEntryList;
    }

    public void setShiftEntryList(List<ShiftDetail> shiftEntryList) {
        this.shiftEntryList = shiftEntryList;
    }

    @Override
    public int compareTo(ShiftModeCell other) {
        return Integer.compare(index, other.index);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShiftModeCell && ((ShiftModeCell) o).index == index;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(index);
    }
}
