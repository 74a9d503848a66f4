/*
 * Holds the user-facing text templates for attendance rostering as fields of a Java interface, so
 * each field is implicitly public, static and final and is created once when the interface is
 * initialized. Every constant is a MultiLangEnumBridge built from the same three kinds of
 * argument: a Chinese default template, an identifier of the form RosterKDString_NN, and
 * PROJECT_NAME. Two placeholder styles appear: indexed braces such as {0} through {4}, and
 * printf-style markers such as %s and %1$s. Callers must fill each template in the style it uses.
 * Identifiers do not follow field order; for example, ERR_TASK_SUBMIT uses RosterKDString_40 and
 * sits between _20 and _21.
 */
package kd.wtc.wts.common.constants.roster;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @description: 考勤排班本地化字符串工具
 */
public interface RosterKDString {

    /**
     * Passed as the third constructor argument to every constant below, so changing this one value
     * changes it for all of them at once. For example, LOG_ALL_TAB_NAME is built from
     * "执行档案数（{0}）", "RosterKDString_01" and this string. Because the value is a String literal
     * assigned to a final field, it is a compile-time constant. Code compiled against it therefore
     * holds its own copy and needs recompiling to see a new value.
     */
    String PROJECT_NAME = "wtc-wts-common";

    /**
     * 日志明细Tab页签- 执行档案数
     */
    MultiLangEnumBridge LOG_ALL_TAB_NAME = new MultiLangEnumBridge("执行档案数（{0}）", "RosterKDString_01", PROJECT_NAME);
    /**
     * 日志明细Tab页签- 成功
     */
    MultiLangEnumBridge LOG_SUCC_TAB_NAME = new MultiLangEnumBridge("成功（{0}）", "RosterKDString_02", PROJECT_NAME);
    /**
     * 日志明细Tab页签- 失败
     */
    MultiLangEnumBridge LOG_FAIL_TAB_NAME = new MultiLangEnumBridge("失败（{0}）", "RosterKDString_03", PROJECT_NAME);
    /**
     * 提示-请先选择数据
     */
    MultiLangEnumBridge TIP_CHOOSE_DATA = new MultiLangEnumBridge("请先选择数据。", "RosterKDString_04", PROJECT_NAME);

    /**
     * 提醒标题- 批量排班提醒
     */
    MultiLangEnumBridge TITLE_BATCH_ROSTER_TIP = new MultiLangEnumBridge("批量排班提醒", "RosterKDString_05", PROJECT_NAME);

