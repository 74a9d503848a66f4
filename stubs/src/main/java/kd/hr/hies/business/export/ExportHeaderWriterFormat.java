// Stand-in for Kingdee Cosmic kd.hr.hies.business.export.ExportHeaderWriterFormat, written from the project's callers.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One sheet's header of an import/export template: field keys in column order and each column's properties. */
public class ExportHeaderWriterFormat {
    private final String entity;
    private final List<String> fields = new ArrayList<>();
    private final Map<String, Map<String, Object>> properties = new LinkedHashMap<>();

    public ExportHeaderWriterFormat(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    public List<String> getFields() {
        return fields;
    }

    /** Field key -> column properties (DisplayName, InputType, InputDesc ...). */
    public Map<String, Map<String, Object>> getProperties() {
        return properties;
    }
}
