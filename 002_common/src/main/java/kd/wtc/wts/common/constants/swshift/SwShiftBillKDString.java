/*
 * Localized message texts for the swap-shift bill. Most methods return ResManager.loadKDString of
 * a default text under their own SwShiftBillKDString_NN key and the shared PROJECT_NAME. Any
 * arguments fill the numbered %n$s placeholders in order. The class holds no state.
 * buildUnitInfoByBaseSet yields the number-plus-unit text that the duration parameter of advance,
 * maxAdvance and after describes.
 */
package kd.wtc.wts.common.constants.swshift;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 调班单本地化字符串工具
 */
public final class SwShiftBillKDString {

    /**
     * Passed with every key, so each lookup resolves against this project's resources.
     */
    private static final String PROJECT_NAME = "wtc-wts-common";

    /**
     * Only static helpers; no instances are made.
     */
    private SwShiftBillKDString() {
    }

    public static String minEntryNumTip() {
        return ResManager.loadKDString("请至少添加一条调班明细。", "SwShiftBillKDString_01", PROJECT_NAME);
    }

    /**
     * The field name ends up inside full-width quote marks in the message.
     */
    public static String fillFieldTip(String fieldName) {
        return ResManager.loadKDString("请填写“%1$s”。", "SwShiftBillKDString_02", PROJECT_NAME, fieldName);
    }

    /**
     * 最早提交时间，参数：时长（如“3天”）
     */
    public static String advance(String unitInfo) {
        return ResManager.loadKDString("最早只能提前%1$s提交申请。", "SwShiftBillKDString_03", PROJECT_NAME, unitInfo);
    }

    /**
     * 最晚提交时间，参数：时长
     */
    public static String maxAdvance(String unitInfo) {
        return ResManager.loadKDString("最晚需提前%1$s提交申请。", "SwShiftBillKDString_04", PROJECT_NAME, unitInfo);
    }

    /**
     * 补提交时间，参数：时长
     */
    public static String after(String unitInfo) {
        return ResManager.loadKDString("调班日期后%1$s内可补提交申请，已超过补提交时间。", "SwShiftBillKDString_05", PROJECT_NAME, unitInfo);
    }

    /**
     * 提交时间限制的时长：数值加单位（day 天、hour 小时、minute 分钟）
     */
    public static String buildUnitInfoByBaseSet(Number limitNum, String limitUnit) {
        // Picks the unit word first, then appends it to the number.
        String unit;
        // The literal is the receiver, so a null limitUnit fails both tests instead of throwing.
        if ("hour".equals(limitUnit)) {
            unit = ResManager.loadKDString("小时", "SwShiftBillKDString_06", PROJECT_NAME);
        } else if ("minute".equals(limitUnit)) {
            unit = ResManager.loadKDString("分钟", "SwShiftBillKDString_07", PROJECT_NAME);
        } else {
            // Any other unit, including null or an unknown code, is shown as days.
            unit = ResManager.loadKDString("天", "SwShiftBillKDString_08", PROJECT_NAME);
        }
        // A null limitNum prints as 0, and a number prints by toString, so (3, "hour") gives
        // "3小时", (2.5, "minute") gives "2.5分钟" and (null, null) gives "0天".
        return (limitNum == null ? 0 : limitNum) + unit;
    }

    public static String attachmentMustTip() {
        return ResManager.loadKDString("请上传附件。", "SwShiftBillKDString_09", PROJECT_NAME);
    }

    public static String reasonMustTip() {
        return ResManager.loadKDString("请填写调班原因。", "SwShiftBillKDString_10", PROJECT_NAME);
    }

    public static String unAllowDateTypeAdjInHolidayTip(String date) {
        return ResManager.loadKDString("%1$s为节假日，不可调整日期类型。", "SwShiftBillKDString_11", PROJECT_NAME, date);
    }

    public static String unAllowDateTypeAdjTip() {
        return ResManager.loadKDString("调班规则不允许调整日期类型。", "SwShiftBillKDString_12", PROJECT_NAME);
    }

    public static String modRosterNoChangeTip() {
        return ResManager.loadKDString("调后班次、日期类型与调前一致，请修改。", "SwShiftBillKDString_13", PROJECT_NAME);
    }

    /**
     * Argument order matters: person name first, then shift name.
     */
    public static String shiftNoRightTip(String personName, String shiftName) {
        return ResManager.loadKDString("%1$s没有班次“%2$s”的使用权限。", "SwShiftBillKDString_14", PROJECT_NAME, personName, shiftName);
    }

    /**
     * Shift name fills %1$s and the date %2$s, the reverse of the person-first messages.
     */
    public static String shiftUnEffectiveTip(String shiftName, String date) {
        return ResManager.loadKDString("班次“%1$s”在%2$s尚未生效。", "SwShiftBillKDString_15", PROJECT_NAME, shiftName, date);
    }

    public static String notSameAdminOrgTip(String personName, String toPersonName) {
        return ResManager.loadKDString("%1$s与%2$s不在同一行政组织，不可换班。", "SwShiftBillKDString_16", PROJECT_NAME, personName, toPersonName);
    }

    public static String lockRosterTip(String personName, String date) {
        return ResManager.loadKDString("%1$s在%2$s的排班已锁定，不可调班。", "SwShiftBillKDString_17", PROJECT_NAME, personName, date);
    }

    public static String planCompleteTip(String personName, String date) {
        return ResManager.loadKDString("%1$s在%2$s已完成计划排班，不可调班。", "SwShiftBillKDString_18", PROJECT_NAME, personName, date);
    }