    /**
     * 提醒内容- 【{0}】任务执行成功，版本号：{1}，参与数：{2}，排班成功：{3}，排班失败：{4}
     */
    MultiLangEnumBridge CONTENT_BATCH_ROSTER_TIP = new MultiLangEnumBridge("【{0}】任务执行成功，版本号：{1}，参与数：{2}，排班成功：{3}，排班失败：{4}", "RosterKDString_06", PROJECT_NAME);
    /**
     * 提示- 请为所有单元格添加班次。
     */
    MultiLangEnumBridge TIP_ADD_SHIFT_ROSTER = new MultiLangEnumBridge("请为所有单元格添加班次。", "RosterKDString_07", PROJECT_NAME);
    /**
     * 提示- 相邻班次存在时段重叠，请先调整后再操作。
     */
    MultiLangEnumBridge TIP_SHIFT_TIME_CROSS_ROSTER = new MultiLangEnumBridge("相邻班次存在时段重叠，请先调整后再操作。", "RosterKDString_08", PROJECT_NAME);
    /**
     * 提示-基于时间范围内，所选来源考勤人存在未排班数据，请核对。
     */
    MultiLangEnumBridge TIP_EMPTY_INFO_COPY_ROSTER = new MultiLangEnumBridge("基于时间范围内，所选来源考勤人存在未排班数据，请核对。", "RosterKDString_09", PROJECT_NAME);
    /**
     * 提示-选择的数据没有失败详情。
     */
    MultiLangEnumBridge TIP_STATUS_NO_FAIL_LOG = new MultiLangEnumBridge("选择的数据没有失败详情。", "RosterKDString_10", PROJECT_NAME);
    /**
     * 提示-请先选择时间范围。
     */
    MultiLangEnumBridge TIP_SELECT_DATETIMERANGE = new MultiLangEnumBridge("请先选择时间范围。", "RosterKDString_11", PROJECT_NAME);
    /**
     * 按天，{0}天循环
     */
    MultiLangEnumBridge FMT_CYCLE_MODE_DAY = new MultiLangEnumBridge("按天，{0}天循环", "RosterKDString_12", PROJECT_NAME);
    /**
     * 按周，{0}周循环
     */
    MultiLangEnumBridge FMT_CYCLE_MODE_WEEK = new MultiLangEnumBridge("按周，{0}周循环", "RosterKDString_13", PROJECT_NAME);
    /**
     * 异常详情
     */
    MultiLangEnumBridge OP_LOG_VIEWDETAIL = new MultiLangEnumBridge("异常详情", "RosterKDString_14", PROJECT_NAME);
    /**
     * 请选择排班人员。
     */
    MultiLangEnumBridge TIP_CYCLE_ROSTER_SELECT_PERSON = new MultiLangEnumBridge("请选择排班人员。", "RosterKDString_15", PROJECT_NAME);
    /**
     * 按人员（{0}）
     */
    MultiLangEnumBridge TAB_PERSON = new MultiLangEnumBridge("按人员（{0}）", "RosterKDString_16", PROJECT_NAME);
    /**
     * 按行政组织（{0}）
     */
    MultiLangEnumBridge TAB_ADMINORG = new MultiLangEnumBridge("按行政组织（{0}）", "RosterKDString_17", PROJECT_NAME);
    /**
     * 提示-请稍后。
     */
    MultiLangEnumBridge TIP_WAITTING = new MultiLangEnumBridge("请稍后。", "RosterKDString_18", PROJECT_NAME);
    /**
     * 任务被终止。
     */
    MultiLangEnumBridge DESC_TASK_STOP = new MultiLangEnumBridge("任务被终止。", "RosterKDString_19", PROJECT_NAME);
    /**
     * 开始时间和结束时间跨度不能超过两个月。
     */
    MultiLangEnumBridge TIP_TIME_DURATION = new MultiLangEnumBridge("开始时间和结束时间跨度不能超过两个月。", "RosterKDString_20", PROJECT_NAME);
    /**
     * 任务提交失败。
     */
    MultiLangEnumBridge ERR_TASK_SUBMIT = new MultiLangEnumBridge("任务提交失败。", "RosterKDString_40", PROJECT_NAME);
    /**
     * 计划
     */
    MultiLangEnumBridge PLAN_ROSTER = new MultiLangEnumBridge("计划", "RosterKDString_21", PROJECT_NAME);
    /**
     * 实际
     */
    MultiLangEnumBridge ACTUAL_ROSTER = new MultiLangEnumBridge("实际", "RosterKDString_22", PROJECT_NAME);
    /**
     * {0}的{1}未生效，不可排班，请先调整后再操作。
     */
    MultiLangEnumBridge EFF_FIRST_START_DATE_STRING = new MultiLangEnumBridge("{0}的{1}未生效，不可排班，请先调整后再操作。", "RosterKDString_23", PROJECT_NAME);
    /**
     * {0}在{1}与{2}班次存在时段重叠，请先调整后再操作。
     */
    MultiLangEnumBridge SHIFT_OVERLAP_VALID_STRING = new MultiLangEnumBridge("{0}在{1}与{2}班次存在时段重叠，请先调整后再操作。", "RosterKDString_24", PROJECT_NAME);
    /**
     * 按行政组织排班
     */
    MultiLangEnumBridge OP_NAME_ORG_ROSTER = new MultiLangEnumBridge("按行政组织排班", "RosterKDString_25", PROJECT_NAME);
    /**
     * %1$s：%2$s与%3$s班次存在时段重叠，请先调整后再操作。
     */
    MultiLangEnumBridge TIP_ORG_ROSTER_SHIFT_OVERLAP = new MultiLangEnumBridge("%1$s：%2$s与%3$s班次存在时段重叠，请先调整后再操作。", "RosterKDString_26", PROJECT_NAME);
    /**
     * %1$s：%2$s的班次“%3$s”未生效，请先调整后再操作。
     */
    MultiLangEnumBridge TIP_ORG_ROSTER_INVALID_SHIFT = new MultiLangEnumBridge("%1$s：%2$s的班次“%3$s”未生效，请先调整后再操作。", "RosterKDString_27", PROJECT_NAME);
    /**
     * %1$s：%2$s班次已锁定，不可排班。
     */
    MultiLangEnumBridge TIP_ORG_ROSTER_LOCKED = new MultiLangEnumBridge("%1$s：%2$s班次已锁定，不可排班。", "RosterKDString_28", PROJECT_NAME);

