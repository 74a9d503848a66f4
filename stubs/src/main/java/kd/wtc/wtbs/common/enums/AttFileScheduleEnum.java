// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.AttFileScheduleEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums;

/**
 * Kinds of attendance-file assignments (档案排程); the key is the base-data field of the assignment
 * row that points at the assigned object, e.g. "ws.id" (callers also read "ws.shiftmode.datetypeadj").
 */
public enum AttFileScheduleEnum {

    WS("ws"),
    SWSHIFT("swshiftplan");

    private final String key;

    AttFileScheduleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
