/*
 * Shows the summary of a batch roster operation: on creation it copies the file counts from the
 * custom parameters into labels, and hides the half-done section when no such count is given.
 * Clicking "nmore" opens the roster log bill when a log bill id was passed, and otherwise opens
 * the detail form as a modal with the same parameters. When that detail form closes with
 * "success", this page passes "success" up and closes too. Every close returns "success" to the
 * parent. getFailMsgList turns each failure map into one line of text.
 */
package kd.wtc.wts.formplugin.web.roster.operation;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.formplugin.web.WTCOperationErrorPlugin;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班操作结果页面插件
 * 
 */
public class RosterOpResultPlugin extends WTCOperationErrorPlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The counts are cast to String, so callers must pass them as strings, not numbers.
        setLabelText("allfilenum", (String) formShowParameter.getCustomParam("allfilenum"));
        setLabelText("runfilenum", (String) formShowParameter.getCustomParam("runfilenum"));
        setLabelText("okfilenum", (String) formShowParameter.getCustomParam("okfilenum"));
        setLabelText("failfilenum", (String) formShowParameter.getCustomParam("failfilenum"));
        setLabelText("exportexcel", ResManager.loadKDString("导出EXCEL详情", "RosterOpResultPlugin_01", "wtc-wts-formplugin", new Object[0]));
        setLabelText("nmore", ResManager.loadKDString("查看更多", "RosterOpResultPlugin_02", "wtc-wts-formplugin", new Object[0]));

        // "halffilenum" is optional; without it the whole "halfflex" container is hidden instead
        // of showing an empty label.
        if(formShowParameter.getCustomParam("halffilenum") != null){
            setLabelText("halffilenum", (String) formShowParameter.getCustomParam("halffilenum"));
        }else{
            this.getView().setVisible(Boolean.FALSE, "halfflex");
        }
    }

    /**
     * Only the "nmore" control is handled here; clicks on other controls do nothing in this
     * method.
     */
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("nmore".equals(key)) {
            this.showMore();
        }
    }

    /**
     * 展示更多
     */
    private void showMore() {
        String logBillIdStr = (String) this.getView().getFormShowParameter().getCustomParam("logbillid");
        // A non-empty log bill id chooses the roster log bill; with no id the page falls back to
        // the modal detail form.
        if(HRStringUtils.isNotEmpty(logBillIdStr)){
            Long logBillId = Long.valueOf(logBillIdStr);
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("wts_rosterlog");
            billShowParameter.setPkId(logBillId);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setHasRight(true);
            // The app view is looked up by the app id joined with the root page id. If it exists,
            // the bill opens there as a new main tab, sendFormAction pushes that view's actions to
            // the client, and this page closes; otherwise the bill opens from the current view.
            IFormView appView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getAppId() + this.getView().getFormShowParameter().getRootPageId());
            if (appView != null) {
                appView.showForm(billShowParameter);
                this.getView().sendFormAction(appView);
                this.getView().close();
            } else {
                this.getView().showForm(billShowParameter);
            }
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wts_rosterresultdetail");
            // Every custom parameter, including "failList", is handed on, since the detail plugin
            // builds its rows from "failList".
            parameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            // The callback action id equals the detail form id, which is what closedCallBack
            // matches on.
            parameter.setCloseCallBack(new CloseCallBack(this, "wts_rosterresultdetail"));
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("wts_rosterresultdetail".equals(closedCallBackEvent.getActionId())
                && "success".equals(closedCallBackEvent.getReturnData())) {
            this.getView().returnDataToParent("success");
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Because this runs on every close, the parent receives "success" whichever path closed
        // the page.
        this.getView().returnDataToParent("success");// 关闭返回success
    }

    /**
     * Each failure map becomes "number name:rosterdate message", for example "A1 N:rosterdate
     * msg". A missing date prints as "" via defaultString. For the shift-overlap and shift-first
     * validation types, the date text is removed from the message, since the prefix already shows
     * it.
     */
    protected List<String> getFailMsgList() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        List<Map<String, String>> failList = (List) parameter.getCustomParam("failList");
        return failList.stream()
                .map(map -> MessageFormat.format("{0} {1}:{2} {3}", map.get("number"), map.get("name"),
                        StringUtils.defaultString(map.get("rosterdate"), ""),
                        StringUtils.equalsAny(map.get("validType"), RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType(), RosterValidTypeEnum.SHIFT_FIRST_BSED_VALID.getValidType())
                                ? (map.get("message")).replace(map.get("rosterdate"),"") : map.get("message"))) //此种情况不显示日期
                .collect(Collectors.toList());
    }

    private void setLabelText(String key, String text) {
        // getControl can return null when the key is not on this form, so missing labels are
        // skipped silently.
        Label label = this.getControl(key);
        if (label != null) {
            label.setText(text);
        }
    }
}
