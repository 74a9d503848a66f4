/*
 * Fills the result detail grid from the "failList" custom parameter as soon as a new data model is
 * created, writing one entry row per failure map. String values are converted where the field type
 * needs it: the file id becomes a Long and the roster date a Date. When the "ok" operation
 * finishes, the form returns "success" to its parent and closes.
 */
package kd.wtc.wts.formplugin.web.roster.operation;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 排班批量操作结果明细界面插件
 *
 */
public class RosterOpResultDetailPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        initOperationResultDetailEntry();
    }

    /**
     * 初始化分录
     */
    private void initOperationResultDetailEntry() {
        // The caller must pass "failList"; if it is absent the list is null and the loop below
        // throws a NullPointerException.
        List<Map<String, String>> failMsgMapList = (List) this.getView().getFormShowParameter().getCustomParam("failList");

        TableValueSetter ts = new TableValueSetter();
        ts.addField("version");
        ts.addField("operatetype");
        ts.addField("attfilebase");
        ts.addField("status");
        ts.addField("name");
        ts.addField("number");
        ts.addField("rostertype");
        ts.addField("rosterdate");
        ts.addField("message");

        // The same index is used for every field of one map, so row n of the entry holds the n-th
        // failure map.
        int index = 0;
        for(Map<String, String> failMsgMap : failMsgMapList){
            ts.set("version", failMsgMap.get("version"), index);
            ts.set("operatetype", failMsgMap.get("operatetype"), index);
            ts.set("status",failMsgMap.get("status"),index);
            ts.set("name",failMsgMap.get("name"),index);
            ts.set("number",failMsgMap.get("number"),index);
            ts.set("rostertype",failMsgMap.get("rostertype"),index);
            String fileIdStr = failMsgMap.get("attfilebase");
            // Only non-empty ids are converted, because Long.valueOf throws on an empty string;
            // for example "1001" becomes 1001L, and the cell is left unset otherwise.
            if(HRStringUtils.isNotEmpty(fileIdStr)){
                ts.set("attfilebase", Long.valueOf(fileIdStr),index);
            }
            String rosterDateStr = failMsgMap.get("rosterdate");
            if(HRStringUtils.isNotEmpty(rosterDateStr)){
                // The date string must follow the year-month-day pattern given here; an empty date
                // leaves the cell unset.
                Date rosterDate = WTCDateUtils.str2Date(rosterDateStr, "yyyy-MM-dd");
                ts.set("rosterdate", rosterDate, index);
            }
            ts.set("message", failMsgMap.get("message"), index);

            index++;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // All rows are created in one batch from the setter, and updateView is then needed so the
        // client shows the new rows.
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The "success" value returned here is what RosterOpResultPlugin.closedCallBack checks
        // before it closes itself as well.
        if ("ok".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }

}
