// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.AfterDataTempStoreArgs, written from the project's callers.
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.plugin.ImportLogger;

/** The parsed rows were stored (per entity a DataSet, column "data" = ImportBillData JSON); row errors go to the log. */
public class AfterDataTempStoreArgs {
    private final Map<String, DataSet> datas;
    private final ImportLogger importLog;

    public AfterDataTempStoreArgs(Map<String, DataSet> datas, ImportLogger importLog) {
        this.datas = datas;
        this.importLog = importLog;
    }

    public Map<String, DataSet> getDatas() {
        return datas;
    }

    public ImportLogger getImportLog() {
        return importLog;
    }
}
