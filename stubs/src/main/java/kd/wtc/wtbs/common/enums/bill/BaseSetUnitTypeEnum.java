// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

/** Unit of a bill base set's submit-time limit (the combo values of e.g. "aheadperiod"): days, hours, attendance periods. */
public enum BaseSetUnitTypeEnum {

    DAY("D"),
    HOUR("H"),
    PERIOD("P");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
