// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.workschedule;

/** Preset wtbd_datetype rows the project refers to by id. */
public enum DateTypeEnum {

    /** The special rest day type, never offered in a date type F7. */
    REST_SPECIAL(1040L);

    private final long id;

    DateTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