    /**
     * 任务运行中，请稍候。
     */
    MultiLangEnumBridge TIP_TASKING = new MultiLangEnumBridge("任务运行中，请稍候。", "RosterKDString_30", PROJECT_NAME);
    /**
     * 该日期范围内人员档案没有关联工作日程表。
     */
    MultiLangEnumBridge TIP_NOT_RELATED_WORKSCH = new MultiLangEnumBridge("该日期范围内人员档案没有关联工作日程表。", "RosterKDString_31", PROJECT_NAME);
    /**
     * 未执行档案数({0})
     */
    MultiLangEnumBridge LOG_UNEXE_TAB_NAME = new MultiLangEnumBridge("未执行档案数({0})", "RosterKDString_32", PROJECT_NAME);
    /**
     * 处理结果
     */
    MultiLangEnumBridge OP_RESULT_POP_CAPTION = new MultiLangEnumBridge("处理结果", "RosterKDString_33", PROJECT_NAME);
    /**
     * %s小时
     */
    MultiLangEnumBridge HOUR = new MultiLangEnumBridge("%s小时", "RosterKDString_34", PROJECT_NAME);
    /**
     * %s分钟
     */
    MultiLangEnumBridge MINUTE = new MultiLangEnumBridge("%s分钟", "RosterKDString_35", PROJECT_NAME);
    /**
     * %s秒
     */
    MultiLangEnumBridge SECOND = new MultiLangEnumBridge("%s秒", "RosterKDString_36", PROJECT_NAME);
    /**
     * 标题 排班任务详情-%s
     */
    MultiLangEnumBridge TITLE_TASK = new MultiLangEnumBridge("排班任务详情-%s", "RosterKDString_37", PROJECT_NAME);
    /**
     * 考勤排班
     */
    MultiLangEnumBridge NAME_ROSTER_TASK = new MultiLangEnumBridge("考勤排班", "RosterKDString_38", PROJECT_NAME);
    /**
     * 任务正在终止，请稍候。
     */
    MultiLangEnumBridge TIP_TASKENDING = new MultiLangEnumBridge("任务正在终止，请稍候。", "RosterKDString_39", PROJECT_NAME);
    /**
     * 无可执行该操作的排班数据。
     */
    MultiLangEnumBridge TIP_NO_DATA = new MultiLangEnumBridge("无可执行该操作的排班数据。", "RosterKDString_41", PROJECT_NAME);

    /**
     * 该日期的排班正在调班申请流程中，暂不可调整。
     */
    MultiLangEnumBridge SWS_BILL_AUDIT_TIP = new MultiLangEnumBridge("该日期的排班正在调班申请流程中，暂不可调整。", "RosterKDString_42", PROJECT_NAME);
}
