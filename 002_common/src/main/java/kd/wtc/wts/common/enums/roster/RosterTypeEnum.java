/*
 * Distinguishes planned ("0") from actual ("1") roster records and gives each a localized label.
 */
package kd.wtc.wts.common.enums.roster;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 排班类型
 */
public enum  RosterTypeEnum {
    /**
     * 计划
     */
    PLAN("0"),
    /**
     * 实际
     */
    ACTUAL("1")
    ;

    private final String value ;

    RosterTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the localized label for "0" or "1"; any other value, null included, gives an empty
     * string rather than null.
     */
    public static String getDesc(String value){
        if (PLAN.getValue().equals(value)) {
            return ResManager.loadKDString("计划","RosterKDString_21","wtc-wts-common");
        }
        if (ACTUAL.getValue().equals(value)) {
            return ResManager.loadKDString("实际","RosterKDString_22","wtc-wts-common");
        }
        return "";
    }
}
