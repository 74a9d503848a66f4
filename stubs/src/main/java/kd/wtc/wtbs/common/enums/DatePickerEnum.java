// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.DatePickerEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/** Shortcuts of the date-range picker. */
public enum DatePickerEnum {

    TODAY(0, "今天", "DatePickerEnum_0"),
    YESTERDAY(1, "昨天", "DatePickerEnum_1"),
    CURWEEK(2, "本周", "DatePickerEnum_2"),
    LASTWEEK(3, "上周", "DatePickerEnum_3"),
    NEXTWEEK(4, "下周", "DatePickerEnum_4");

    private final int index;
    private final String text;
    private final String resId;

    DatePickerEnum(int index, String text, String resId) {
        this.index = index;
        this.text = text;
        this.resId = resId;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return ResManager.loadKDString(text, resId, "wtc-wtbs-common");
    }
}
