// Stand-in for Kingdee Cosmic kd.bos.entity.datamodel.events.InitImportDataEventArgs, written from the project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/** Before a batch of rows is imported into a form: all the batch's source rows (field -> value). */
public class InitImportDataEventArgs extends EventObject {
    private final List<Map<String, Object>> sourceDataList;

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList) {
        super(source);
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }
}
