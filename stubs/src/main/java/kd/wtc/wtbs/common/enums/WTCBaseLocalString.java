// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.WTCBaseLocalString, written from the project's callers.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum WTCBaseLocalString {

    OPERATE_SUCCESS("操作成功。", "WTCBaseLocalString_0");

    private final String text;
    private final String resId;

    WTCBaseLocalString(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getName() {
        return ResManager.loadKDString(text, resId, "wtc-wtbs-common");
    }
}
