/*
 * Serializable filter criteria held as three string lists: field names, comparison values and
 * compare operators. Their JSON keys are pinned to the capitalized names FieldName, Value and
 * Compare for both Jackson and fastjson.
 */
package kd.wtc.wts.common.model.roster;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RosterFilterModel implements Serializable {
    private static final long serialVersionUID = 8448276645722589373L;
    /**
     * 字段
     */
    @JsonProperty("FieldName")
    @JSONField(name = "FieldName")
    private List<String> FieldName;
    /**
     * 比较值
     */
    @JsonProperty("Value")
    @JSONField(name = "Value")
    private List<String> Value;
    /**
     * 比较逻辑
     */
    @JsonProperty("Compare")
    @JSONField(name = "Compare")
    private List<String> Compare;

    /**
     * The lists are stored and returned as given, with no null handling and no length check across
     * the three.
     */
    public List<String> getFieldName() {
        return FieldName;
    }

    public void setFieldName(List<String> fieldName) {
        FieldName = fieldName;
    }

    public List<String> getValue() {
        return Value;
    }

    public void setValue(List<String> value) {
        Value = value;
    }

    public List<String> getCompare() {
        return Compare;
    }

    public void setCompare(List<String> compare) {
        Compare = compare;
    }
}
