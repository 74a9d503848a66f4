// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.DateAttribute, written from the project's callers.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Date property (wtbd_dateproperty preset rows): id is the row id the project stores in the
 * "dateproperty" fields, code is the property's number.
 */
public enum DateAttribute {

    WORKDAY(1010L, "1", "工作日", "DateAttribute_0"),
    OFFDAY(1020L, "2", "休息日", "DateAttribute_1"),
    HOLIDAY(1030L, "3", "节假日", "DateAttribute_2");

    private final long id;
    private final String code;
    private final String text;
    private final String resId;

    DateAttribute(long id, String code, String text, String resId) {
        this.id = id;
        this.code = code;
        this.text = text;
        this.resId = resId;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(text, resId, "wtc-wtbs-common");
    }

    /** By code ("1" workday, "2" rest day, "3" holiday); null when unknown. */
    public static DateAttribute from(String code) {
        for (DateAttribute value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /** By wtbd_dateproperty id; null when unknown (e.g. 0 for an empty field). */
    public static DateAttribute fromById(long id) {
        for (DateAttribute value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
