/*
 * Describes one time period within a shift: its id and number, what kind of time it is, when it
 * starts and ends, whether clock-in and clock-out cards are required, and its length in hours.
 * ShiftModel holds a list of these as its period breakdown.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ShiftDetailModel implements Serializable {

    private static final long serialVersionUID = 3562514335129258018L;

    @ApiParam("班次时段id")
    private long shiftPeriodId;

    @ApiParam("班次时段编码")
    private String shiftPeriodNumber;

    /**
     * One-letter code: W work, B break, O overtime, S core work.
     */
    @ApiParam(value = "出勤类型（W-上班时段 B-休息时段 O-加班时段 S-上班（核心）", example = "'W'")
    private String outWorkType;

    /**
     * Each time is a reference day plus seconds since 00:00 of that day, so a period from 22:00 to
     * 06:00 the next morning is refStartTime "D", startTime 79200, refEndTime "C", endTime 21600;
     * the end seconds can therefore be smaller than the start.
     */
    @ApiParam(value = "参照日开始(D-当日 C-次日)", example = "'D'")
    private String refStartTime;

    @ApiParam("开始时间(与00:00的秒值差)")
    private int startTime;

    @ApiParam(value = "参照日结束(D-当日 C-次日)", example = "'D'")
    private String refEndTime;

    @ApiParam("结束时间(与00:00的秒值差)")
    private int endTime;

    /**
     * Accessors drop the is prefix, as isSignOnCard and setSignOnCard, and likewise for
     * isSignOffCard.
     */
    @ApiParam("是否需要打上班卡")
    private boolean isSignOnCard;

    @ApiParam("是否需要打下班卡")
    private boolean isSignOffCard;

    /**
     * Measured in hours as a BigDecimal, unlike startTime and endTime, which are in seconds.
     */
    @ApiParam("时段时长(h)")
    private BigDecimal workTime;

    public long getShiftPeriodId() {
        return shiftPeriodId;
    }

    public void setShiftPeriodId(long shiftPeriodId) {
        this.shiftPeriodId = shiftPeriodId;
    }

    public String getShiftPeriodNumber() {
        return shiftPeriodNumber;
    }

    public void setShiftPeriodNumber(String shiftPeriodNumber) {
        this.shiftPeriodNumber = shiftPeriodNumber;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public String getRefStartTime() {
        return refStartTime;
    }

    public void setRefStartTime(String refStartTime) {
        this.refStartTime = refStartTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getRefEndTime() {
        return refEndTime;
    }

    public void setRefEndTime(String refEndTime) {
        this.refEndTime = refEndTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isSignOnCard() {
        return isSignOnCard;
    }

    public void setSignOnCard(boolean signOnCard) {
        isSignOnCard = signOnCard;
    }

    public boolean isSignOffCard() {
        return isSignOffCard;
    }

    public void setSignOffCard(boolean signOffCard) {
        isSignOffCard = signOffCard;
    }

    public BigDecimal getWorkTime() {
        return workTime;
    }

    public void setWorkTime(BigDecimal workTime) {
        this.workTime = workTime;
    }
}
