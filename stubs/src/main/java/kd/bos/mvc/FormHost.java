// Stand-in support (not a platform type): the stand-in host's entry point for opening forms as a user would.
package kd.bos.mvc;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Opens forms from their metadata (metadata/<id>.json, "form" part) and gives back the view to drive: set
 * fields, selectF7, click, clickItem, invokeOperation, customEvent, answerConfirm, selectTab, closeWithReturnData;
 * and to read what is shown: getNotifications, getConfirms, getChildViews, getCustomData, getText, getVisible,
 * getEnable, getReturnData, isClosed, getModel. Child forms a plug-in opens are views of their own.
 */
public final class FormHost {
    private FormHost() {
    }

    /** Opens a form (or a mobile form) with custom parameters, as a menu does. */
    public static FormView open(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return FormView.open(parameter, null);
    }

    public static FormView open(String formId) {
        return open(formId, null);
    }

    /** Opens a bill or base-data form: a new one when pkId is null, else the stored one. */
    public static FormView openBill(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(pkId == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        return FormView.open(parameter, null);
    }

    /** Opens the list of an entity. */
    public static ListView openList(String billFormId, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId("bos_list");
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return (ListView) FormView.open(parameter, null);
    }
}
