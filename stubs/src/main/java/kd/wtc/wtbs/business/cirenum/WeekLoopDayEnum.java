// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum, written from the project's callers.
package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;

/** Days of a week cycle; key 1 is Monday, 7 is Sunday. */
public enum WeekLoopDayEnum {

    MONDAY(1, "周一"), TUESDAY(2, "周二"), WEDNESDAY(3, "周三"), THURSDAY(4, "周四"),
    FRIDAY(5, "周五"), SATURDAY(6, "周六"), SUNDAY(7, "周日");

    private final int key;
    private final String text;

    WeekLoopDayEnum(int key, String text) {
        this.key = key;
        this.text = text;
    }

    public String getName() {
        return ResManager.loadKDString(text, "WeekLoopDayEnum_" + key, "wtc-wtbs-business");
    }

    public static WeekLoopDayEnum getByKey(int key) {
        for (WeekLoopDayEnum value : values()) {
            if (value.key == key) {
                return value;
            }
        }
        return null;
    }
}
