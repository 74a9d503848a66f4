package kd.wtc.wts.common.constants.roster;

/**
 * @description: 考勤排班扩展场景编码
 */
public interface RosterExtCaseConst {

    /**
     * 排班视图自定义控件扩展
     */
    String ROSTER_VIEW_CUSTOM_CASE_NUMBER = "kd.sdk.wtc.wts.business.roster.RosterViewCustomExt";
}
