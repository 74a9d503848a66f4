/*
 * Serializable carrier for one shift as placed on a roster. It holds identity (id, boid, number,
 * name), start and end time as ints, start and end reference dates as strings, the offNonPlan
 * flag, the roster date, and an effective date range with a separate first start date. It only
 * stores and returns values; no field is checked, converted or related to another here.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;
import java.util.Date;

public class ShiftInfoVo implements Serializable {
    private static final long serialVersionUID = -8746105175463434400L;

    private long id;
    private long boid;
    private String number;
    private String name;
    /**
     * Plain ints with no range or ordering check against endTime; any unit or encoding is decided
     * by the caller.
     */
    private int startTime;
    private int endTime;
    /**
     * Kept as raw strings and never parsed in this class.
     */
    private String startRefDate;
    private String endRefDate;
    private boolean offNonPlan;

    /**
     * Setters keep the caller's Date object itself, so changing that object later also changes
     * what these getters return.
     */
    private Date rosterDate;
    private Date effFirstStartDate;
    private Date effStartDate;
    private Date effEndDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getStartRefDate() {
        return startRefDate;
    }

    public void setStartRefDate(String startRefDate) {
        this.startRefDate = startRefDate;
    }

    public String getEndRefDate() {
        return endRefDate;
    }

    public void setEndRefDate(String endRefDate) {
        this.endRefDate = endRefDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public Date getEffFirstStartDate() {
        return effFirstStartDate;
    }

    public void setEffFirstStartDate(Date effFirstStartDate) {
        this.effFirstStartDate = effFirstStartDate;
    }

    public Date getEffStartDate() {
        return effStartDate;
    }

    public void setEffStartDate(Date effStartDate) {
        this.effStartDate = effStartDate;
    }

    public Date getEffEndDate() {
        return effEndDate;
    }

    public void setEffEndDate(Date effEndDate) {
        this.effEndDate = effEndDate;
    }

}
