/*
 * Describes one version of a shift: its ids and name, type, off-day flags, standard length, split
 * point, day totals, card-taking rule, earliest and latest clock times, validity dates, and its
 * periods as ShiftDetailModel entries. RosterQueryResult holds these in its shiftModelMap. Like
 * the other models it is a serializable bean whose annotations drive the API documentation.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 班次信息
 */
@ApiModel
public class ShiftModel implements Serializable {

    private static final long serialVersionUID = 5729410747953470143L;

    /**
     * Two separate identifiers are kept, id and boid; RosterDayModel likewise carries both
     * shiftBoId and shiftVid.
     */
    @ApiParam(value = "班次id", example = "'1010'")
    private long id;

    @ApiParam(value = "班次boid", example = "'1010'")
    private long boid;

    @ApiParam(value = "班次名称", example = "'默认班_白班'")
    private String name;

    @ApiParam(value = "班次类型（A-固定班次 C-核心弹性班次）", example = "'A'")
    private String shiftType;

    /**
     * Two independent booleans; this class does not derive isOffNoPlan from isOff or the reverse,
     * so each must be set on its own.
     */
    @ApiParam(value = "是否off班", example = "'false'")
    private boolean isOff;

    @ApiParam(value = "是否OFF班无计划时段", example = "'false'")
    private boolean isOffNoPlan;

    /**
     * Counted in seconds, while allDayHour counts hours and allDay counts days; an 8-hour value
     * would be 28800 here but 8.00 in the hour field.
     */
    @ApiParam(value = "班次标准时长(秒)", example = "'0'")
    private int standDuration;

    /**
     * Pairs with middlePoint the way refStartDay pairs with shiftStart: a D or C reference day
     * that middlePoint is counted from.
     */
    @ApiParam(value = "分割点参照日(D-当日 C-次日)", example = "'D'")
    private String refMiddlePoint;

    @ApiParam(value = "分割点", example = "'43200'")
    private int middlePoint;

    @ApiParam(value = "全天班次时数", example = "'8.00'")
    private BigDecimal allDayHour;

    @ApiParam(value = "班次天数", example = "'1.00'")
    private BigDecimal allDay;

    /**
     * Primitive long here, whereas RosterDayModel holds takeRuleId and takeRuleVId as nullable
     * Long, so an unset value reads as 0 in this class.
     */
    @ApiParam(value = "取卡规则id", example = "'1010'")
    private long takeRuleId;

    /**
     * Earliest start and latest end are each a reference day plus seconds since 00:00: a shift
     * from 09:00 to 18:00 the same day is D with 32400 and D with 64800, while ending at 02:00 the
     * next day would give refEndDay "C" with shiftEnd 7200.
     */
    @ApiParam(value = "参照日开始（D-当日 C-次日）", example = "'D'")
    private String refStartDay;

    @ApiParam(value = "最早上班时间(与00:00的秒值差)", example = "'32400")
    private int shiftStart;

    @ApiParam(value = "参照日结束（D-当日 C-次日）", example = "'D'")
    private String refEndDay;

    @ApiParam(value = "最晚下班时间(与00:00的秒值差)", example = "'64800'")
    private int shiftEnd;

    /**
     * Effective date; blsed below holds the expiry date, and together they bound when this shift
     * version applies.
     */
    @ApiParam(value = "生效日期", example = "'2023-01-01'")
    private Date bsed;

    @ApiParam(value = "失效日期", example = "'2999-12-31'")
    private Date blsed;

    /**
     * Null until set; holds the periods that make up the shift.
     */
    @ApiParam(value = "班次时段信息")
    private List<ShiftDetailModel> shiftDetailModels;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public boolean isOff() {
        return isOff;
    }

    public void setOff(boolean off) {
        isOff = off;
    }

    public boolean isOffNoPlan() {
        return isOffNoPlan;
    }

    public void setOffNoPlan(boolean offNoPlan) {
        isOffNoPlan = offNoPlan;
    }

    public int getStandDuration() {
        return standDuration;
    }

    public void setStandDuration(int standDuration) {
        this.standDuration = standDuration;
    }

    public String getRefMiddlePoint() {
        return refMiddlePoint;
    }

    public void setRefMiddlePoint(String refMiddlePoint) {
        this.refMiddlePoint = refMiddlePoint;
    }

    public int getMiddlePoint() {
        return middlePoint;
    }

    public void setMiddlePoint(int middlePoint) {
        this.middlePoint = middlePoint;
    }

    public BigDecimal getAllDayHour() {
        return allDayHour;
    }

    public void setAllDayHour(BigDecimal allDayHour) {
        this.allDayHour = allDayHour;
    }

    public BigDecimal getAllDay() {
        return allDay;
    }

    public void setAllDay(BigDecimal allDay) {
        this.allDay = allDay;
    }

    public long getTakeRuleId() {
        return takeRuleId;
    }

    public void setTakeRuleId(long takeRuleId) {
        this.takeRuleId = takeRuleId;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public int getShiftStart() {
        return shiftStart;
    }

    public void setShiftStart(int shiftStart) {
        this.shiftStart = shiftStart;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public int getShiftEnd() {
        return shiftEnd;
    }

    public void setShiftEnd(int shiftEnd) {
        this.shiftEnd = shiftEnd;
    }

    public List<ShiftDetailModel> getShiftDetailModels() {
        return shiftDetailModels;
    }

    public void setShiftDetailModels(List<ShiftDetailModel> shiftDetailModels) {
        this.shiftDetailModels = shiftDetailModels;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBlsed() {
        return blsed;
    }

    public void setBlsed(Date blsed) {
        this.blsed = blsed;
    }
}
