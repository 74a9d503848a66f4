/*
 * Carries the filter for loading roster grid data: a filter string, the chosen persons, a date
 * range, whether plan rosters are needed and a whole-grid payload. Setters return this, so a
 * filter can be built in one chained expression.
 */
package kd.wtc.wts.common.model;

import java.util.Date;
import java.util.Set;

/**
 * Fields are package-private, so classes in this package can read them without the getters.
 */
public class RosterFilterModel {
    /**
     * 过滤参数
     */
    String filterParam;
    /**
     * 所选个人
     */
    Set<Long> selectPersons;
    /**
     * 排班开始日期
     */
    Date startDate;
    /**
     * 排班结束日期
     */
    Date endDate;
    /**
     * 是否拉取排班计划数据
     */
    boolean isNeedPlanRoster;

    /**
     * 拉取全部数据场景整体数据
     */
    String gridDataByFilter;

    /**
     * isNeedPlanRoster and getNeedPlanRoster both return the same flag, which stays false until
     * setNeedPlanRoster sets it.
     */
    public boolean isNeedPlanRoster() {
        return isNeedPlanRoster;
    }

    public String getGridDataByFilter() {
        return gridDataByFilter;
    }

    public RosterFilterModel setGridDataByFilter(String gridDataByFilter) {
        this.gridDataByFilter = gridDataByFilter;
        return this;
    }

    public Set<Long> getSelectPersons() {
        return selectPersons;
    }

    public RosterFilterModel setSelectPersons(Set<Long> selectPersons) {
        this.selectPersons = selectPersons;
        return this;
    }

    public String getFilterParam() {
        return filterParam;
    }

    public RosterFilterModel setFilterParam(String filterParam) {
        this.filterParam = filterParam;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public RosterFilterModel setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RosterFilterModel setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean getNeedPlanRoster() {
        return isNeedPlanRoster;
    }

    public RosterFilterModel setNeedPlanRoster(boolean needPlanRoster) {
        isNeedPlanRoster = needPlanRoster;
        return this;
    }


}
