/*
 * Carries the parameters of a roster copy: a date range and roster category, plus the source
 * person's attendance file, admin org and roster type. It also holds target lists of files and
 * admin orgs with their roster type, how holidays and existing shifts are handled, and orgId, desc
 * and attFileBoIdMap. Besides plain accessors it offers LocalDate views of the range and a boolean
 * replace flag, marked @JsonIgnore so Jackson serialization skips them, plus a shallow clone.
 */
package kd.wtc.wts.common.model.roster.copyroster;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class CopyRosterBO implements Serializable, Cloneable {

    // 起始日期
    private Date startDate;
    // 结束日期
    private Date endDate;
    // 复制排班类别
    private String rosterCategory;
    // 复制人员考勤档案ID
    private long srcAttFileBaseBoId;
    // 复制人员管理组织
    private long srcAdminOrgId;
    // 源排班类型
    private String srcRosterType;
    // 是否替换已有班次
    private String replaceExistShift;
    // 复制到人员考勤档案ID集合
    private List<Long> targetAttFileBaseBoIds;
    // 复制到管理组织集合
    private List<Long> targetAdminOrgIds;
    // 目标排班类型
    private String targetRosterType;
    // 处理假期方式
    private String handleHolidayWay;
    private long orgId;
    private String desc;
    /**
     * Linked map, so iteration follows insertion order; the meaning of keys and values is set by
     * callers.
     */
    private LinkedHashMap<Long,Long> attFileBoIdMap;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRosterCategory() {
        return rosterCategory;
    }

    public void setRosterCategory(String rosterCategory) {
        this.rosterCategory = rosterCategory;
    }

    public long getSrcAttFileBaseBoId() {
        return srcAttFileBaseBoId;
    }

    public void setSrcAttFileBaseBoId(long srcAttFileBaseBoId) {
        this.srcAttFileBaseBoId = srcAttFileBaseBoId;
    }

    public long getSrcAdminOrgId() {
        return srcAdminOrgId;
    }

    public void setSrcAdminOrgId(long srcAdminOrgId) {
        this.srcAdminOrgId = srcAdminOrgId;
    }

    public String getSrcRosterType() {
        return srcRosterType;
    }

    public void setSrcRosterType(String srcRosterType) {
        this.srcRosterType = srcRosterType;
    }

    public String getReplaceExistShift() {
        return replaceExistShift;
    }

    public void setReplaceExistShift(String replaceExistShift) {
        this.replaceExistShift = replaceExistShift;
    }

    public List<Long> getTargetAttFileBaseBoIds() {
        return targetAttFileBaseBoIds;
    }

    public void setTargetAttFileBaseBoIds(List<Long> targetAttFileBaseBoIds) {
        this.targetAttFileBaseBoIds = targetAttFileBaseBoIds;
    }

    public List<Long> getTargetAdminOrgIds() {
        return targetAdminOrgIds;
    }

    public void setTargetAdminOrgIds(List<Long> targetAdminOrgIds) {
        this.targetAdminOrgIds = targetAdminOrgIds;
    }

    public String getTargetRosterType() {
        return targetRosterType;
    }

    public void setTargetRosterType(String targetRosterType) {
        this.targetRosterType = targetRosterType;
    }

    public String getHandleHolidayWay() {
        return handleHolidayWay;
    }

    public void setHandleHolidayWay(String handleHolidayWay) {
        this.handleHolidayWay = handleHolidayWay;
    }

    /**
     * Derived from startDate on each call rather than stored, and hidden from JSON so it is
     * neither written nor expected as a separate property.
     */
    @JsonIgnore
    public LocalDate getStartLocalDate() {
        return WTCDateUtils.toLocalDate(startDate);
    }

    @JsonIgnore
    public LocalDate getEndLocalDate() {
        return WTCDateUtils.toLocalDate(endDate);
    }

    /**
     * True only when replaceExistShift equals "1" exactly; null, "0" or any other text gives
     * false, and putting the literal first avoids a null dereference.
     */
    @JsonIgnore
    public boolean isReplaceShift() {
        return "1".equals(getReplaceExistShift());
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

    public LinkedHashMap<Long, Long> getAttFileBoIdMap() {
        return attFileBoIdMap;
    }

    public void setAttFileBoIdMap(LinkedHashMap<Long, Long> attFileBoIdMap) {
        this.attFileBoIdMap = attFileBoIdMap;
    }

    /**
     * Shallow copy via Object.clone: the Date fields, the target lists and attFileBoIdMap are
     * shared with the original, so mutating them in one copy shows in the other; replace them with
     * new objects before editing a clone.
     */
    @Override
    public CopyRosterBO clone() {
        try {
            return (CopyRosterBO) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Object.clone throws this only for classes lacking Cloneable, which this class
            // implements; wrapping it in KDBizException keeps clone free of a checked exception.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()), new Object[0]);
        }
    }
}
