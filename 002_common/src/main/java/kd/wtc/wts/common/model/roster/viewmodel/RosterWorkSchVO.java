/*
 * Describes one day of a work schedule as shown in the roster: schedule id, work date, planned
 * shift with its time zone id, and a holiday value. Date type and date attribute are each kept
 * twice, as a current value and an original value, so both stay available for comparison. All
 * members are plain getters and setters.
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import java.io.Serializable;
import java.time.LocalDate;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * Java serialization also writes the DateType and DateAttribute objects, so those types must
 * themselves be serializable or writing fails with NotSerializableException.
 */
public class RosterWorkSchVO implements Serializable {

    private static final long serialVersionUID = 3555639455019466251L;

    /**
     * 班表id
     */
    private long workSchId;

    /**
     * 日期类型
     */
    private DateType dateType;

    /**
     * 日期定性
     */
    private DateAttribute dateProp;

    /**
     * 原始日期类型
     */
    private DateType originDateType;

    /**
     * 原始日期定性
     */
    private DateAttribute originDateProp;

    /**
     * 节假日
     */
    private String holiday;

    /**
     * 计划班次
     */
    private long shiftId;

    /**
     * 工作日期
     */
    private LocalDate workDate;

    /**
     * 计划班次时区id
     */
    private long timeZoneId;

    /**
     * The id fields here are primitive longs, so an unset value reads as 0 rather than null, and
     * callers must treat 0 as absent.
     */
    public long getWorkSchId() {
        return workSchId;
    }

    public void setWorkSchId(long workSchId) {
        this.workSchId = workSchId;
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public DateAttribute getDateProp() {
        return dateProp;
    }

    public void setDateProp(DateAttribute dateProp) {
        this.dateProp = dateProp;
    }

    public DateType getOriginDateType() {
        return originDateType;
    }

    public void setOriginDateType(DateType originDateType) {
        this.originDateType = originDateType;
    }

    public DateAttribute getOriginDateProp() {
        return originDateProp;
    }

    public void setOriginDateProp(DateAttribute originDateProp) {
        this.originDateProp = originDateProp;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * LocalDate carries no zone, so the day is read without any zone. timeZoneId is the separate
     * place where the planned shift's zone is kept.
     */
    public LocalDate getWorkDate() {
        return workDate;
    }

    public void setWorkDate(LocalDate workDate) {
        this.workDate = workDate;
    }
}
