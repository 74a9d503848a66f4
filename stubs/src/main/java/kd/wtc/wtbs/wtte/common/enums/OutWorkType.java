// Stand-in for Kingdee Cosmic kd.wtc.wtbs.wtte.common.enums.OutWorkType, written from the project's callers.
package kd.wtc.wtbs.wtte.common.enums;

/** Kind of a shift time segment (wtbd_shift entry "outworktype"). */
public enum OutWorkType {

    /** A break: not counted as working time. */
    BREAK("B");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
