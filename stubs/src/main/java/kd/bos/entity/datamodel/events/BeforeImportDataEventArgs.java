// Stand-in for Kingdee Cosmic kd.bos.entity.datamodel.events.BeforeImportDataEventArgs, written from the project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

/** Before one source row is put into the form's model; the plug-in may change the row or cancel it. */
public class BeforeImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;
    private boolean cancel;

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
