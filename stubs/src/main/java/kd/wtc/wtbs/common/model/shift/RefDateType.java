// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.shift.RefDateType, written from the project's callers.
package kd.wtc.wtbs.common.model.shift;

/** Reference day of a shift time (wtbd_shift referencestartday/referenceendday, detail refstartday/refendday). */
public enum RefDateType {

    PREDAY("-1", -1),
    TODAY("0", 0),
    NEXTDAY("1", 1);

    public final String code;
    private final int dayOffset;

    RefDateType(String code, int dayOffset) {
        this.code = code;
        this.dayOffset = dayOffset;
    }

    public String getCode() {
        return code;
    }

    /** Seconds of the time counted from the start of the roster day. */
    public int getAdjustSecond(int secondsOfDay) {
        return secondsOfDay + dayOffset * 86400;
    }

    /** By code; null when the code is empty or unknown. */
    public static RefDateType from(String code) {
        for (RefDateType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
