// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.BeforeWriteDataEventArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;

/** A batch of rows is about to be written: per row, column index -> cell ("val" is the cell's value). */
public class BeforeWriteDataEventArgs {
    private final List<Map<Integer, Map<String, Object>>> tplDataRows;

    public BeforeWriteDataEventArgs(List<Map<Integer, Map<String, Object>>> tplDataRows) {
        this.tplDataRows = tplDataRows;
    }

    public List<Map<Integer, Map<String, Object>>> getTplDataRows() {
        return tplDataRows;
    }
}
