// Stand-in for Kingdee Cosmic kd.bos.entity.list.column.AbstractColumnDesc, written from the project's callers.
package kd.bos.entity.list.column;

// A column of a list; the source of packageData events.
public class AbstractColumnDesc {
    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
