/*
 * Holds one person's roster: the person record, a planned list and an actual list of per-day
 * roster entries, and failure messages that are left out of JSON. The date getters read only the
 * first and last entry of each list, so each list must be kept in roster-date order. They return
 * the widest range across both lists, or null when both are empty. collectDate writes day-type
 * counts onto the person, so rosterPerson must be set before it runs.
 */
package kd.wtc.wts.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wts.common.model.roster.FailMsgVo;

/**
 * <p>排班对象模型</p>
 *
 */
public class RosterShiftModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6024249909582472586L;

    /**
     * 排班人员模型
     */
    private RosterPersonModel rosterPerson;

    /**
     * 临时排班
     */
    private List<RosterInfoModel> planRosterList;

    /**
     * 排班实际结果
     */
    private List<RosterInfoModel> realRosterList;

    /**
     * 未执行的失败信息
     */
    @JsonIgnore
    private List<FailMsgVo> unExeFailMsgVo;


    /**
     * Starts both lists empty. The no-argument constructor leaves every field null, so toArray and
     * collectDate need the setters called first.
     */
    public RosterShiftModel(RosterPersonModel rosterPerson) {
        this.rosterPerson = rosterPerson;
        this.planRosterList = Lists.newArrayListWithExpectedSize(16);
        this.realRosterList = Lists.newArrayListWithExpectedSize(16);
    }

    public RosterShiftModel() {

    }

    public RosterPersonModel getRosterPerson() {
        return rosterPerson;
    }

    public void setRosterPerson(RosterPersonModel rosterPerson) {
        this.rosterPerson = rosterPerson;
    }

    public List<RosterInfoModel> getPlanRosterList() {
        return planRosterList;
    }

    public void setPlanRosterList(List<RosterInfoModel> planRosterList) {
        this.planRosterList = planRosterList;
    }

    public List<RosterInfoModel> getRealRosterList() {
        return realRosterList;
    }

    public void setRealRosterList(List<RosterInfoModel> realRosterList) {
        this.realRosterList = realRosterList;
    }

    public List<FailMsgVo> getUnExeFailMsgVo() {
        return unExeFailMsgVo;
    }

    public void setUnExeFailMsgVo(List<FailMsgVo> unExeFailMsgVo) {
        this.unExeFailMsgVo = unExeFailMsgVo;
    }

    /**
     * 获取排班开始日期
     */
    @JsonIgnore
    public Date getStartDate() {
        // 临时排班开始日期
        Date planStartDate = !CollectionUtils.isEmpty(this.planRosterList) ? this.planRosterList.get(0).getRosterDate() : null;
        // 实际排班开始日期
        Date realStartDate = !CollectionUtils.isEmpty(this.realRosterList) ? this.realRosterList.get(0).getRosterDate() : null;

        // Returns the earlier of the two first dates. With a planned start on the 3rd and an
        // actual start on the 1st, it returns the 1st. On equal dates the actual date is returned.
        if (planStartDate != null && realStartDate != null) {
            return planStartDate.compareTo(realStartDate) < 0 ? planStartDate : realStartDate;
        }
        if (planStartDate != null) {
            return planStartDate;
        }
        return realStartDate;
    }

    /**
     * 获取排班结束日期
     */
    @JsonIgnore
    public Date getEndDate() {
        // 临时排班结束日期
        Date planEndDate = !CollectionUtils.isEmpty(this.planRosterList) ? this.planRosterList.get(this.planRosterList.size() - 1).getRosterDate() : null;
        // 实际排班结束日期
        Date realEndDate = !CollectionUtils.isEmpty(this.realRosterList) ? this.realRosterList.get(this.realRosterList.size() - 1).getRosterDate() : null;
        // Returns the later of the two last dates. On equal dates the actual date is returned.
        if (planEndDate != null && realEndDate != null) {
            return planEndDate.compareTo(realEndDate) > 0 ? planEndDate : realEndDate;
        }
        if (planEndDate != null) {
            return planEndDate;
        }
        return realEndDate;
    }

    /**
     * 汇总班次信息
     */
    public void collectDate() {
        List<RosterInfoModel> dataList;
        // The planned list wins whenever it has entries, and the actual list is then ignored
        // entirely. The actual list is used only when the planned list is null or empty.
        if (!CollectionUtils.isEmpty(planRosterList)) {
            dataList = planRosterList;
        } else {
            dataList = realRosterList;
        }
        // When both lists are empty, the person's existing counts are left unchanged rather than
        // reset to zero.
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // Entries with any other attribute, or none, fall into no count. Five workdays and two
        // offdays give workDay 5, restDay 2 and holiday 0.
        long holidayCount = dataList.stream().filter(rim -> DateAttribute.HOLIDAY == rim.getDateAttribute()).count();
        long workDayCount = dataList.stream().filter(rim -> DateAttribute.WORKDAY == rim.getDateAttribute()).count();
        long restDayCount = dataList.stream().filter(rim -> DateAttribute.OFFDAY == rim.getDateAttribute()).count();
        this.rosterPerson.setWorkDay(workDayCount);
        this.rosterPerson.setHoliday(holidayCount);
        this.rosterPerson.setRestDay(restDayCount);
    }

    /**
     * Returns three elements: the person's array, then one list of arrays for the planned entries
     * and one for the actual entries.
     */
    public Object[] toArray() {
        return new Object[]{
                this.getRosterPerson().toArray(),
                this.getPlanRosterList().stream().map(RosterInfoModel::toArray).collect(Collectors.toList()),
                this.getRealRosterList().stream().map(RosterInfoModel::toArray).collect(Collectors.toList())
        };
    }
}
