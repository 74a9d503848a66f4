// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.mobile.BillContainerService, written from the project's callers.
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;

/** Moves between the pages of a mobile bill: edit, detail, the "applied" success page, back to the source. */
public class BillContainerService {
    /** The page shown after a bill was submitted. */
    public static final String SUCCESS_PAGE = "wtbs_billsuccess_m";
    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    public void openEditPage(IFormView view, String formId, long pkId, Map<String, Object> params) {
        view.showForm(billPage(formId, pkId, OperationStatus.EDIT, params));
    }

    public void openDetailPage(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        view.showForm(billPage(formId, pkId, OperationStatus.VIEW, customParams));
    }

    /** After a save the edit page gives way to the saved bill's detail page. */
    public void openDetailPageOfSave(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        IFormView parent = view.getParentView();
        (parent == null ? view : parent).showForm(billPage(formId, pkId, OperationStatus.VIEW, customParams));
        if (parent != null) {
            view.close();
        }
    }

    public void openSuccessPage(IFormView view, String applyName, String formId, long pkId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(SUCCESS_PAGE);
        parameter.setCustomParam("applyname", applyName);
        parameter.setCustomParam("billformid", formId);
        parameter.setCustomParam("billid", pkId);
        view.showForm(parameter);
    }

    /** Back to the page the bill was opened from. */
    public void returnSource(IFormView view) {
        view.close();
    }

    private static MobileBillShowParameter billPage(String formId, long pkId, OperationStatus status, Map<String, Object> params) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        if (params != null) {
            parameter.setCustomParams(new HashMap<>(params));
        }
        return parameter;
    }
}
