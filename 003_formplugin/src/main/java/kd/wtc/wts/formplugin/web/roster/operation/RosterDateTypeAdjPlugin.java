/*
 * Form plugin for a dialog that adjusts roster date types over a date range for the chosen
 * attendance files and shifts. Opening the form takes its permission item from the datetypeadjust
 * operation of wts_rosterview, and new data starts with the login user's default organization. Org
 * and attendance-file lookups are filtered through RosterViewService, and confirming an org change
 * rebuilds the model. After a successful ok operation, the form fields are gathered and passed to
 * BatchRosterViewService, and the returned validation result is shown in a result popup.
 */
package kd.wtc.wts.formplugin.web.roster.operation;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.formplugin.web.roster.manage.BatchRosterViewService;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * @description:排班档日班次类型调整
 */
public class RosterDateTypeAdjPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(RosterDateTypeAdjPlugin.class);

    /**
     * Property keys read from the data entity; KEY_ATTFILEBASES is also the control key whose
     * lookup is filtered.
     */
    private static final String KEY_ATTFILEBASES = "attfilebases";
    private static final String KEY_STARTDATE = "startdate";
    private static final String KEY_ENDDATE = "enddate";
    private static final String KEY_SHIFTS= "shifts";
    private static final String KEY_DATETYPEADJ= "datetypeadj";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        EntityMetadataCache.getDataEntityOperate("wts_rosterview", "datetypeadjust");
        // The cast expects the operation to be a FormOperate. The dialog is then checked against
        // the same permission item as the datetypeadjust operation on the roster view.
        FormOperate operate = (FormOperate) FormMetadataCache.getFormOperation("wts_rosterview", "datetypeadjust");
        args.getFormShowParameter().setPermissionItemId(operate.getPermissionItemId());
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // 获取登录人默认组织及权限
        RosterViewService.getInstance().initOrgId(this.getView());
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Either control may be missing from the layout, so each listener is added only when the
        // control exists.
        OrgEdit orgEdit = (OrgEdit) this.getControl("org");
        if (orgEdit != null) {
            orgEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit attFileEdit = (BasedataEdit) this.getControl(KEY_ATTFILEBASES);
        if (attFileEdit != null) {
            attFileEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The two name checks are independent, but one property name cannot match both, so at most
        // one branch runs.
        final String name = beforeF7SelectEvent.getProperty().getName();
        if("org".equals(name)){
            RosterViewService.getInstance().dealOrgBeforeF7(beforeF7SelectEvent, true,this);
        }
        if(KEY_ATTFILEBASES.equals(beforeF7SelectEvent.getProperty().getName())){
            RosterViewService.getInstance().dealAttFileF7Select(beforeF7SelectEvent, name,this.getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Closing of child forms is handled by the shared service, which gets this plugin so it
        // can act on this form.
        RosterViewService.getInstance().dealOrgSelectedClosed(closedCallBackEvent, this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Any answer other than Yes, such as No or closing the box, leaves the current data
        // untouched.
        if (evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        if ("org".equals(evt.getCallBackId())) {
            // 清除模型的所有数据
            getModel().beginInit();
            getModel().createNewData();
            getModel().endInit();
            this.getView().updateView();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        //点击确定
        if ("ok".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            DynamicObject dataEntity = getModel().getDataEntity();
            RosterValidateResult rosterValidateResult = rosterDateTypeAdj(dataEntity);
            // The popup is limited to these three validation types: date type and date attribute,
            // roster date before the file's effective date, and attendance file status.
            FormShowParameter resultPageParams = RosterLogService.getInstance().getRosterBatchOperateResultPopParams(rosterValidateResult,
                    RosterBatchOpTypeEnum.DATETYPE_ADJUST.CODE, Sets.newHashSet(RosterValidTypeEnum.DATETYPE_AND_DATEATTR_VALID.getValidType(),
                            RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID.getValidType(),
                            RosterValidTypeEnum.ATTFILE_STATUS_VALID.getValidType()));
            // When a parent view exists, the result is shown there and the pending action is sent
            // to it before this dialog closes. Otherwise the popup opens over this form.
            if (getView().getParentView() != null) {
                getView().getParentView().showForm(resultPageParams);
                getView().sendFormAction(getView().getParentView());
                getView().close();
            } else {
                getView().showForm(resultPageParams);
            }
        }
    }


    /**
     * 日班次类型工作调整
     */
    public RosterValidateResult rosterDateTypeAdj(DynamicObject dataEntity) {
        Date startDate = dataEntity.getDate(KEY_STARTDATE);
        Date endDate = dataEntity.getDate(KEY_ENDDATE);
        DynamicObjectCollection attFileBaseDyColl = dataEntity.getDynamicObjectCollection(KEY_ATTFILEBASES);
        // Each row of the multi-select field holds the referenced object under fbasedataid, and
        // its boid is read. File ids stay in a list, which keeps order and duplicates. Shift ids
        // go into a set, so two rows pointing to the same shift give a single id.
        List<Long> attFileBoIds = attFileBaseDyColl.stream().map(dy -> dy.getLong("fbasedataid.boid")).collect(Collectors.toList());
        DynamicObjectCollection shiftDys = dataEntity.getDynamicObjectCollection(KEY_SHIFTS);
        Set<Long> shiftBoIds = shiftDys.stream().map(dy -> dy.getLong("fbasedataid.boid")).collect(Collectors.toSet());
        long dateTypeAdjId = dataEntity.getLong(KEY_DATETYPEADJ + ".id");
       // The range, the ids and the chosen adjustment id are passed on unchanged, and the
       // service's validation result is returned as is.
       return BatchRosterViewService.getInstance().rosterDateTypeAdj(startDate, endDate, attFileBoIds, shiftBoIds, dateTypeAdjId);
    }
}
