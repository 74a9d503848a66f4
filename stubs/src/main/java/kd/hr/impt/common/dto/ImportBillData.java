// Stand-in for Kingdee Cosmic kd.hr.impt.common.dto.ImportBillData, written from the project's callers.
package kd.hr.impt.common.dto;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/** One imported row: its sheet and row number, the pk it gets, and its values as {entity: {field: value}}. */
public class ImportBillData {
    private String sheetName;
    private int startIndex;
    private Object pkId;
    private JSONObject data = new JSONObject();

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public JSONObject getData() {
        return data;
    }

    /** Whole numbers read back from JSON are kept as Long (ids are longs). */
    public void setData(JSONObject data) {
        this.data = data;
        longs(data);
    }

    @SuppressWarnings("unchecked")
    private static void longs(Object value) {
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((k, v) -> v instanceof Integer ? Long.valueOf((Integer) v) : v);
            ((Map<String, Object>) value).values().forEach(ImportBillData::longs);
        }
    }

    @Override
    public String toString() {
        return sheetName + "#" + startIndex + data;
    }
}
