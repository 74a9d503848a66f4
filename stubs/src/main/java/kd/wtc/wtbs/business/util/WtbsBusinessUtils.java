// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.util.WtbsBusinessUtils, written from the project's callers.
package kd.wtc.wtbs.business.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.stub.data.Schema;

public class WtbsBusinessUtils {

    /** "<form name> - <status>[ - <bill no>]"; the form name is the metadata file's "name" (else the form id). */
    public static String getFormCaption(String formId, OperationStatus status, String billNo) {
        JSONObject file = Schema.file(formId);
        String name = file != null && file.getString("name") != null ? file.getString("name") : formId;
        String statusText = status == OperationStatus.ADDNEW ? "新增" : status == OperationStatus.EDIT ? "修改" : "查看";
        StringBuilder caption = new StringBuilder(name).append(" - ").append(statusText);
        if (billNo != null && !billNo.isEmpty()) {
            caption.append(" - ").append(billNo);
        }
        return caption.toString();
    }
}
