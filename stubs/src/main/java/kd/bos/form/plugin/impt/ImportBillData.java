// Stand-in for Kingdee Cosmic kd.bos.form.plugin.impt.ImportBillData, written from the project's callers.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/** One imported row: its row number and its source values (field -> value, base data as {"number": ...}). */
public class ImportBillData {
    private final int rowIndex;
    private final JSONObject data;

    public ImportBillData(int rowIndex, JSONObject data) {
        this.rowIndex = rowIndex;
        this.data = data;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
