// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.evaluation.Shift, written from the project's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.shift.RefDateType;

/** One version of a wtbd_shift as the evaluation services hand it out. */
public class Shift implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long boId;
    private String number;
    private String name;
    private String shiftColor;
    private boolean off;
    private boolean offNonPlan;
    private int standardTime;
    private ShiftMiddleRule shiftMiddleRule;
    private long clockRuleId;
    private String lastRefStartDay;
    private String lastRefEndDay;
    private int lastShiftStartDate;
    private int lastShiftEndDate;
    private Date bsed;
    private Date bsled;
    private List<ShiftDetail> shiftDetailList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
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

    public String getShiftColor() {
        return shiftColor;
    }

    public void setShiftColor(String shiftColor) {
        this.shiftColor = shiftColor;
    }

    /** A rest shift. */
    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    /** A rest shift without any time segment. */
    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    /** Standard duration in seconds. */
    public int getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    public long getClockRuleId() {
        return clockRuleId;
    }

    public void setClockRuleId(long clockRuleId) {
        this.clockRuleId = clockRuleId;
    }

    /** Reference day (RefDateType code) of the shift's start. */
    public String getLastRefStartDay() {
        return lastRefStartDay;
    }

    public void setLastRefStartDay(String lastRefStartDay) {
        this.lastRefStartDay = lastRefStartDay;
    }

    /** Reference day (RefDateType code) of the shift's end. */
    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }

    /** Start time, seconds of its reference day. */
    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    /** End time, seconds of its reference day. */
    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList == null ? new ArrayList<>() : shiftDetailList;
    }

    /** Where the shift's day splits (for all-day bills): a time point and its reference day. */
    public static class ShiftMiddleRule implements Serializable {

        private static final long serialVersionUID = 1L;

        private RefDateType middleRefDate;
        private int middlepoint;
        private BigDecimal alldayhour;
        private BigDecimal allday;

        public RefDateType getMiddleRefDate() {
            return middleRefDate;
        }

        public void setMiddleRefDate(RefDateType middleRefDate) {
            this.middleRefDate = middleRefDate;
        }

        public int getMiddlepoint() {
            return middlepoint;
        }

        public void setMiddlepoint(int middlepoint) {
            this.middlepoint = middlepoint;
        }

        public BigDecimal getAlldayhour() {
            return alldayhour;
        }

        public void setAlldayhour(BigDecimal alldayhour) {
            this.alldayhour = alldayhour;
        }

        public BigDecimal getAllday() {
            return allday;
        }

        public void setAllday(BigDecimal allday) {
            this.allday = allday;
        }
    }
}
