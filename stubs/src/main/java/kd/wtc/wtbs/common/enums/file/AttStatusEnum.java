// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.file.AttStatusEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.file;

import kd.bos.dataentity.resource.ResManager;

/** Attendance status of an attendance file's tag ("atttag.attendstatus"). */
public enum AttStatusEnum {

    ATT_NORMAL("1", "正常考勤"),
    ATT_STOP("2", "停止考勤");

    private final String code;
    private final String text;

    AttStatusEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(text, "AttStatusEnum_" + code, "wtc-wtbs-common");
    }
}
