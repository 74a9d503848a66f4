/*
 * Holds the settings for one cycle roster run: organization, reference, start and end dates, a
 * comma-separated roster type, the conflict option, rule and adjustment ids, cycle mode and
 * length, the target attendance-file ids, the shift mode table and a queue of ChangeShiftVO edits.
 * An instance is filled either through its setters, which take Date values, or through the nested
 * Builder, which takes LocalDate values and converts them with WTCDateUtils.toDate. The roster
 * type string is split once and cached, and isHasPlanRoster and isHasActualRoster scan that cache.
 * handleChangedData passes one RosterShiftModel list through every queued change. clone is
 * shallow, so a copy shares its lists, maps and table with the source.
 */
package kd.wtc.wts.common.model.roster.cycleroster;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleParam;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.viewmodel.ChangeShiftVO;

/**
 * @Description 循环排班业务对象类
 */
public class CycleRosterBO implements Serializable, Cloneable {

    private static final long serialVersionUID = 5576911337939900283L;

    // 核算组织
    private long orgId;
    // 参考日期
    private Date refDate;

    /**
     * These bound the range being rostered; the LocalDate getters below give the same values
     * converted through WTCDateUtils.
     */
    private Date startDate;
    private Date endDate;
    // 排班类型
    private String rosterType;
    // 排班冲突
    private String replaceExistShift;
    // 考勤规则
    private long shiftRuleId;
    // 日期类型调整
    private long dateTypeAdjId;
    // 循环方式
    private String cycleMode;
    // 循环天数
    private int cycleDayNum;
    // 循环周数
    private int cycleWeekNum;
    // 排班人员档案
    private List<Long> attFileBoIds;

    // 循环模式表格
    private ShiftModeTable shiftModeTable;

    // 排班描述
    private String desc;

    // 变更队列
    private List<ChangeShiftVO> changeShifts = new ArrayList<>();

    /**
     * 人员关联考勤档案id
     */
    private LinkedHashMap<Long, Long> attFileBoIdMap;

    /**
     * Stays null unless a value is set; getHolidayHandleParam fills it with a default instance on
     * first read, but build and clone copy the field as it stands.
     */
    private HolidayHandleParam holidayHandleParam;

    /**
     * 排班类型数组
     */
    @JsonIgnore
    private String[] rosterTypes;

    public CycleRosterBO() {
    }

