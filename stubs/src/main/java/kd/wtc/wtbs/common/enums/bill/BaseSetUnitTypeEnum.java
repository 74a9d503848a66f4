// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

/** Unit of a bill base set's submit-time limit (the combo values of e.g. "aheadperiod"). */
public enum BaseSetUnitTypeEnum {

    DAY("D", "天"),
    HOUR("H", "小时"),
    PERIOD("P", "考勤期间");

    private final String code;
    private final String text;

    BaseSetUnitTypeEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(text, "BaseSetUnitTypeEnum_" + code, "wtc-wtbs-common");
    }

    public static BaseSetUnitTypeEnum from(String code) {
        for (BaseSetUnitTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
