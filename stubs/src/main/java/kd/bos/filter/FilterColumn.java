// Stand-in for Kingdee Cosmic kd.bos.filter.FilterColumn, written from the project's callers.
package kd.bos.filter;

import java.util.Objects;

// A column of a list's filter panel, named by its field; shown by the field name.
public class FilterColumn {
    private String fieldName;
    private Object[] defaultValues = new Object[0];

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterColumn && Objects.equals(fieldName, ((FilterColumn) o).fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fieldName);
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