    public Date getRefDate() {
        return refDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @JsonIgnore
    public LocalDate getRefLocalDate() {
        return WTCDateUtils.toLocalDate(refDate);
    }

    @JsonIgnore
    public LocalDate getStartLocalDate() {
        return WTCDateUtils.toLocalDate(startDate);
    }

    @JsonIgnore
    public LocalDate getEndLocalDate() {
        return WTCDateUtils.toLocalDate(endDate);
    }

    public String getRosterType() {
        return rosterType;
    }

    public String getReplaceExistShift() {
        return replaceExistShift;
    }

    public long getShiftRuleId() {
        return shiftRuleId;
    }

    public long getDateTypeAdjId() {
        return dateTypeAdjId;
    }

    public String getCycleMode() {
        return cycleMode;
    }

    public int getCycleDayNum() {
        return cycleDayNum;
    }

    public int getCycleWeekNum() {
        return cycleWeekNum;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public ShiftModeTable getShiftModeTable() {
        return shiftModeTable;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public void setReplaceExistShift(String replaceExistShift) {
        this.replaceExistShift = replaceExistShift;
    }

    public void setShiftRuleId(long shiftRuleId) {
        this.shiftRuleId = shiftRuleId;
    }

    public void setDateTypeAdjId(long dateTypeAdjId) {
        this.dateTypeAdjId = dateTypeAdjId;
    }

    public void setCycleMode(String cycleMode) {
        this.cycleMode = cycleMode;
    }

    public void setCycleDayNum(int cycleDayNum) {
        this.cycleDayNum = cycleDayNum;
    }

    public void setCycleWeekNum(int cycleWeekNum) {
        this.cycleWeekNum = cycleWeekNum;
    }

    public void setShiftModeTable(ShiftModeTable shiftModeTable) {
        this.shiftModeTable = shiftModeTable;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public HolidayHandleParam getHolidayHandleParam() {
        // On first read with no value set, an empty HolidayHandleParam is created and stored. This
        // getter therefore never returns null, and later reads return that same instance.
        if (null == holidayHandleParam) {
            holidayHandleParam = new HolidayHandleParam();
        }
        return holidayHandleParam;
    }

    public void setHolidayHandleParam(HolidayHandleParam holidayHandleParam) {
        this.holidayHandleParam = holidayHandleParam;
    }

    /**
     * True when any comma-separated entry of rosterType equals the PLAN value exactly. Entries are
     * not trimmed, so a space after a comma becomes part of the next entry. For example, a type
     * holding the PLAN value and the ACTUAL value joined by a comma makes both this method and
     * isHasActualRoster return true.
     */
    public boolean isHasPlanRoster() {
        checkRosterTypes();
        return Arrays.stream(rosterTypes).anyMatch(x -> RosterTypeEnum.PLAN.getValue().equals(x));
    }

    public boolean isHasActualRoster() {
        checkRosterTypes();
        return Arrays.stream(rosterTypes).anyMatch(x -> RosterTypeEnum.ACTUAL.getValue().equals(x));
    }

    /**
     * Splits rosterType on commas on the first call and caches the array in rosterTypes.
     * setRosterType does not clear the cache, so a type set after the first check is not seen by
     * these checks. A null rosterType makes the split throw NullPointerException.
     */
    private void checkRosterTypes() {
        if (rosterTypes == null) {
            rosterTypes = getRosterType().split(",");
        }
    }

    /**
     * Returns the backing list itself, not a copy, so entries added through it are the ones
     * handleChangedData later applies.
     */
    public List<ChangeShiftVO> getChangeShifts() {
        return changeShifts;
    }

    public void setChangeShifts(List<ChangeShiftVO> changeShifts) {
        this.changeShifts = changeShifts;
    }

    public LinkedHashMap<Long, Long> getAttFileBoIdMap() {
        return attFileBoIdMap;
    }

    public void setAttFileBoIdMap(LinkedHashMap<Long, Long> attFileBoIdMap) {
        this.attFileBoIdMap = attFileBoIdMap;
    }

    /**
     * Mirrors most fields of CycleRosterBO. Its date setters take LocalDate and store the
     * converted Date. changeShifts is not part of the builder, so a built object starts with the
     * empty queue from the field initializer, and rosterTypes starts null.
     */
    public static final class Builder {
        private long orgId;
        private Date refDate;
        private Date startDate;
        private Date endDate;
        private String rosterType;
        private String replaceExistShift;
        private long shiftRuleId;
        private long dateTypeAdjId;
        private String cycleMode;
        private int cycleDayNum;
        private int cycleWeekNum;
        private List<Long> attFileBoIds;
        private ShiftModeTable shiftModeTable;
        private String desc;
        private LinkedHashMap<Long, Long> attFileBoIdMap;
        private HolidayHandleParam holidayHandleParam;

        /**
         * Private, so instances come only from create().
         */
        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setOrgId(long orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder setRefDate(LocalDate refDate) {
            // The LocalDate is converted to Date here, on each call, rather than in build.
            this.refDate = WTCDateUtils.toDate(refDate);
            return this;
        }

        public Builder setStartDate(LocalDate startDate) {
            this.startDate = WTCDateUtils.toDate(startDate);
            return this;
        }

        public Builder setEndDate(LocalDate endDate) {
            this.endDate = WTCDateUtils.toDate(endDate);
            return this;
        }

        public Builder setRosterType(String rosterType) {
            this.rosterType = rosterType;
            return this;
        }

        public Builder setReplaceExistShift(String replaceExistShift) {
            this.replaceExistShift = replaceExistShift;
            return this;
        }

        public Builder setShiftRuleId(long shiftRuleId) {
            this.shiftRuleId = shiftRuleId;
            return this;
        }

        public Builder setDateTypeAdjId(long dateTypeAdjId) {
            this.dateTypeAdjId = dateTypeAdjId;
            return this;
        }

        public Builder setCycleMode(String cycleMode) {
            this.cycleMode = cycleMode;
            return this;
        }

        public Builder setCycleDayNum(int cycleDayNum) {
            this.cycleDayNum = cycleDayNum;
            return this;
        }

        public Builder setCycleWeekNum(int cycleWeekNum) {
            this.cycleWeekNum = cycleWeekNum;
            return this;
        }

        public Builder setAttFileBoIds(List<Long> attFileBoIds) {
            this.attFileBoIds = attFileBoIds;
            return this;
        }

        public Builder setShiftModeTable(ShiftModeTable shiftModeTable) {
            this.shiftModeTable = shiftModeTable;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setAttFileBoIdMap(LinkedHashMap<Long, Long> attFileBoIdMap) {
            this.attFileBoIdMap = attFileBoIdMap;
            return this;
        }

        public Builder setHolidayHandleParam(HolidayHandleParam holidayHandleParam) {
            this.holidayHandleParam = holidayHandleParam;
            return this;
        }

        /**
         * Each call makes a new CycleRosterBO, but the list, map, table and holiday parameter are
         * assigned by reference. Several objects built from one builder therefore share them.
         */
        public CycleRosterBO build() {
            CycleRosterBO cycleRosterBo = new CycleRosterBO();
            cycleRosterBo.dateTypeAdjId = this.dateTypeAdjId;
            cycleRosterBo.cycleWeekNum = this.cycleWeekNum;
            cycleRosterBo.rosterType = this.rosterType;
            cycleRosterBo.startDate = this.startDate;
            cycleRosterBo.attFileBoIds = this.attFileBoIds;
            cycleRosterBo.shiftModeTable = this.shiftModeTable;
            cycleRosterBo.refDate = this.refDate;
            cycleRosterBo.shiftRuleId = this.shiftRuleId;
            cycleRosterBo.cycleDayNum = this.cycleDayNum;
            cycleRosterBo.replaceExistShift = this.replaceExistShift;
            cycleRosterBo.endDate = this.endDate;
            cycleRosterBo.cycleMode = this.cycleMode;
            cycleRosterBo.orgId = this.orgId;
            cycleRosterBo.desc = this.desc;
            cycleRosterBo.attFileBoIdMap = this.attFileBoIdMap;
            cycleRosterBo.holidayHandleParam = this.holidayHandleParam;
            return cycleRosterBo;
        }
    }

    /**
     * Object.clone copies the fields only. The copy shares attFileBoIds, changeShifts,
     * attFileBoIdMap, shiftModeTable, holidayHandleParam and the cached rosterTypes array with the
     * source, so a change made through either object is seen by the other. Since the class
     * implements Cloneable, the catch only satisfies the checked exception and wraps it in
     * KDBizException.
     */
    @Override
    public CycleRosterBO clone() {
        try {
            return (CycleRosterBO) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    @Override
    public String toString() {
        return "CycleRosterBO{" +
                "refDate=" + refDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", rosterType='" + rosterType + '\'' +
                ", replaceExistShift='" + replaceExistShift + '\'' +
                ", shiftRuleId=" + shiftRuleId +
                ", dateTypeAdjId=" + dateTypeAdjId +
                ", cycleMode='" + cycleMode + '\'' +
                ", cycleDayNum=" + cycleDayNum +
                ", cycleWeekNum=" + cycleWeekNum +
                ", attFileBoIds=" + attFileBoIds +
                ", shiftModeTable=" + shiftModeTable +
                '}';
    }

    /**
     * Calls changeShiftModelData on each queued change, in queue order, with the same
     * rosterShiftModels list. With an empty queue no call is made. A null changeShifts, possible
     * through setChangeShifts, makes the loop throw NullPointerException.
     */
    public void handleChangedData(List<RosterShiftModel> rosterShiftModels) {
        for (ChangeShiftVO changeShift : changeShifts) {
            changeShift.changeShiftModelData(rosterShiftModels);
        }
    }
}
