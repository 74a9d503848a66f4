// Stand-in for Kingdee Cosmic kd.wtc.wtbs.formplugin.web.WTCBaseTipsList, written from the project's callers.
package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * A base-data list that checks a delete before it runs (checkDelete: one failure map per refused row, with
 * "message", "name", "number") and shows refusals and failed operations in the result popup
 * "wtc_operationresult".
 */
public class WTCBaseTipsList extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if ("delete".equals(operate.getType()) || "delete".equals(operate.getOperateKey())) {
            List<Map<String, String>> failList = checkDelete(args);
            if (failList != null && !failList.isEmpty()) {
                args.setCancel(true);
                showResult(operate.getOperateKey(), new ArrayList<>(failList), getSelectedRows().size());
            }
        }
    }

    public List<Map<String, String>> checkDelete(BeforeDoOperationEventArgs args) {
        return new ArrayList<>();
    }

    /** The selected rows of the list, loaded. */
    protected DynamicObject[] selectDynamicObjects() {
        return BusinessDataServiceHelper.load(getSelectedRows().getPrimaryKeyValues(),
                getModel().getDataEntityType());
    }

    /** Whether a finished operation's result is shown in the result popup (when some rows failed). */
    public boolean showResultForm(AfterDoOperationEventArgs args) {
        OperationResult result = args.getOperationResult();
        return result != null && !result.isSuccess();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (showResultForm(args)) {
            List<Map<String, String>> failList = new ArrayList<>();
            for (String error : args.getOperationResult().getAllErrorInfo()) {
                failList.add(Map.of("message", error));
            }
            showResult(args.getOperateKey(), failList, getSelectedRows().size());
        }
    }

    private void showResult(String operateKey, List<Map<String, String>> failList, int all) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtc_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("operatename", operateKey);
        parameter.setCustomParam("failList", failList);
        parameter.setCustomParam("allnum", String.valueOf(all));
        parameter.setCustomParam("failnum", String.valueOf(failList.size()));
        parameter.setCustomParam("oknum", String.valueOf(Math.max(0, all - failList.size())));
        getView().showForm(parameter);
    }
}
