// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.WeekLocalStringEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/** Short week-day names; day 1 is Monday, 7 is Sunday. */
public enum WeekLocalStringEnum {

    MONDAY(1, "一"), TUESDAY(2, "二"), WEDNESDAY(3, "三"), THURSDAY(4, "四"),
    FRIDAY(5, "五"), SATURDAY(6, "六"), SUNDAY(7, "日");

    private final int day;
    private final String text;

    WeekLocalStringEnum(int day, String text) {
        this.day = day;
        this.text = text;
    }

    public String getName() {
        return ResManager.loadKDString(text, "WeekLocalStringEnum_" + day, "wtc-wtbs-common");
    }

    /** Day 1 (Monday) .. 7 (Sunday); 0 is taken as Sunday too. */
    public static WeekLocalStringEnum of(int day) {
        int d = day == 0 ? 7 : day;
        for (WeekLocalStringEnum value : values()) {
            if (value.day == d) {
                return value;
            }
        }
        throw new IllegalArgumentException("week day out of range: " + day);
    }
}
