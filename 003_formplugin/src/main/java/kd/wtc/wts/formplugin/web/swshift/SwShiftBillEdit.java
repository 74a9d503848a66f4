/*
 * Drives a bill's edit form: its entry rows are added, edited and viewed through the modal form
 * wts_swshiftbilldialog, and a side panel shows attendance policy text for those rows.
 * closedCallBack writes the dialog's serialized row back only while its swtype still equals the
 * header's swshifttype, and every entry change refreshes the policy panel. Changing swshifttype
 * caches the current rows in the page cache under a per-type key and restores any rows cached for
 * the new type. Choosing an employee with a different boid clears both the rows and that cache.
 * Before closing, change flags on type-specific entry fields are cleared.
 */
package kd.wtc.wts.formplugin.web.swshift;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.common.constants.swshift.SwShiftBillConst;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班调整单单据编辑页面
 */

public class SwShiftBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(SwShiftBillEdit.class);
    
    /**
     * Built on first use from the data entity at that moment, then reused for every policy lookup
     * in this plugin instance.
     */
    private SwShiftBillContext swShiftBillContext;
    
    private SwShiftBillContext getSwShiftBillContext() {
        if (swShiftBillContext == null) {
            swShiftBillContext = new SwShiftBillContext(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), 
                    this.getView().getEntityId(), "attfilebasef7", Lists.newArrayList(getModel().getDataEntity(true)));
        }
        return swShiftBillContext;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);

        // Only header fields are handled here; entry rows are changed through the dialog and
        // closedCallBack.
        switch (evt.getProperty().getName()) {
            case "swshifttype":
                // The old value is passed so the current rows are cached under the previous type
                // before the grid is cleared; it is cast to String.
                resetEntry((String) evt.getChangeSet()[0].getOldValue());
                setEntryColumnVisible();
                break;
            case "attfilebasef7":
                attfileF7Change(evt);
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs after the operation has executed; addentry opens the dialog with no row, so
        // closedCallBack creates a new one.
        if ("addentry".equals(args.getOperateKey())) {
            openDialog(null, "addentry");
        } else if (StringUtils.equalsAny(args.getOperateKey(), "editentry", "viewentry")) {
            EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.getEntryData().getDataEntitys();
            // With no focused row (for example -1) or an index past the row count, no dialog
            // opens.
            int focusRow = entryGrid.getEntryState().getFocusRow();
            if (focusRow >= 0 && entryGrid.getEntryData().getDataEntitys().length > focusRow) {
                DynamicObject entryDy = entryGrid.getEntryData().getDataEntitys()[focusRow];
                openDialog(entryDy, args.getOperateKey());
            }
        } else if ("deleteentry".equals(args.getOperateKey())) {
            // Rows are already gone at this point, so only the policy panel needs a refresh.
            entryChanged();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("wts_swshiftbilldialog".equals(closedCallBackEvent.getActionId())) {
            Object returnDataObj = closedCallBackEvent.getReturnData();
            if (returnDataObj instanceof Map) {
                Map<String, Object> returnDataMap = (Map) returnDataObj;
                Object entryEntityStr = returnDataMap.get("entryentity");
                Object operate = returnDataMap.get("operate");
                // An absent or empty entryentity writes nothing, but the policy panel is still
                // refreshed below.
                if (entryEntityStr != null && HRStringUtils.isNotEmpty(entryEntityStr.toString())) {
                    Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(entryEntityStr.toString());
                    // 没有切换排班类型 才进行赋值
                    String swShiftType = this.getModel().getDataEntity().getString("swshifttype");
                    Object swTypeEntry = dataMap.get("swtype");
                    // Guards against the header type changing while the dialog was open; in that
                    // case rows built for the other type are dropped and a tip is shown.
                    if (HRObjectUtils.equals(swShiftType, swTypeEntry)) {
                        int index;
                        if ("editentry".equals(operate)) {
                            // entryseq is the 1-based seq sent by openDialog, so seq 3 updates
                            // index 2.
                            index = Integer.parseInt(returnDataMap.get("entryseq").toString()) - 1;
                        } else {
                            // Any operate other than editentry, including a null one, appends a
                            // new row.
                            index = this.getModel().createNewEntryRow("entryentity");
                        }
                        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
                        // Skips the write when the target index is beyond the current rows.
                        if (index < entryRowCount) {
                            // Only fields listed in ENTRY_FIELDS are copied; other keys in the map
                            // are ignored.
                            for (String entryField : SwShiftBillConst.ENTRY_FIELDS) {
                                this.getModel().setValue(entryField, dataMap.get(entryField), index);
                            }
                        }
                    } else {
                        this.getView().showTipNotification(SwShiftBillKDString.swShiftTypeChangeTip());
                    }
                }
                entryChanged();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 关闭清除动态字段被修改状态
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Flags are cleared per row using that row's own swtype, not the header's type.
        DynamicObjectCollection entryDys = dataEntity.getDynamicObjectCollection("entryentity");
        if (entryDys != null) {
            for (DynamicObject entryDy : entryDys) {
                setBizChangedFalse(entryDy, "fromattfilebase");
                String swType = entryDy.getString("swtype");
                // Rows of type "1" clear only swapscope; every other type clears the five
                // before/after and target fields.
                if ("1".equals(swType)) {
                    setBizChangedFalse(entryDy, "swapscope");
                } else {
                    setBizChangedFalse(entryDy, "beforeshift");
                    setBizChangedFalse(entryDy, "beforedatetype");
                    setBizChangedFalse(entryDy, "aftershift");
                    setBizChangedFalse(entryDy, "afterdatetype");
                    setBizChangedFalse(entryDy, "toattfilebo");
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        initContentPanel();
        setEntryColumnVisible();
        entryChanged();
    }

    /**
     * 员工切换
     */
    private void attfileF7Change(PropertyChangedArgs evt) {
        // 切换员工 判断没有排班方案 使用没有配置内容页面显示
        initContentPanel();
        // 只有bo变了才清空分录数据
        boolean isChangeBo = true;
        // With no change set, the employee is treated as changed and the rows are reset.
        if(evt.getChangeSet() != null && evt.getChangeSet().length > 0){
        	Object oldValue = evt.getChangeSet()[0].getOldValue();
        	Object newValue = evt.getChangeSet()[0].getNewValue();
        	// If either side is not a DynamicObject (a value set for the first time or cleared),
        	// isChangeBo stays true.
        	if(oldValue instanceof  DynamicObject && newValue instanceof DynamicObject){
        		// Comparing boid means picking another record with the same boid keeps the
        		// existing rows.
        		isChangeBo = !HRObjectUtils.equals(
                        ((DynamicObject) oldValue).get("boid"),
                        ((DynamicObject) newValue).get("boid"));
        	}
        }
        if(isChangeBo){
        	// Passing null makes resetEntry drop the caches of all three types instead of caching
        	// the current rows.
        	resetEntry(null);
        }
    }

    /**
     * 分录数据刷新：显示考勤政策
     */
    private void entryChanged() {
        // Single refresh point used after binding, dialog returns, deletes and resets.
        loadPolicy();
    }

    /**
     * 查询考勤政策
     */
    private void loadPolicy() {
        List<Long> policyIds = new ArrayList<>();
        DynamicObjectCollection entryDys =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Each row is resolved to a config rule by fromattfilebo and swdate; rows with no rule or
        // a policy id of 0 add nothing, and the same id can be added more than once.
        for (DynamicObject entryDy : entryDys) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "fromattfilebo");
            Date swDate = entryDy.getDate("swdate");
            DynamicObject swShiftConfigRuleDy = getSwShiftBillContext().getSwShiftConfigRuleDy(attFileBoId, swDate);
            if (swShiftConfigRuleDy != null) {
                long policyId = WTCDynamicObjectUtils.getBaseDataId(swShiftConfigRuleDy, "swshiftpolicy");
                if (policyId != 0) {
                    policyIds.add(policyId);
                }
            }
        }
        // The system parameter is read again on every refresh.
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        String systemDes = billSystemParam.getSystemdes();
        // When systemdes is "2", only the last collected id is shown; for example ids [5, 8, 5]
        // become [5]. Otherwise every collected id is passed on.
        if ("2".equals(systemDes) && !policyIds.isEmpty()) {
            showPolicyByIds(Lists.newArrayList(policyIds.get(policyIds.size() - 1)));
        } else {
            showPolicyByIds(policyIds);
        }
    }

    private void showPolicyByIds(List<Long> policyIds) {
        // index only ensures the dashed separator goes between policies and never before the first
        // one.
        int index = 0;
        StringBuilder builder = new StringBuilder();
        HRBaseServiceHelper policyHelper = new HRBaseServiceHelper("wtbd_attpolicy");
        DynamicObject[] policyList = policyHelper.loadDynamicObjectArray(policyIds.toArray());
        for (DynamicObject policyDyn : policyList) {
            String content = policyDyn.getString("content");
            // 调整考勤政策样式
            if (index != 0) {
                builder.append("<hr style=\"border-style: dashed;\">");
            }
            // Only bare "<p>" tags are restyled; paragraph tags that already carry attributes are
            // left unchanged.
            content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
            builder.append(content);
            index++;
        }
        // 没有考勤政策时显示缺省页
        this.getView().setVisible(!policyIds.isEmpty(), "richtexteditorap");
        // Visibility follows the id list, not how many policies actually loaded.
        this.getView().setVisible(policyIds.isEmpty(), "lackpageflex");
        RichTextEditor richTextEditor = this.getView().getControl("richtexteditorap");
        // An empty id list sets the editor text to an empty string.
        richTextEditor.setText(builder.toString());
    }

    /**
     * 初始化内容区域
     */
    private void initContentPanel() {
        // 获取员工
        DynamicObject attFileBaseF7Dy = this.getModel().getDataEntity().getDynamicObject("attfilebasef7");
        // With no employee selected, the no-content panel is shown without a tip.
        boolean isAllowOp = false;
        if (attFileBaseF7Dy != null) {
            long fileBoId = attFileBaseF7Dy.getLong("boid");
            // Schedule plans are looked up by the employee's boid; a missing or empty list blocks
            // editing.
            Map<Long, List<DynamicObject>> scheduleDyMap = SwShiftBillDataService.getInstance().querySwsPlanOfFileByFileBoId(Lists.newArrayList(fileBoId));
            List<DynamicObject> scheduleDys = scheduleDyMap.get(fileBoId);
            if (scheduleDys != null && !scheduleDys.isEmpty()) {
                isAllowOp = true;
            } else {
                this.getView().showTipNotification(SwShiftBillKDString.noPlanTip());
            }
        }
        // Exactly one of the two panels is visible.
        this.getView().setVisible(!isAllowOp, "nocontentflex");
        this.getView().setVisible(isAllowOp, "flexpanelap12");
    }

    /**
     * 重置分录：分录元数据全部清空 根据切换到的类型填充之前的分录数据
     */
    private void resetEntry(String oldSwType) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 上一个排班类型的数据缓存到pagecache
        if (HRStringUtils.isNotEmpty(oldSwType)) {
            // Each row is stored as a field map so it can be serialized to Base64 in the page
            // cache.
            DynamicObjectCollection dyColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            List<Map<String, Object>> entryList = new ArrayList<>(dyColl.size());
            for (DynamicObject entryDy : dyColl) {
                entryList.add(WTCDynamicObjectUtils.convertDy2Map(entryDy));
            }
            this.getPageCache().put("swshifttype_" + oldSwType, SerializationUtils.serializeToBase64(entryList));
        } else {
            // An empty or null old type, as when the employee changes, removes the caches for
            // types 1, 2 and 3 so that nothing is restored below.
            this.getPageCache().batchRemove(Lists.newArrayList("swshifttype_1", "swshifttype_2", "swshifttype_3"));
        }
        // 清空分录
        this.getModel().deleteEntryData("entryentity");
        // 根据排班类型取出之前分录的缓存
        String swType = dataEntity.getString("swshifttype");
        // The new type is read after the grid is cleared; for example, switching 1→2 and later 2→1
        // restores the rows cached at the first switch.
        String cachedSwTypeEntryStr = this.getPageCache().get("swshifttype_" + swType);
        if (HRStringUtils.isNotEmpty(cachedSwTypeEntryStr)) {
            List<Map<String, Object>> entryList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cachedSwTypeEntryStr);
            for (Map<String, Object> map : entryList) {
                // Cached rows are rebuilt field by field through setValue, limited to
                // ENTRY_FIELDS.
                int index = this.getModel().createNewEntryRow("entryentity");
                for (String entryField : SwShiftBillConst.ENTRY_FIELDS) {
                    this.getModel().setValue(entryField, map.get(entryField), index);
                }
            }
        }
        // 考勤政策刷新
        entryChanged();
    }

    /**
     * 设置分录不同列的可见性
     */
    private void setEntryColumnVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String swShiftType = dataEntity.getString("swshifttype");
        // Type "1" shows the before/after columns and hides the from/to columns and swapscope;
        // every other type does the reverse, and toattfilebase is shown only for "3".
        this.getView().setVisible(!"1".equals(swShiftType), "fromshift", "fromdatetype", "toshift", "todate", "todatetype", "torostertype", "swapscope");
        this.getView().setVisible("1".equals(swShiftType), "beforeshift", "beforedatetype", "aftershift", "afterdatetype");
        this.getView().setVisible("3".equals(swShiftType), "toattfilebase");
    }

    /**
     * 设置数据状态： 改为未更改
     */
    private void setBizChangedFalse(DynamicObject entryDy, String fieldKey) {
        // A field key missing from the row's type is ignored.
        IDataEntityProperty fieldProp = entryDy.getDataEntityType().getProperties().get(fieldKey);
        if (fieldProp != null) {
            entryDy.getDataEntityState().setBizChanged(fieldProp.getOrdinal(), false);
            // Basedata fields also have a companion "_id" property, and its flag is cleared too
            // when that property exists.
            if (fieldProp instanceof BasedataProp) {
                IDataEntityProperty idProp =
                        entryDy.getDataEntityType().getProperties().get(fieldKey + "_id");
                if (idProp != null) {
                    entryDy.getDataEntityState().setBizChanged(idProp.getOrdinal(), false);
                }
            }
        }
    }

    /**
     * 打开明细编辑框
     */
    private void openDialog(DynamicObject entryDy, String action) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wts_swshiftbilldialog");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "wts_swshiftbilldialog"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // closedCallBack reads operate and entryseq from the dialog's return data to decide
        // between updating a row and creating one.
        formShowParameter.setCustomParam("operate", action);
        // The default is this form's status; bill show parameters override it so that ADDNEW or
        // EDIT open the dialog for editing and any other bill status opens it read-only.
        OperationStatus viewStatus = this.getView().getFormShowParameter().getStatus();
        // entryDy is null for addentry, so no seq or row data is sent.
        if (entryDy != null) {
            formShowParameter.setCustomParam("entryseq", entryDy.getString("seq"));
            formShowParameter.setCustomParam("entryentity", SerializationUtils.serializeToBase64(WTCDynamicObjectUtils.convertDy2Map(entryDy)));
        }
        if (this.getView().getFormShowParameter() instanceof BillShowParameter) {
            BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
            if (BillOperationStatus.ADDNEW == showParameter.getBillStatus() || BillOperationStatus.EDIT == showParameter.getBillStatus()) {
                viewStatus = OperationStatus.EDIT;
            } else {
                viewStatus = OperationStatus.VIEW;
            }
        }
        formShowParameter.setStatus(viewStatus);
        this.getView().showForm(formShowParameter);
    }

}
