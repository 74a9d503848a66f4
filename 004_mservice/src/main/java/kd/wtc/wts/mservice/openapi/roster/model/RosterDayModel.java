/*
 * Carries one calendar day of a person's roster in the roster query response: the day itself, how
 * that day is classified, any holidays on it, whether the entry is planned or actual, and which
 * shift and card-taking rule apply. It is a plain serializable bean with no logic of its own,
 * filled through its setters and read through its getters, while the @ApiParam annotations supply
 * the open API documentation for each field.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 排班日期明细数据
 */
@ApiModel
public class RosterDayModel implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7365051801389549405L;

    /**
     * The same day is carried twice, as a Date here and as a yyyy-MM-dd string in rosterDateStr;
     * nothing in this class keeps the two in step, so whoever fills one must fill the other.
     */
    @ApiParam(value = "排班日期", example = "'2023-01-01 00:00:00'")
    private Date rosterDate;

    @ApiParam(value = "排班日期字符串格式yyyy-MM-dd", example = "'2023-01-01'")
    private String rosterDateStr;

    @ApiParam(value = "日期类型名称", example = "'工作日带薪'")
    private String dateTypeName;

    @ApiParam(value = "日期类型id", example = "'1010'")
    private Long dateTypeId;

    @ApiParam(value = "日期属性名称", example = "'工作日'")
    private String datePropName;

    @ApiParam(value = "日期属性id", example = "'1010'")
    private Long datePropId;

    /**
     * Ids are held as a Set and names as a List, so the types give no positional pairing between
     * an id and a name.
     */
    @ApiParam(value = "假期id集合", example = "['1010']")
    private Set<Long> holidayIds;

    @ApiParam(value = "假期名称", example = "['中秋节']")
    private List<String> holidayNames;

    /**
     * Kept as a string code, "0" for plan and "1" for actual, so callers must compare against
     * those strings rather than integers.
     */
    @ApiParam(value = "排班类型，0为计划，1为实际", example = "'0'")
    private String rosterType;

    @ApiParam(value = "班次业务对象id", example = "'1010'")
    private Long shiftBoId;

    /**
     * Per its annotation, shift details are looked up by this version id, not by shiftBoId.
     */
    @ApiParam(value = "班次版本id,取班次详情通过该id取值", example = "'0'")
    private Long shiftVid;

    @ApiParam(value = "取卡规则id", example = "'0'")
    private Long takeRuleId;

    @ApiParam(value = "当天取卡规则的版本id", example = "'0'")
    private Long takeRuleVId;

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date bdDate) {
        this.rosterDate = bdDate;
    }

    public String getRosterDateStr() {
        return rosterDateStr;
    }

    public void setRosterDateStr(String rosterDateStr) {
        this.rosterDateStr = rosterDateStr;
    }

    public String getDateTypeName() {
        return dateTypeName;
    }

    public void setDateTypeName(String dateTypeName) {
        this.dateTypeName = dateTypeName;
    }

    public Long getDateTypeId() {
        return dateTypeId;
    }

    /**
     * Takes a primitive long that is boxed into the Long field, so this setter can never reset
     * dateTypeId to null; it stays null only while never set.
     */
    public void setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public String getDatePropName() {
        return datePropName;
    }

    public void setDatePropName(String datePropName) {
        this.datePropName = datePropName;
    }

    public Long getDatePropId() {
        return datePropId;
    }

    public void setDatePropId(Long datePropId) {
        this.datePropId = datePropId;
    }

    public Set<Long> getHolidayIds() {
        return holidayIds;
    }

    public void setHolidayIds(Set<Long> holidayIds) {
        this.holidayIds = holidayIds;
    }

    public List<String> getHolidayNames() {
        return holidayNames;
    }

    public void setHolidayNames(List<String> holidayNames) {
        this.holidayNames = holidayNames;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public Long getShiftBoId() {
        return shiftBoId;
    }

    public void setShiftBoId(Long shiftBoId) {
        this.shiftBoId = shiftBoId;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    public Long getTakeRuleId() {
        return takeRuleId;
    }

    public void setTakeRuleId(Long takeRuleId) {
        this.takeRuleId = takeRuleId;
    }

    public Long getTakeRuleVId() {
        return takeRuleVId;
    }

    public void setTakeRuleVId(Long takeRuleVId) {
        this.takeRuleVId = takeRuleVId;
    }
}
