// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.AfterQueryDataEventArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** A batch of rows was loaded for export, in export order; plug-ins may change their values. */
public class AfterQueryDataEventArgs {
    private final List<DynamicObject> dataList;

    public AfterQueryDataEventArgs(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
