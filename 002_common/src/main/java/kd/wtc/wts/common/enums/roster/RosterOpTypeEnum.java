/*
 * Lists every roster operation type with a coarse code, a detail code and a localized operation
 * name. Codes are shared: BATCH_ROSTER_PERSON and BATCH_ROSTER_ADMINORG both use "3", and
 * SYNC_ROSTER_FROM_ROSTERVIEW, SYNC_ROSTER_FROM_WORKSCH and SYNC_ROSTER_FROM_ATTFILE_AUTO all use
 * "4", so only the detail code tells them apart. Most constants reuse the generic label key
 * RosterOpTypeEnum_0, while the date type adjust, lock, unlock and complete kinds have their own
 * keys. RosterSourceEnum reads the SW_SHIFT_BILL detail code.
 */
package kd.wtc.wts.common.enums.roster;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @description: 排班操作类型
 */
public enum RosterOpTypeEnum {
    /**
     * 周期性排班-个人
     */
    CYCLE_ROSTER_PERSON("1", "A1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 复制排班-个人
     */
    COPY_ROSTER_PERSON("2", "B1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 批量排班-个人
     */
    BATCH_ROSTER_PERSON("3", "C1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 批量排班-行政组织
     */
    BATCH_ROSTER_ADMINORG("3", "C2", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 从考勤档案同步排班生成排班信息
     */
    SYNC_ROSTER_FROM_ATTFILE("5", "E1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 复制排班
     */
    SYNC_ROSTER_FROM_ROSTERVIEW("4", "D1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 从人员排班表同步排班
     */
    SYNC_ROSTER_FROM_WORKSCH("4", "D2", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 考勤档案变更自动同步排班
     */
    SYNC_ROSTER_FROM_ATTFILE_AUTO("4", "D3", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 排班批量处理
     */
    PERSON_ROSTER_BATCH_OP("6", "F1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 人员排班页面日期类型调整使用
     */
    PERSON_ROSTER_ADJUST_OP("100", "S1", new MultiLangEnumBridge("日期类型调整", "RosterOpTypeEnum_1", "wtc-wts-common")),
    /**
     * 排班日期类型调整
     */
    CELL_ROSTER_ADJUSTDATETYPE_OP("11", "G1", new MultiLangEnumBridge("日期类型调整", "RosterOpTypeEnum_1", "wtc-wts-common")),
    /**
     * 排班锁定
     */
    CELL_ROSTER_LOCK_OP("12", "G2", new MultiLangEnumBridge("锁定", "RosterOpTypeEnum_2", "wtc-wts-common")),
    /**
     * 排班解锁
     */
    CELL_ROSTER_UNLOCK_OP("13", "G3", new MultiLangEnumBridge("解锁", "RosterOpTypeEnum_3", "wtc-wts-common")),
    /**
     * 排班完成
     */
    CELL_ROSTER_COMPLETE_OP("14", "G4", new MultiLangEnumBridge("完成计划排班", "RosterOpTypeEnum_4", "wtc-wts-common")),
    /**
     * 一人一天一班接口表导入
     */
    TABLE_IMPORT_PERSON("15", "I1", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common")),
    /**
     * 单据触发生成排班
     */
    SW_SHIFT_BILL("7","SW", new MultiLangEnumBridge("排班", "RosterOpTypeEnum_0", "wtc-wts-common"));

    /**
     * Coarse type code; it is not unique across constants, so it cannot pick out a single
     * constant.
     */
    private final String code;
    /**
     * Code that differs for every constant, e.g. C2 for batch rostering of an administrative
     * organization.
     */
    private final String detailCode;
    /**
     * Callers load the localized text from this bridge themselves, since no method here does.
     */
    private MultiLangEnumBridge operateName;


    RosterOpTypeEnum(String code, String detailCode, MultiLangEnumBridge operateName) {
        this.code = code;
        this.detailCode = detailCode;
        this.operateName = operateName;
    }

    public String getCode() {
        return code;
    }

    public String getDetailCode() {
        return detailCode;
    }

    public MultiLangEnumBridge getOperateName() {
        return operateName;
    }
}
