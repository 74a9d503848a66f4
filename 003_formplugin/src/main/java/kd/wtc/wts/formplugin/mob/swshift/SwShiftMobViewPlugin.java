/*
 * Drives the mobile view page of a swap-shift bill. Before binding, it fills the entry blocks, the
 * header with person, status label and bill number, and the status-dependent button panels, all
 * from the current data entity. The panelup and paneldown clicks collapse or expand every entry
 * after the first. The modify operation is cancelled and redirected to the edit page of the mapped
 * form. After a successful delete, submit or unsubmit, the page returns to its source, opens a
 * success page or reopens the detail page.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;
import kd.wtc.wts.formplugin.util.swshift.SwShiftViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 班次交换（代）手机端查看页面插件
 */
public class SwShiftMobViewPlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(SwShiftMobViewPlugin.class);

    /**
     * 头部状态标签
     */
    private static final Map<String, String> BILL_STATUS_LBL_MAPS = ImmutableMap.of(
            "A", "labeltemporary", "B", "labelsubmit",
            "D", "labelapprovaling", "F", "labeldeleted",
            "E", "labelapprovalfail", "C", "labelapprovaled",
            "G", "labelwaitsubmit");
    /**
     * 按钮向上
     */
    private static final String PANELUP = "panelup";
    /**
     * 按钮向下
     */
    private static final String PANELDOWN = "paneldown";

    /**
     * Maps the view form id to the form opened for editing; ids not listed here are used unchanged
     * by beforeDoOperation.
     */
    private static final Map<String, String> ENTITY_MAP = ImmutableMap.of(
            "wts_swshiftbill_mv", "wts_swshiftbill_m",
            "wts_swshiftselfbil_mv", "wts_swshiftselfbill_m");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        MobileCommonServiceHelper.getInstance().preOpenForm(args);
    }

    @Override
    public void registerListener(EventObject evt){
        super.registerListener(evt);
        this.addClickListeners(PANELUP, PANELDOWN);
    }

    @Override
    public void beforeBindData(EventObject evt){
        super.beforeBindData(evt);
        //填充班次拖动模块
        this.loadEntryInfo();
        //设置单据头部信息
        this.setHeadInfo();
        //设置操作按钮的面板
        this.setPanel();
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        if(!(evt.getSource() instanceof Control)){
            return;
        }
        Control source = (Control)evt.getSource();
        if(PANELUP.equals(source.getKey())){
            //点击▲ 按钮
            DynamicObject model = this.getModel().getDataEntity(true);
            DynamicObjectCollection billEntryColl = model.getDynamicObjectCollection("entryentity");
            if(billEntryColl != null){
                for(int i = 1; i < billEntryColl.size(); i++){
                    this.getView().setVisible(Boolean.FALSE,"entryentity" + (i+1));
                }
            }
            this.getView().setVisible(Boolean.FALSE,PANELUP);
            this.getView().setVisible(Boolean.TRUE,PANELDOWN);
        }else if(PANELDOWN.equals(source.getKey())){
            //点击▼ 按钮
            DynamicObject model = this.getModel().getDataEntity(true);
            DynamicObjectCollection billEntryColl = model.getDynamicObjectCollection("entryentity");
            if(billEntryColl != null){
                for(int i = 1; i < billEntryColl.size(); i++){
                    this.getView().setVisible(Boolean.TRUE,"entryentity" + (i+1));
                }
            }
            this.getView().setVisible(Boolean.TRUE,PANELUP);
            this.getView().setVisible(Boolean.FALSE,PANELDOWN);
        }
    }

    /**
     * 修改操作
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (!(args.getSource() instanceof FormOperate)) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        if("modify".equals(source.getOperateKey())){
            //取消原操作，打开编辑页面
            args.setCancel(true);
            String currFormId = this.getView().getFormShowParameter().getFormId();
            String applyFormId = ENTITY_MAP.getOrDefault(currFormId, currFormId);
            Map<String, Object> param = new HashMap<>(16);
            BillContainerService.getInstance().openEditPage(this.getView(), applyFormId, this.getModel().getDataEntity().getLong("id"), param);
        }
    }

    /**
     * 包括删除和提交操作后 开页面以及刷新列表等动态
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result skips all navigation, so the user stays on this page after an
        // error.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        if("delete".equals(args.getOperateKey())){
            //删除成功 返回来源页面
            BillContainerService.getInstance().returnSource(this.getView());
        }else if("submit".equals(args.getOperateKey())){
            //提交跳转至提交成功页面
            String applyName = SwShiftBillKDString.applyName();
            String applyFormId = this.getView().getFormShowParameter().getFormId();
            BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, applyFormId,
                    this.getModel().getDataEntity().getLong("id"));
        }else if("unsubmit".equals(args.getOperateKey())){
            //撤回操作，刷新当前页面
            String targetFormId = this.getView().getFormShowParameter().getFormId();
            // Opening the detail page again for the same form and bill id reloads the withdrawn
            // bill; the two flags are handed to that page as custom params.
            long pkId = this.getModel().getDataEntity(true).getLong("id");
            Map<String, Object> customParams = new HashMap<>(2);
            customParams.put("flagWorkFlow", Boolean.FALSE);
            customParams.put("flagFromMyBill", Boolean.TRUE);
            BillContainerService.getInstance().openDetailPage(this.getView(), targetFormId, pkId, customParams);
        }
    }

    private void setPanel(){
        //根据单据状态展示可以操作的按钮
        DynamicObject model = this.getModel().getDataEntity(true);
        //当前单据的状态 单据头上的状态标签
        String billStatus = model.getString("billstatus");
        // Statuses B and D, which map to the submit and approving labels above, show only the
        // unsubmit button panel; every other status, null included, shows the regular buttonflex
        // panel.
        boolean isSubmit = StringUtils.equalsAny(billStatus, "B", "D");
        this.getView().setVisible(isSubmit, "unsubmitbuttonflex");
        this.getView().setVisible(!isSubmit, "buttonflex");
    }

    private void setHeadInfo(){
        DynamicObject model = this.getModel().getDataEntity(true);

        String name = StringUtils.EMPTY;
        // The person reference may be unset, in which case the header text is built from an empty
        // name.
        if (model.get("personid") instanceof DynamicObject) {
            name = model.getDynamicObject("personid").getString("name");
        }
        Label billHeader = this.getView().getControl("billheader");
        billHeader.setText(SwShiftBillKDString.getBillHeadName(name));

        //set the status style of bill.
        this.getView().setVisible(Boolean.FALSE, BILL_STATUS_LBL_MAPS.values().toArray(new String[0]));
        String billStatus = model.getString("billstatus");
        String billStatusKey = BILL_STATUS_LBL_MAPS.get(billStatus);
        if (WTCStringUtils.isNotEmpty(billStatusKey)) {
            this.getView().setVisible(Boolean.TRUE, billStatusKey);
        }

        Label billNoLbl = this.getControl("billnolbl");
        billNoLbl.setText(model.getString("billno"));
        this.getView().setVisible(Boolean.TRUE, "flexpanelap");
    }

    private void loadEntryInfo(){
        DynamicObject model = this.getModel().getDataEntity(true);
        DynamicObjectCollection billEntryColl = model.getDynamicObjectCollection("entryentity");
        if(billEntryColl != null){
            //向view中填充班次拖动模块；
            SwShiftViewUtils.getInstance().loadEntryFlex(this.getView(), this.getView(), "flexpanelap21", true);
            // With more than one entry the page starts with panelup hidden, leaving paneldown as
            // the toggle; a single entry hides both arrows because there is nothing to collapse.
            if(billEntryColl.size() > 1){
                this.getView().setVisible(Boolean.FALSE,"panelup");
            }else {
                this.getView().setVisible(Boolean.FALSE,"panelup","paneldown");
            }
        }
    }

}
