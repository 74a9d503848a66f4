/*
 * Maps batch roster operation codes to localized display names, and getName turns an operation
 * code string into its name.
 */
package kd.wtc.wts.common.enums.roster;

import java.util.stream.Stream;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum RosterBatchOpTypeEnum {
    LOCK("lockpersonroster", new MultiLangEnumBridge("批量锁定", "RosterBatchOperateValidator_0", "wtc-wts-common")),
    UNLOCK("unlockpersonroster",new MultiLangEnumBridge("批量解锁", "RosterBatchOperateValidator_1", "wtc-wts-common")),
    COMPLETE_PERSON_ROSTER("completepersonroster", new MultiLangEnumBridge("完成计划排班", "RosterBatchOperateValidator_2", "wtc-wts-common")),
    DATETYPE_ADJUST("datetypeadjust", new MultiLangEnumBridge("日期类型调整", "RosterBatchOpTypeEnum_3", "wtc-wts-common")),
    VIEW_LOCK("lock", new MultiLangEnumBridge("锁定", "RosterBatchOpTypeEnum_4", "wtc-wts-common")),
    VIEW_UNLOCK("unlock", new MultiLangEnumBridge("解锁", "RosterBatchOpTypeEnum_5", "wtc-wts-common")),
    BATCH_LOCK_ORG("lockorgroster", new MultiLangEnumBridge("锁定", "RosterBatchOpTypeEnum_4", "wtc-wts-common")),
    BATCH_UNLOCK_ORG("unlockorgroster", new MultiLangEnumBridge("解锁", "RosterBatchOpTypeEnum_5", "wtc-wts-common")),
    ;
    /**
     * Stores the operation code in the public CODE field and keeps the name bridge, so the label
     * is loaded in the current language each time getName runs rather than once at class load.
     */
    RosterBatchOpTypeEnum(String code, MultiLangEnumBridge nameBridge){
        CODE = code;
        this.nameBridge = nameBridge;
    }

    public final String CODE;
    private MultiLangEnumBridge nameBridge;

    /**
     * Scans the values in declaration order and returns the first match's label, so VIEW_LOCK and
     * BATCH_LOCK_ORG yield the same text from key RosterBatchOpTypeEnum_4; an unknown or null code
     * returns null.
     */
    public static String getName(String code){
        return Stream.of(RosterBatchOpTypeEnum.values())
                .filter(val -> val.CODE.equals(code))
                .findFirst()
                .map(val -> val.nameBridge.loadKDString())
                .orElseGet(() -> null);
    }
}
