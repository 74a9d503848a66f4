/*
 * Holds one roster record: its ids, its lock, version, completeness and change flags, shift and
 * work schedule ids, roster date, source and type, attendance file id, current and origin date
 * type and attribute, holiday and save type. Instances come either from the no-arg constructor
 * plus setters or from the nested Builder, whose build() copies every builder field into a new
 * object. convertVo then maps most of that state into a RosterInfoModel, turning long ids into
 * strings and the date into formatted text. getRosterLocalDate and the Builder's date setter
 * convert between the stored Date and LocalDate through WTCDateUtils.
 */
package kd.wtc.wts.common.model.roster;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.model.RosterInfoModel;

/**
 * 排班记录实体
 **/

public class RosterBO implements Serializable, Cloneable {
    private static final long serialVersionUID = 8448276645722589373L;
    /**
     * Record id; long fields like this default to 0 when never set, and convertVo then turns that
     * into the string "0".
     */
    private long id;
    /**
     * 排班boid
     */
    private long boid;
    /**
     * 锁定
     */
    private boolean lock;
    /**
     * 这一条是否是当前版本
     */
    private boolean currentVersion;
    /**
     * 完整
     */
    private boolean planComplete;
    /**
     * 变更标识
     */
    private boolean changing;
    /**
     * 班次
     */
    private long shiftBoId;
    /**
     * 排班日期
     */
    private Date rosterDate;
    /**
     * 工作安排
     */
    private long workSchId;
    /**
     * 排班来源
     */
    private String rosterSource;
    /**
     * 排班类型
     */
    private String rosterType;
    /**
     * 考勤档案id
     */
    private long attFileBaseBoId;
    /**
     * Current date type and attribute of the roster day; convertVo copies both, passing the
     * attribute through setDateAttribute.
     */
    private DateType dateType;
    private DateAttribute dateProp;

    /**
     * Origin date type and attribute, kept beside the current pair and passed on unchanged by
     * convertVo.
     */
    private DateType originDateType;
    private DateAttribute originDateProp;

    private String holiday;
    /**
     * Save type handed to the RosterInfoModel constructor in convertVo; it stays null on an object
     * made with the no-arg constructor unless setSaveType is called.
     */
    private String saveType;

    public long getId() {
        return id;
    }

    public long getBoid() {
        return boid;
    }

    /**
     * Set only through the setter or the Builder; convertVo does not carry this flag, nor
     * attFileBaseBoId, into RosterInfoModel.
     */
    public boolean isCurrentVersion() {
        return currentVersion;
    }

    public boolean isPlanComplete() {
        return planComplete;
    }

    public boolean isChanging() {
        return changing;
    }


    /**
     * Returns the stored Date reference itself, and setRosterDate likewise stores the reference it
     * is given.
     */
    public Date getRosterDate() {
        return rosterDate;
    }

    public long getShiftBoId() {
        return shiftBoId;
    }

    @JsonIgnore
    public LocalDate getRosterLocalDate() {
        return WTCDateUtils.toLocalDate(this.rosterDate);
    }

    public long getWorkSchId() {
        return workSchId;
    }

    public String getRosterSource() {
        return rosterSource;
    }

    public String getRosterType() {
        return rosterType;
    }

    public long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public DateType getDateType() {
        return dateType;
    }

    public DateAttribute getDateProp() {
        return dateProp;
    }

    public DateType getOriginDateType() {
        return originDateType;
    }

    public DateAttribute getOriginDateProp() {
        return originDateProp;
    }

