// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums;

/** Bill kinds whose list date filter range is a system parameter (app "wtp"). */
public enum BillSystemParamConfigEnum {

    SHIFT("swshiftrange", "swshiftrangeunit");

    private final String rangeKey;
    private final String unitKey;

    BillSystemParamConfigEnum(String rangeKey, String unitKey) {
        this.rangeKey = rangeKey;
        this.unitKey = unitKey;
    }

    /** Parameter holding the maximal span (a number). */
    public String getRangeKey() {
        return rangeKey;
    }

    /** Parameter holding the span's unit ("D" day, "M" month, "Y" year). */
    public String getUnitKey() {
        return unitKey;
    }
}
