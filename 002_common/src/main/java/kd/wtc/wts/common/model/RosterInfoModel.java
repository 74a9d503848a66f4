/*
 * Holds one roster day for a person or an organization and turns it into a new roster
 * DynamicObject ready for saving. saveType drives persistence: isAddOrMod and isNeedSave read it.
 * The two convert methods combine saveType with isModified, which checks boId, to decide whether
 * to carry the existing boid and mark the row invalid. shiftBoId starts at "0", meaning no shift.
 * A convert call on an invalidated existing row resets shiftBoId to "0" on this instance too, so
 * later isEmptyShift calls see the change. Instances sort by rosterDate and can be shallow-cloned.
 */
package kd.wtc.wts.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * 排班模型.
 */
public class RosterInfoModel implements Serializable, Comparable<RosterInfoModel>, Cloneable {

    private static final long serialVersionUID = -8427437840154898470L;
    /**
     * 日期模型主键
     */
    private String   id;

    /**
     * 排班表单boId
     */
    private String   boId;

    /**
     * 排班日期
     */
    private Date     rosterDate;

    /**
     * 排班类型
     */
    private String   rosterType;

    /**
     * 排班来源
     */
    private String   rosterSource;

    /**
     * 班次ID
     */
    private String   shiftId;

    /**
     * 班次标志,"0" 表示无班次
     */
    private String   shiftBoId = "0";

    /**
     * 节假日
     */
    private String   holiday;

    /**
     * 节假日列表
     */
    private List<String> holidayList;

    /**
     * 锁定标识
     */
    private Boolean isLock;

    /**
     * 已排班标识
     */
    private Boolean hasRoster;
    /**
     * 排班完整标识
     */
    private Boolean planComplete;
    /**
     * 排班保存类型 (-2 -> 置为无效 ,2 -> 添加排班 ,3 -> 修改排班)
     */
    private String   saveType;
    /**
     * 日期类型
     */
    private DateType dateType;
    /**
     * 日期单元属性
     */
    private DateAttribute dateAttribute;
    /**
     * 排班日期字符串
     */
    private String   rosterDateStr;

    /**
     * 是否更换班次
     */
    private boolean  changing;
    /**
     * 工作日历
     */
    private String   workSchId;
    /**
     * 原日期类型
     */
    private DateType originDateType;
    /**
     * 原日期单元属性
     */
    private DateAttribute originDateProp;
    /**
     * 排班冻结
     */
    private boolean frozen;
    /**
     * 排班无权限
     */
    private boolean noPower;
    /**
     * 是否停算考勤
     */
    private boolean stopAtt;
    /**
     * 是否在日期范围外
     */
    private boolean ineffectiveDate;

    private String  disable;

    /**
     * Only saveType is set; every other field keeps its default, so shiftBoId is "0" and the
     * Boolean flags are null until a setter runs.
     */
    public RosterInfoModel(String saveType) {
        this.saveType = saveType ;
    }

    public RosterInfoModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public Boolean getHasRoster() {
        return hasRoster;
    }

