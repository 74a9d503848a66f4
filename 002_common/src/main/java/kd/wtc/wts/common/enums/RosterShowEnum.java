/*
 * Lists the four ways a roster view can show planned and actual shifts, from both to none.
 */
package kd.wtc.wts.common.enums;

public enum RosterShowEnum {
    /**
     * 实际计划班次都显示
     */
    SHOW_ALL,
    /**
     * 只显示计划班次，实际班次不显示
     */
    SHOW_PLAN,
    /**
     * 只显示实际班次，计划班次不显示
     */
    SHOW_REAL,
    /**
     * 不显示班次
     */
    SHOW_NO;
}