    public String getHoliday() {
        return holiday;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public void setShiftBoId(long shiftBoId) {
        this.shiftBoId = shiftBoId;
    }

    public void setWorkSchId(long workSchId) {
        this.workSchId = workSchId;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setDateProp(DateAttribute dateProp) {
        this.dateProp = dateProp;
    }

    public void setOriginDateType(DateType originDateType) {
        this.originDateType = originDateType;
    }

    public void setOriginDateProp(DateAttribute originDateProp) {
        this.originDateProp = originDateProp;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBoid(long boid) {
        this.boid = boid;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setCurrentVersion(boolean currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setPlanComplete(boolean planComplete) {
        this.planComplete = planComplete;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public void setRosterSource(String rosterSource) {
        this.rosterSource = rosterSource;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public void setAttFileBaseBoId(long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * Builds a new RosterInfoModel from this record's fields and always marks hasRoster as TRUE.
     * The id, boid, shift and work schedule ids become decimal strings, so a shiftBoId of 0 gives
     * "0".
     */
    public RosterInfoModel convertVo() {
        RosterInfoModel rosterInfoModel = new RosterInfoModel(saveType);
        rosterInfoModel.setId(String.valueOf(id));
        rosterInfoModel.setBoId(String.valueOf(boid));
        rosterInfoModel.setHasRoster(Boolean.TRUE);
        Date date = this.rosterDate;
        rosterInfoModel.setRosterDate(date);
        // The same date is also stored as text in the yyyy-MM-dd pattern, a zero-padded
        // year-month-day string, next to the Date itself.
        rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
        rosterInfoModel.setLock(this.lock);
        rosterInfoModel.setPlanComplete(this.planComplete);
        rosterInfoModel.setRosterType(this.rosterType);
        rosterInfoModel.setRosterSource(this.rosterSource);
        rosterInfoModel.setHoliday(this.holiday);
        rosterInfoModel.setDateType(this.dateType);
        rosterInfoModel.setDateAttribute(this.dateProp);
        rosterInfoModel.setShiftBoId(String.valueOf(this.shiftBoId));
        rosterInfoModel.setChanging(this.changing);
        rosterInfoModel.setWorkSchId(String.valueOf(this.workSchId));
        rosterInfoModel.setOriginDateType(this.originDateType);
        rosterInfoModel.setOriginDateProp(this.originDateProp);

        return rosterInfoModel;
    }

    /**
     * Fluent builder. The constructor is private, so instances come from create(), and each setter
     * stores its value and returns this builder so calls chain. build() may be called more than
     * once, each time producing a separate RosterBO from the current values.
     */
    public static final class Builder {
        private long id;
        private long boid;
        private boolean lock;
        private boolean currentVersion;
        private boolean planComplete;
        private boolean changing;
        /**
         * Explicit 0L default, the same as an unset long; this is what build() copies when
         * setShiftBoId is never called.
         */
        private long shiftBoId = 0L;
        private Date rosterDate;
        private long workSchId;
        private String rosterSource;
        private String rosterType;
        private long attFileBaseBoId;
        private DateType dateType;
        private DateAttribute dateProp;
        private DateType originDateType;
        private DateAttribute originDateProp;
        private String holiday;
        /**
         * Default save type for built records; a RosterBO made without the Builder has null here
         * instead.
         */
        private String saveType = "1";

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setBoid(long boid) {
            this.boid = boid;
            return this;
        }

        public Builder setLock(boolean lock) {
            this.lock = lock;
            return this;
        }

        public Builder setCurrentVersion(boolean currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        public Builder setPlanComplete(boolean planComplete) {
            this.planComplete = planComplete;
            return this;
        }

        public Builder setChanging(boolean changing) {
            this.changing = changing;
            return this;
        }

        /**
         * Takes a boxed Long and unboxes it into the long field, so passing null throws
         * NullPointerException here rather than at build().
         */
        public Builder setShiftBoId(Long shiftBoId) {
            this.shiftBoId = shiftBoId;
            return this;
        }

        /**
         * Accepts a LocalDate and stores it converted to java.util.Date via WTCDateUtils.toDate,
         * the counterpart of getRosterLocalDate.
         */
        public Builder setRosterDate(LocalDate rosterDate) {
            this.rosterDate = WTCDateUtils.toDate(rosterDate);
            return this;
        }

        public Builder setWorkSchId(long workSchId) {
            this.workSchId = workSchId;
            return this;
        }

        public Builder setRosterSource(String rosterSource) {
            this.rosterSource = rosterSource;
            return this;
        }

        public Builder setRosterType(String rosterType) {
            this.rosterType = rosterType;
            return this;
        }

        public Builder setAttFileBaseBoId(long attFileBaseBoId) {
            this.attFileBaseBoId = attFileBaseBoId;
            return this;
        }

        public Builder setDateType(DateType dateType) {
            this.dateType = dateType;
            return this;
        }

        public Builder setDateProp(DateAttribute dateProp) {
            this.dateProp = dateProp;
            return this;
        }

        public Builder setOriginDateType(DateType originDateType) {
            this.originDateType = originDateType;
            return this;
        }

        public Builder setOriginDateProp(DateAttribute originDateProp) {
            this.originDateProp = originDateProp;
            return this;
        }

        public Builder setHoliday(String holiday) {
            this.holiday = holiday;
            return this;
        }

        public Builder setSaveType(String saveType) {
            this.saveType = saveType;
            return this;
        }

        /**
         * Writes the builder's fields straight into the new object's private fields, which the
         * nested class may access. The rosterDate Date reference is assigned, not copied, so each
         * built record and the builder point at the same Date.
         */
        public RosterBO build() {
            RosterBO rosterBO = new RosterBO();
            rosterBO.lock = this.lock;
            rosterBO.changing = this.changing;
            rosterBO.shiftBoId = this.shiftBoId;
            rosterBO.rosterType = this.rosterType;
            rosterBO.holiday = this.holiday;
            rosterBO.rosterDate = this.rosterDate;
            rosterBO.originDateType = this.originDateType;
            rosterBO.dateProp = this.dateProp;
            rosterBO.currentVersion = this.currentVersion;
            rosterBO.attFileBaseBoId = this.attFileBaseBoId;
            rosterBO.planComplete = this.planComplete;
            rosterBO.boid = this.boid;
            rosterBO.rosterSource = this.rosterSource;
            rosterBO.id = this.id;
            rosterBO.workSchId = this.workSchId;
            rosterBO.originDateProp = this.originDateProp;
            rosterBO.dateType = this.dateType;
            rosterBO.saveType = this.saveType;
            return rosterBO;
        }
    }
}
