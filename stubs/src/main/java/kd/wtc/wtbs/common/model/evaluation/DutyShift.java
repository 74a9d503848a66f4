// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.evaluation.DutyShift, written from the project's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/** One person's roster of one day and type (a wts_personroster row) as the evaluation services give it. */
public class DutyShift implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long boId;
    private Long attFileBaseBoId;
    private Date rosterDate;
    private String rosterType;
    private long shiftId;
    private Long shiftVid;
    private String dateType;
    private DateType dateTypeModel;
    private DateAttribute dateAttribute;
    private Boolean lock = Boolean.FALSE;
    private Boolean planComplete = Boolean.FALSE;
    private String rosterSource;
    private String holiday;
    private Long takeCardRuleId;
    private Long takeCardRuleVId;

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

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    /** "0" plan, "1" actual. */
    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    /** The shift's bo id. */
    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    /** The id of the shift version valid on the roster date. */
    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    /** The date type id as text ("" when none). */
    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateType dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public Boolean getPlanComplete() {
        return planComplete;
    }

    public void setPlanComplete(Boolean planComplete) {
        this.planComplete = planComplete;
    }

    public String getRosterSource() {
        return rosterSource;
    }

    public void setRosterSource(String rosterSource) {
        this.rosterSource = rosterSource;
    }

    /** Holiday ids joined with ",". */
    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public Set<Long> getHolidayIds() {
        if (holiday == null || holiday.trim().isEmpty()) {
            return new LinkedHashSet<>();
        }
        return Arrays.stream(holiday.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Long::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Long getTakeCardRuleId() {
        return takeCardRuleId;
    }

    public void setTakeCardRuleId(Long takeCardRuleId) {
        this.takeCardRuleId = takeCardRuleId;
    }

    public Long getTakeCardRuleVId() {
        return takeCardRuleVId;
    }

    public void setTakeCardRuleVId(Long takeCardRuleVId) {
        this.takeCardRuleVId = takeCardRuleVId;
    }
}
