/*
 * Holds one date's roster summary (plan and real time and person counts, all starting at zero) and
 * orders rows by roster date.
 */
package kd.wtc.wts.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class RosterSummaryDTO implements Serializable, Comparable<RosterSummaryDTO> {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 8260704226274793366L;

    /**
     * 排班日期
     */
    private Date rosterDate;

    /**
     * 临时排班时间
     */
    private BigDecimal planRosterTime = BigDecimal.valueOf(0);

    /**
     * 实际排班时间
     */
    private BigDecimal realRosterTime = BigDecimal.valueOf(0);

    /**
     * 临时排班人数
     */
    private Long planRosterPersonNum = 0L;

    /**
     * 实际排班人数
     */
    private Long realRosterPersonNum = 0L;

    public RosterSummaryDTO() {

    }

    /**
     * Chains to the no-arg constructor, then sets the date. The zero defaults come from the field
     * initializers, which let countPersonSum in RosterSumModel add to a fresh row at once.
     */
    public RosterSummaryDTO(Date rosterDate) {
        this();
        this.rosterDate = rosterDate;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public BigDecimal getPlanRosterTime() {
        return planRosterTime;
    }

    public void setPlanRosterTime(BigDecimal planRosterTime) {
        this.planRosterTime = planRosterTime;
    }

    public BigDecimal getRealRosterTime() {
        return realRosterTime;
    }

    public void setRealRosterTime(BigDecimal realRosterTime) {
        this.realRosterTime = realRosterTime;
    }

    public Long getPlanRosterPersonNum() {
        return planRosterPersonNum;
    }

    public void setPlanRosterPersonNum(Long planRosterPersonNum) {
        this.planRosterPersonNum = planRosterPersonNum;
    }

    public Long getRealRosterPersonNum() {
        return realRosterPersonNum;
    }

    public void setRealRosterPersonNum(Long realRosterPersonNum) {
        this.realRosterPersonNum = realRosterPersonNum;
    }

    @Override
    public int compareTo(RosterSummaryDTO dto) {
        // Orders rows by ascending rosterDate; both rows must have a non-null date, or
        // Date.compareTo throws NullPointerException. Example: a row for the 1st sorts before one
        // for the 2nd.
        return this.rosterDate.compareTo(dto.getRosterDate());
    }
}
