/*
 * Builds and carries a roster summary: one RosterSummaryDTO row per roster date, plus plan and
 * real totals of time and person count. countPersonSum walks each RosterShiftModel's plan list and
 * then its real list, folding every entry into the row for its date. Each entry adds one person,
 * and adds its shift's time when the shift is found in the map. The per-date rows are then summed
 * into the four totals. The time statistics mode is read once per call and used for every
 * shift-time lookup.
 */
package kd.wtc.wts.common.model;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

public class RosterSumModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2742665415234745241L;
    /**
     * 排班汇总
     */
    private List<RosterSummaryDTO> rosterSummaryList;
    /**
     * 临时排班总计时间
     */
    private BigDecimal planRosterSumTime;
    /**
     * 排班总计时间
     */
    private BigDecimal realRosterSumTime;
    /**
     * 临时排班总计人数
     */
    private Long planRosterSumPersonNum;
    /**
     * 排班总计人数
     */
    private Long realRosterSumPersonNum;

    public RosterSumModel() {

    }

    /**
     * Stores the values as given; unlike countPersonSum it computes nothing, so the totals need
     * not match the list.
     */
    public RosterSumModel(List<RosterSummaryDTO> rosterSummaryList, BigDecimal planRosterSumTime, BigDecimal realRosterSumTime, Long planRosterSumPersonNum, Long realRosterSumPersonNum) {
        this.rosterSummaryList = rosterSummaryList;
        this.planRosterSumTime = planRosterSumTime;
        this.realRosterSumTime = realRosterSumTime;
        this.planRosterSumPersonNum = planRosterSumPersonNum;
        this.realRosterSumPersonNum = realRosterSumPersonNum;
    }

    public List<RosterSummaryDTO> getRosterSummaryList() {
        return rosterSummaryList;
    }

    public void setRosterSummaryList(List<RosterSummaryDTO> rosterSummaryList) {
        this.rosterSummaryList = rosterSummaryList;
    }

    public BigDecimal getPlanRosterSumTime() {
        return planRosterSumTime;
    }

    public void setPlanRosterSumTime(BigDecimal planRosterSumTime) {
        this.planRosterSumTime = planRosterSumTime;
    }

    public BigDecimal getRealRosterSumTime() {
        return realRosterSumTime;
    }

    public void setRealRosterSumTime(BigDecimal realRosterSumTime) {
        this.realRosterSumTime = realRosterSumTime;
    }

    public Long getPlanRosterSumPersonNum() {
        return planRosterSumPersonNum;
    }

    public void setPlanRosterSumPersonNum(Long planRosterSumPersonNum) {
        this.planRosterSumPersonNum = planRosterSumPersonNum;
    }

    public Long getRealRosterSumPersonNum() {
        return realRosterSumPersonNum;
    }

    public void setRealRosterSumPersonNum(Long realRosterSumPersonNum) {
        this.realRosterSumPersonNum = realRosterSumPersonNum;
    }

    /**
     * 统计人力
     *
     * @param rosterShiftModels
     * @param shiftModelMap
     * @return
     */
    public static RosterSumModel countPersonSum(List<RosterShiftModel> rosterShiftModels, Map<String, ShiftModel> shiftModelMap) {
        RosterSumModel rosterSumModel = new RosterSumModel();
        // A linked map keeps rows in the order their dates are first met, with each model's plan
        // entries before its real entries; the list is not sorted here. The size is only a
        // capacity hint.
        Map<Date, RosterSummaryDTO> summaryDTOMap = Maps.newLinkedHashMapWithExpectedSize(rosterShiftModels.size());
        boolean rosterTimeStatisticsMode = RosterSysParamQueryUtil.getRosterTimeStatisticsMode();
        for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
            for (RosterInfoModel rosterInfoModel : rosterShiftModel.getPlanRosterList()) {
                // A new row starts with zero times and counts, so the additions below need no null
                // checks.
                RosterSummaryDTO rosterSummaryDTO = summaryDTOMap.computeIfAbsent(rosterInfoModel.getRosterDate(), RosterSummaryDTO::new);
                // The person is counted before the shift check, so an entry with no shift, or with
                // a shift missing from the map, still adds a person but no time. Example: two
                // models each planning Monday, one with a shift whose time is 8 and one with no
                // shift, give Monday 2 persons and time 8.
                rosterSummaryDTO.setPlanRosterPersonNum(rosterSummaryDTO.getPlanRosterPersonNum() + 1L);
                if (rosterInfoModel.getShiftId() == null) {
                    continue;
                }
                ShiftModel shiftModel = shiftModelMap.get(rosterInfoModel.getShiftId());
                if (shiftModel != null) {
                    rosterSummaryDTO.setPlanRosterTime(rosterSummaryDTO.getPlanRosterTime().add(shiftModel.getShiftTime(rosterTimeStatisticsMode)));
                }
            }
            // Real entries go into the same per-date rows; a date seen only here keeps plan values
            // of zero.
            for (RosterInfoModel rosterInfoModel : rosterShiftModel.getRealRosterList()) {
                RosterSummaryDTO rosterSummaryDTO = summaryDTOMap.computeIfAbsent(rosterInfoModel.getRosterDate(), RosterSummaryDTO::new);
                rosterSummaryDTO.setRealRosterPersonNum(rosterSummaryDTO.getRealRosterPersonNum() + 1L);
                if (rosterInfoModel.getShiftId() == null) {
                    continue;
                }
                ShiftModel shiftModel = shiftModelMap.get(rosterInfoModel.getShiftId());
                if (shiftModel != null) {
                    rosterSummaryDTO.setRealRosterTime(rosterSummaryDTO.getRealRosterTime().add(shiftModel.getShiftTime(rosterTimeStatisticsMode)));
                }
            }
        }
        // The totals below are sums over these rows, so they equal the totals over all entries. An
        // empty input gives an empty list and zero totals, not null.
        rosterSumModel.setRosterSummaryList(new ArrayList<>(summaryDTOMap.values()));

        // 统计总计
        Long planRosterPersonNum = rosterSumModel.getRosterSummaryList().stream().map(RosterSummaryDTO::getPlanRosterPersonNum).reduce(0L, Long::sum);
        Long realRosterPersonNum = rosterSumModel.getRosterSummaryList().stream().map(RosterSummaryDTO::getRealRosterPersonNum).reduce(0L, Long::sum);
        BigDecimal planRosterTime = rosterSumModel.getRosterSummaryList().stream().map(RosterSummaryDTO::getPlanRosterTime).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal realRosterTime = rosterSumModel.getRosterSummaryList().stream().map(RosterSummaryDTO::getRealRosterTime).reduce(BigDecimal.ZERO, BigDecimal::add);
        rosterSumModel.setPlanRosterSumTime(planRosterTime);
        rosterSumModel.setRealRosterSumTime(realRosterTime);
        rosterSumModel.setPlanRosterSumPersonNum(planRosterPersonNum);
        rosterSumModel.setRealRosterSumPersonNum(realRosterPersonNum);
        return rosterSumModel;
    }
}