    public void setHasRoster(Boolean hasRoster) {
        this.hasRoster = hasRoster;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    /**
     * Returns the wrapper, which is null when no lock state was set; both convert methods write it
     * unchanged to islock.
     */
    public Boolean getLock() {
        return isLock;
    }

    public void setLock(Boolean aLock) {
        isLock = aLock;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getRosterSource() {
        return rosterSource;
    }

    public void setRosterSource(String rosterSource) {
        this.rosterSource = rosterSource;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public Boolean getPlanComplete() {
        return planComplete;
    }

    public void setPlanComplete(Boolean planComplete) {
        this.planComplete = planComplete;
    }

    public String getRosterDateStr() {
        return rosterDateStr;
    }

    public void setRosterDateStr(String rosterDateStr) {
        this.rosterDateStr = rosterDateStr;
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    /**
     * Orders by rosterDate alone, so two models on the same day compare as 0; both sides need a
     * date set, otherwise a NullPointerException is thrown.
     */
    @Override
    public int compareTo(RosterInfoModel o) {
        return this.rosterDate.compareTo(o.getRosterDate());
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public boolean isChanging() {
        return changing;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }

    public String getWorkSchId() {
        return workSchId;
    }

    public void setWorkSchId(String workSchId) {
        this.workSchId = workSchId;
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

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isNoPower() {
        return noPower;
    }

    public void setNoPower(boolean noPower) {
        this.noPower = noPower;
    }

    public boolean isStopAtt() {
        return stopAtt;
    }

    public void setStopAtt(boolean stopAtt) {
        this.stopAtt = stopAtt;
    }

    public boolean isIneffectiveDate() {
        return ineffectiveDate;
    }

    public void setIneffectiveDate(boolean ineffectiveDate) {
        this.ineffectiveDate = ineffectiveDate;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public List<String> getHolidayList() {
        return holidayList;
    }

    public void setHolidayList(List<String> holidayList) {
        this.holidayList = holidayList;
    }

    /**
     * 判断是否已修改.
     * 入参：无
     * 出参：Boolean,排班表单boId: 非空,并且非0
     */
    @JsonIgnore
    public boolean isModified() {
        // A boId of "0" counts as not yet persisted; e.g. boId "1024" gives true, while null, ""
        // or "0" give false.
        return HRStringUtils.isNotEmpty(boId) && !"0".equals(boId);
    }

    /**
     * 判断是否新增或者修改排班
     * 入参：无
     * 出参：是否新增或修改
     */
    @JsonIgnore
    public boolean isAddOrMod() {
        // Only the add ("2") and modify ("3") codes count; "-2" and null give false.
        return "2".equals(saveType) || "3".equals(saveType);
    }

    /**
     * 判断是否需要保存
     * 入参：无
     * 出参：需要保存
     */
    @JsonIgnore
    public boolean isNeedSave() {
        // Adds and modifications always need saving, while an invalidation ("-2") needs it only
        // when the row already exists; e.g. saveType "-2" with boId "0" gives false, with boId
        // "88" gives true.
        return "2".equals(saveType) || "3".equals(saveType)
                || ("-2".equals(saveType) && this.isModified());
    }

    /**
     * 把当前实体转换为dy
     * 入参：rosterPersonModel: 排班人员模型
     * 出参：DynamicObject 排班对应个人排班dy
     */
    public DynamicObject convertModel2PersonDy(RosterPersonModel rosterPersonModel) {
        // Each call creates a new person roster object and fills it from this model's current
        // state.
        DynamicObject retRosterDy = BusinessDataServiceHelper.newDynamicObject("wts_personroster");
        // Only an already persisted row carries its boid; Long.parseLong throws
        // NumberFormatException if boId is not numeric text.
        if (this.isModified()) {
            retRosterDy.set("boid", Long.parseLong(this.boId));
            if ("-2".equals(this.getSaveType())) {
                retRosterDy.set("datastatus", "-2");// 更新为无效数据
                // Side effect on this model: the shift is cleared to the no-shift marker, so the
                // invalid row is written with shift 0 and isEmptyShift returns true afterwards.
                this.shiftBoId = "0";
            }
        }
        // Both person ids must hold numeric text, or Long.parseLong throws NumberFormatException.
        retRosterDy.set("attfilebase", Long.parseLong(rosterPersonModel.getId()));
        retRosterDy.set("attperson", Long.parseLong(rosterPersonModel.getAttPersonId()));

        retRosterDy.set("rostertype", this.rosterType);
        retRosterDy.set("rosterdate", this.rosterDate);
        retRosterDy.set("islock", this.isLock);
        retRosterDy.set("plancomplete", this.planComplete);
        retRosterDy.set("rostersource", this.rosterSource);
        retRosterDy.set("holiday", this.holiday);
        // A null date type or property, current or original, is written as 0L instead of being
        // left unset.
        retRosterDy.set("datetype", this.dateType != null ? this.dateType.getId().longValue() : 0L);
        retRosterDy.set("dateproperty", this.dateAttribute != null ? this.dateAttribute.getId() : 0L);
        retRosterDy.set("orgindatetype", this.originDateType != null ? this.originDateType.getId().longValue() : 0L);
        retRosterDy.set("orgindateproperty", this.originDateProp != null ? this.originDateProp.getId() : 0L);
        retRosterDy.set("ischange", this.changing);
        // workschedule is set only when a calendar id is present; an empty id leaves that field as
        // the new object has it.
        if (HRStringUtils.isNotEmpty(workSchId)) {
            retRosterDy.set("workschedule", Long.parseLong(workSchId));
        }
        // shiftBoId is read after the invalidation branch above, so an invalidated existing row
        // always writes 0 here.
        retRosterDy.set("shift", shiftBoId == null ? 0L : Long.parseLong(shiftBoId));
        return retRosterDy;
    }

    /**
     * 把当前实体转换为dy
     * 入参：adminOrgId: 行政组织ID
     * 出参：DynamicObject 排班对应组织排班dy
     */
    public DynamicObject convertModel2OrgDy(Long adminOrgId) {
        // Organization variant with the same boid and invalidation handling as the person
        // conversion, but only admin org, date, lock and shift are written.
        DynamicObject retRosterDy = BusinessDataServiceHelper.newDynamicObject("wts_orgroster");
        if (this.isModified()) {
            retRosterDy.set("boid", Long.parseLong(this.boId));
            if ("-2".equals(this.getSaveType())) {
                retRosterDy.set("datastatus", "-2");// 更新为无效数据
                this.shiftBoId = "0";
            }
        }
        retRosterDy.set("adminorg", adminOrgId);

        retRosterDy.set("rosterdate", this.rosterDate);
        retRosterDy.set("islock", this.isLock);

        retRosterDy.set("shift", shiftBoId == null ? 0L : Long.parseLong(shiftBoId));
        return retRosterDy;
    }

    /**
     * Neither conversion reads this value; both write shiftBoId to the shift field.
     */
    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftBoId() {
        return shiftBoId;
    }

    /**
     * A null argument is ignored and the previous value stays, "0" by default; to clear a shift,
     * pass "0", not null.
     */
    public void setShiftBoId(String shiftBoId) {
        if (shiftBoId != null) {
            this.shiftBoId = shiftBoId;
        }
    }

    /**
     * True for the no-shift marker "0", which covers a new model and one invalidated by a convert
     * call.
     */
    public boolean isEmptyShift() {
        return "0".equals(shiftBoId);
    }

    /**
     * Shallow copy through Object.clone: holidayList, rosterDate and the date type objects are
     * shared with the original, so mutating them affects both copies.
     */
    @Override
    public RosterInfoModel clone() {
        try {
            return (RosterInfoModel) super.clone();
        } catch (Exception ex) {
            // Any failure is wrapped in KDBizException with an empty error code and the original
            // message; since the class implements Cloneable, super.clone does not raise
            // CloneNotSupportedException here.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * Flattens all 25 instance fields into a positional array in this fixed order; reordering or
     * inserting an entry shifts the index of every later value.
     */
    public Object[] toArray() {
        return new Object[] {
                this.getId(),
                this.getBoId(),
                this.getHasRoster(),
                this.getSaveType(),
                this.getRosterDate(),
                this.getRosterDateStr(),
                this.getLock(),
                this.getPlanComplete(),
                this.getRosterType(),
                this.getRosterSource(),
                this.getHoliday(),
                this.getHolidayList(),
                this.getDateType(),
                this.getDateAttribute(),
                this.getShiftId(),
                this.getShiftBoId(),
                this.isChanging(),
                this.getWorkSchId(),
                this.getOriginDateType(),
                this.getOriginDateProp(),
                this.isFrozen(),
                this.isNoPower(),
                this.isStopAtt(),
                this.isIneffectiveDate(),
                this.getDisable()
        };
    }
}
