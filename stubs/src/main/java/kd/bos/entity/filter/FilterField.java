// Stand-in for Kingdee Cosmic kd.bos.entity.filter.FilterField, written from the project's callers.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;

public class FilterField {
    private final String fieldName;

    private FilterField(String fieldName) {
        this.fieldName = fieldName;
    }

    public static FilterField create(MainEntityType entityType, String fieldName) {
        return new FilterField(fieldName);
    }
}
