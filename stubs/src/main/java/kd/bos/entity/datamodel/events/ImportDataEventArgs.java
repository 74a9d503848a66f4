// Stand-in for Kingdee Cosmic kd.bos.entity.datamodel.events.ImportDataEventArgs, written from the project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

/** One source row was put into the form's model. */
public class ImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }
}