    /**
     * 参数：姓名、日期、班次类型名称（计划排班/实际排班）
     */
    public static String unAllowSwShiftTypeTip(String personName, String date, String rosterTypeName) {
        return ResManager.loadKDString("%1$s在%2$s的调班规则不允许调整%3$s。", "SwShiftBillKDString_19", PROJECT_NAME, personName, date, rosterTypeName);
    }

    public static String noRosterDataTip(String personName, String date) {
        return ResManager.loadKDString("%1$s在%2$s没有排班数据。", "SwShiftBillKDString_20", PROJECT_NAME, personName, date);
    }

    public static String inAuditRepeatDateTip(String personName, String date) {
        return ResManager.loadKDString("%1$s在%2$s已有审批中的调班申请，不可重复申请。", "SwShiftBillKDString_21", PROJECT_NAME, personName, date);
    }

    public static String currBillRepeatDateTip(String personName, String date) {
        return ResManager.loadKDString("本单中%1$s在%2$s有多条调班明细，不可重复申请。", "SwShiftBillKDString_22", PROJECT_NAME, personName, date);
    }

    public static String selfRepeatDateTip() {
        return ResManager.loadKDString("交换日期不能与调班日期相同。", "SwShiftBillKDString_23", PROJECT_NAME);
    }

    /**
     * Placeholders take person name, file number and date, in that order.
     */
    public static String fileUnEffectiveTip(String personName, String fileNumber, String date) {
        return ResManager.loadKDString("%1$s（%2$s）的考勤档案在%3$s尚未生效。", "SwShiftBillKDString_24", PROJECT_NAME, personName, fileNumber, date);
    }

    public static String fileStopAttTip(String personName, String fileNumber, String date) {
        return ResManager.loadKDString("%1$s（%2$s）的考勤档案在%3$s已停止考勤。", "SwShiftBillKDString_25", PROJECT_NAME, personName, fileNumber, date);
    }

    public static String fileNoHasVersionRightTip(String personName, String date) {
        return ResManager.loadKDString("没有%1$s在%2$s的考勤档案权限。", "SwShiftBillKDString_26", PROJECT_NAME, personName, date);
    }

    /**
     * Frozen range start comes first, then end.
     */
    public static String fileFrozenTip(String frozenStartDate, String frozenEndDate) {
        return ResManager.loadKDString("考勤档案在%1$s至%2$s期间已冻结，不可调班。", "SwShiftBillKDString_27", PROJECT_NAME, frozenStartDate, frozenEndDate);
    }

    /**
     * 名称加引号的格式，一个%s
     */
    public static String quoteMark() {
        // Returns a pattern, not a finished text: no arguments are passed, so the plain %s is left
        // for the caller to fill with one name.
        return ResManager.loadKDString("“%s”", "SwShiftBillKDString_28", PROJECT_NAME);
    }

    /**
     * 参数：日期、支持的调班类型（已加引号，逗号分隔）、当前调班类型名称
     */
    public static String noMatchSwShiftTypeTip(String date, String supportTypes, String swTypeName) {
        // supportTypes is inserted as given, with the current type's name quoted after it.
        return ResManager.loadKDString("%1$s的调班规则仅支持%2$s，不支持“%3$s”。", "SwShiftBillKDString_29", PROJECT_NAME, date, supportTypes, swTypeName);
    }

    public static String noMatchBaseSetTip(String personName, String date) {
        return ResManager.loadKDString("%1$s在%2$s未匹配到调班规则。", "SwShiftBillKDString_30", PROJECT_NAME, personName, date);
    }

    /**
     * Only the chosen key is loaded: true gives the rest word, false the work word.
     */
    public static String getShiftOffDesc(boolean isOff) {
        return isOff ? ResManager.loadKDString("休息", "SwShiftBillKDString_31", PROJECT_NAME)
                : ResManager.loadKDString("工作", "SwShiftBillKDString_32", PROJECT_NAME);
    }

    public static String applyName() {
        return ResManager.loadKDString("调班申请", "SwShiftBillKDString_33", PROJECT_NAME);
    }

    /**
     * The person's name fills the single placeholder of the bill title.
     */
    public static String getBillHeadName(String personName) {
        return ResManager.loadKDString("%1$s的调班申请", "SwShiftBillKDString_34", PROJECT_NAME, personName);
    }

    public static String changeOrgTip() {
        return ResManager.loadKDString("切换考勤管理组织将清空已选择的人员和考勤档案，是否继续？", "SwShiftBillKDString_35", PROJECT_NAME);
    }

    /**
     * seq is a string here, so the caller converts the row number before this builds the row
     * prefix.
     */
    public static String entryIndex(String seq) {
        return ResManager.loadKDString("第%1$s行：", "SwShiftBillKDString_36", PROJECT_NAME, seq);
    }

    public static String swDateFillTip() {
        return ResManager.loadKDString("请先填写调班日期。", "SwShiftBillKDString_37", PROJECT_NAME);
    }

    public static String noPlanTip() {
        return ResManager.loadKDString("当前考勤档案未分配调班方案，不可申请调班。", "SwShiftBillKDString_38", PROJECT_NAME);
    }

    public static String swShiftTypeChangeTip() {
        return ResManager.loadKDString("调班类型已切换，本条明细未添加。", "SwShiftBillKDString_39", PROJECT_NAME);
    }
}
