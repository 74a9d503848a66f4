/*
 * Backs a batch roster dialog that locks, unlocks or completes rosters for persons or
 * organizations. When listeners are registered, it limits the person field by attendance-file
 * authority and customizes the org F7 lookup. Before an operation, permission flags from
 * RosterService cancel any lock, unlock or complete operation the user lacks rights for. Other
 * operations except close have the dialog's rostertarget custom parameter copied into their option
 * variables. After a successful operation, a RosterValidateResult (or, for completeorgroster, a
 * success message) is returned to the parent view and the dialog closes.
 */
package kd.wtc.wts.formplugin.web.roster;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.common.enums.roster.RosterButtonPermEnum;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班的批量操作
 */
public class RosterBatchOperatePlugin extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Attaches attendance-file authority filtering to the "person" field during registration,
        // so it is already in place when that field's F7 opens.
        RosterViewService.getInstance().setAttFileAuth(this.getView(), "person");

        BasedataEdit orgEdit = (BasedataEdit) this.getControl("org");
        if (orgEdit != null) {
            // The listener is added only if an "org" control exists. Each time its F7 opens, the
            // show parameter's custom params and the event's QFilter list go to RosterViewService
            // for adjustment.
            orgEdit.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
                RosterViewService.getInstance().dealAdminOrgF7CustomParam(beforeF7SelectEvent.getFormShowParameter().getCustomParams(), beforeF7SelectEvent.getCustomQFilters());
            });
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // getSpecPerm fills this map, keyed by permission button names, with Boolean flags read
        // just below.
        Map<String, Object> result = new HashMap<>(16);
        RosterService.getInstance().getSpecPerm(result);
        Boolean hasLockPerm = (Boolean)result.get(RosterButtonPermEnum.LOCKPOWER.getButtonName());
        Boolean hasUnlockPerm = (Boolean)result.get(RosterButtonPermEnum.UNLOCKPOWER.getButtonName());
        Boolean hasCompletePerm = (Boolean)result.get(RosterButtonPermEnum.COMPLETEPOWER.getButtonName());
        boolean isLock = "lockpersonroster".equals(operateKey) || "lockorgroster".equals(operateKey);
        // Boolean.FALSE.equals blocks only an explicit false. If the map has no lock entry (null),
        // the lock operation proceeds.
        if (isLock && Boolean.FALSE.equals(hasLockPerm)) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“排班管理”的“批量锁定”权限，请联系管理员。",
                    "RosterBatchOperatePlugin_01",
                    "wtc-wts-formplugin", new Object[0]));
            // Cancelling and returning stops the operation. It also skips the later permission
            // checks and the rostertarget variable.
            args.setCancel(true);
            return;
        }

        boolean isUnlock = "unlockpersonroster".equals(operateKey) || "unlockorgroster".equals(operateKey);
        if (isUnlock && Boolean.FALSE.equals(hasUnlockPerm)) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“排班管理”的“批量解锁”权限，请联系管理员。",
                    "RosterBatchOperatePlugin_02",
                    "wtc-wts-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        boolean isComplete = "completepersonroster".equals(operateKey) || "completeorgroster".equals(operateKey);
        if (isComplete && Boolean.FALSE.equals(hasCompletePerm)) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“排班管理”的“完成排班”权限，请联系管理员。",
                    "RosterBatchOperatePlugin_03",
                    "wtc-wts-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // Every non-close operation that passed the checks gets rostertarget. A value other than
        // "person" or "org" (including none) sets no variable.
        if (!"close".equals(operateKey)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String rosterTarget = (String)formShowParameter.getCustomParam("rostertarget");
            if ("person".equals(rosterTarget)) {
                formOperate.getOption().setVariableValue("rostertarget", "person");
            }

            if ("org".equals(rosterTarget)) {
                formOperate.getOption().setVariableValue("rostertarget", "org");
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult operationResult = args.getOperationResult();
        // With no operation result, nothing is returned and the dialog stays open.
        if (operationResult == null) {
            return;
        }

        if (args.getOperationResult().isSuccess()) {
            String operateKey = args.getOperateKey();
            // These five keys take the validate-result path. For example, a successful
            // lockorgroster returns a RosterValidateResult rather than a text message.
            if (StringUtils.equalsAny(operateKey, new CharSequence[]{"lockpersonroster", "unlockpersonroster", "completepersonroster", "lockorgroster", "unlockorgroster"})) {
                // 批量锁定、解锁、完成排班

                if (args.getOperationResult().getInteractionContext() != null && args.getOperationResult().getInteractionContext().getCustShowParameter() != null) {
                    // A Base64-serialized result carried in the interaction context takes
                    // precedence over the metadata lookup below.
                    String jsonStr = (String)args.getOperationResult().getInteractionContext().getCustShowParameter().get("rosterValidateResult");
                    if (WTCStringUtils.isNotEmpty(jsonStr)) {
                        RosterValidateResult result = (RosterValidateResult)SerializationUtils.deSerializeFromBase64(jsonStr);
                        this.getView().returnDataToParent(result);
                        this.getView().close();
                        return;
                    }
                }

                // Fallback path: reads rosterValidateResult from the operation metadata for this
                // entity and operate key. Whatever it holds, including null, is passed to the
                // parent.
                Map<String, Object> operateMetaMap = EntityMetadataCache.getDataEntityOperate(this.getModel().getDataEntityType().getName(), operateKey);
                RosterValidateResult result = (RosterValidateResult) operateMetaMap.get("rosterValidateResult");
                this.getView().returnDataToParent(result);
                this.getView().close();
            } else {
                // Reached for successful operations outside the five keys above. A key that
                // matches no case leaves the dialog open and returns nothing.
                switch(operateKey) {
                    case "lockorgroster":
                        this.getView().returnDataToParent(ResManager.loadKDString("锁定成功。",
                                "RosterBatchOperatePlugin_0",
                                "wtc-wts-formplugin", new Object[0]));
                        this.getView().close();
                        break;
                    case "unlockorgroster":
                        this.getView().returnDataToParent(ResManager.loadKDString("解锁成功。",
                                "RosterBatchOperatePlugin_1",
                                "wtc-wts-formplugin", new Object[0]));
                        this.getView().close();
                        break;
                    // completeorgroster returns a localized success message and closes the dialog.
                    // It is the last case, so no break is needed.
                    case "completeorgroster":
                        this.getView().returnDataToParent(ResManager.loadKDString("完成计划排班成功。",
                                "RosterBatchOperatePlugin_2",
                                "wtc-wts-formplugin", new Object[0]));
                        this.getView().close();
                }
            }

        }
    }
}
