/*
 * Backs the dialog that edits one row of a shift-swap bill opened from a parent bill form. When
 * the dialog is created, it copies header values and any serialized row passed in by the parent.
 * Edits to the swap date, roster type, target file or target date run subsets of the bill
 * validators and fill shift and date-type fields from roster data. Every lookup goes through one
 * lazily built SwShiftBillContext, which snapshots the parent bill plus this dialog's row. After a
 * successful save that passes validation, the row goes back to the parent as a Base64 string and
 * the dialog closes.
 */
package kd.wtc.wts.formplugin.web.swshift;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.swshift.SwShiftBillValidateService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;
import kd.wtc.wts.common.constants.swshift.SwShiftBillConst;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.formplugin.util.swshift.SwShiftQueryFileUtils;

/**
 * Acts as both the form plugin and the F7 listener, so beforeF7Select receives the pre-selection
 * events of the three basedata fields registered in registerListener.
 */
public class SwShiftBillDialogPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(SwShiftBillDialogPlugin.class);
    /**
     * 调班单上下文
     */
    private SwShiftBillContext swShiftBillContextHolder;

    /**
     * Hooks this plugin into the F7 selection of the target file, after-date-type and after-shift
     * fields; each control is null-checked because the layout may not contain it.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit toAttFileBaseF7 = getControl("toattfilebase");
        if (toAttFileBaseF7 != null) {
            toAttFileBaseF7.addBeforeF7SelectListener(this);
        }
        BasedataEdit afterDateType = getControl("afterdatetype");
        if (afterDateType != null) {
            afterDateType.addBeforeF7SelectListener(this);
        }
        BasedataEdit afterShiftF7 = getControl("aftershift");
        if (afterShiftF7 != null) {
            afterShiftF7.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Fills a new dialog from the parent bill and the custom params before the user edits
     * anything.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        initData();
    }

    /**
     * Each case refreshes the fields that depend on the changed property; other properties need no
     * follow-up.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch (name) {
            // Order matters: setSwDate clears todate first, so the following setToAttFile finds no
            // target date and blanks toshift and todatetype.
            case "swdate":
                setSwDate();
                setFromFileInfo(getSwShiftBillContext());
                setToAttFile(getSwShiftBillContext());
                break;
            case "fromrostertype":
                handleRosterType();
                setFromFileInfo(getSwShiftBillContext());
                setToAttFile(getSwShiftBillContext());
                break;
            case "toattfilebase":
            case "todate":
                handleToAttFile();
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful "save" leads on; a failed save or any other operation leaves the dialog as
     * it is.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            //保存
            getSwShiftBillContext().fillBillEntryInfo();
            // Runs the common validators except ATTACH_MUST and SHIFT_OVERLAP against a context
            // whose row entries are refilled just before; any failure keeps the dialog open and
            // shows only the first message.
            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(getSwShiftBillContext(),
                    SwShiftBillValidateService.COMMON_VALIDATE_ENUM.stream().filter(em -> em != SwShiftBillValidateService.SwShiftValidateEnum.ATTACH_MUST && em != SwShiftBillValidateService.SwShiftValidateEnum.SHIFT_OVERLAP).collect(Collectors.toList()), true);
            if (!failMsgs.isEmpty()) {
                //当前只取一个提示
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            } else {
                // Returns operate and entryseq unchanged, along with the row fields serialized to
                // Base64, using the same "entryentity" key that initData reads back when the
                // dialog is opened again for this row.
                DynamicObject dataEntity = this.getModel().getDataEntity();
                Map<String, Object> returnMap = Maps.newHashMap();
                returnMap.put("operate", this.getView().getFormShowParameter().getCustomParam("operate"));
                returnMap.put("entryseq", this.getView().getFormShowParameter().getCustomParam("entryseq"));
                returnMap.put("entryentity", SerializationUtils.serializeToBase64(WTCDynamicObjectUtils.convertDy2Map(dataEntity)));
                this.getView().returnDataToParent(returnMap);
                this.getView().close();
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Looked up by the parent page id without plugins; if the parent is gone, only the row
        // number and passed-in row are applied below.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            DynamicObject dataEntity = parentView.getModel().getDataEntity();
            this.getModel().setValue("fromattfilebo", dataEntity.get("attfile"));
            this.getModel().setValue("swtype", dataEntity.get("swshifttype"));
            this.getModel().setValue("org", dataEntity.get("org"));
            String swShiftType = dataEntity.getString("swshifttype");
            // For swap type "2" the target defaults to the parent's own file; the target field is
            // locked when the person's file-bo count is exactly 1, because there is no other file
            // to pick.
            if ("2".equals(swShiftType)) {
                this.getModel().setValue("toattfilebase", dataEntity.get("attfilebasef7"));
                this.getModel().setValue("toattfilebo", dataEntity.get("attfile"));
                long fileVid = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile");
                DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile("attperson.id", fileVid);
                if (file != null) {
                    long attPersonId = file.getLong("attperson.id");
                    boolean enableToAttFile = SwShiftQueryFileUtils.getAttFileBoSize(attPersonId) != 1;
                    this.getView().setEnable(enableToAttFile, "toattfilebase");
                }
            }
            // Type "1" shows the before/after shift and date-type fields and requires the after
            // values; every other type shows the from fields and requires target date, target file
            // and swap scope.
            boolean isModifyRoster = "1".equals(swShiftType);
            this.getView().setVisible(!isModifyRoster, "fromshift", "fromdatetype", "basedatapropfield", "flexpanelap231", "flexpanelap2", "flexpanelap4");
            this.getView().setVisible(isModifyRoster, "beforeshift", "beforedatetype", "aftershift", "afterdatetype", "basedatapropfield3", "basedatapropfield2");
            if (!isModifyRoster) {
                FieldEdit toDate = getControl("todate");
                toDate.setMustInput(true);
                FieldEdit toAttFileBase = getControl("toattfilebase");
                toAttFileBase.setMustInput(true);
                FieldEdit swapScope = getControl("swapscope");
                swapScope.setMustInput(true);
            } else {
                FieldEdit afterShift = getControl("aftershift");
                afterShift.setMustInput(true);
                FieldEdit afterDateType = getControl("afterdatetype");
                afterDateType.setMustInput(true);
            }
        }
        //行号
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object seqObj = customParams.get("entryseq");
        // entryseq is parsed as an int, so when present it must be numeric text.
        if (seqObj != null && HRStringUtils.isNotEmpty(seqObj.toString())) {
            this.getModel().setValue("entryseq", Integer.parseInt(seqObj.toString()));
        }
        //初始化
        String dataStr = (String) getView().getFormShowParameter().getCustomParam("entryentity");
        // An existing row arrives as a Base64-serialized map; only keys listed in ENTRY_FIELDS are
        // copied, and a missing key sets that field to null.
        if (HRStringUtils.isNotEmpty(dataStr)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(dataStr);
            //row赋值
            for (String entryField : SwShiftBillConst.ENTRY_FIELDS) {
                this.getModel().setValue(entryField, dataMap.get(entryField));
            }
            //面板赋值
            setPanelByBaseSetDy();
        }
    }

    /**
     * 处理班次类型
     */
    private void handleRosterType() {
        // Copies the applicant roster type to the target roster type, so both sides are always
        // read from the same roster type.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String fromRosterType = dataEntity.getString("fromrostertype");
        this.getModel().setValue("torostertype", fromRosterType);
        Date swDate = dataEntity.getDate("swdate");
        long fromFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");
        // Validation needs swap date, initiator file and roster type all set; with any one
        // missing, the check is silently skipped.
        if (swDate != null && fromFileId != 0 && HRStringUtils.isNotEmpty(fromRosterType)) {
            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(getSwShiftBillContext(), Lists.newArrayList(
                    SwShiftBillValidateService.SwShiftValidateEnum.MATCH_BASESET, SwShiftBillValidateService.SwShiftValidateEnum.ALLOWROSTERTYPE,
                    SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_DATA, SwShiftBillValidateService.SwShiftValidateEnum.PLAN_ROSTER_COMPLETE,
                    SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_LOCK), true);
            if (!failMsgs.isEmpty()) {
                //当前只取一个提示
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            }
        }

    }

    /**
     * 设置对方bo
     */
    private void setToAttFileBo() {
        // Sets toattfilebo from the picked base record's boid, or clears it when none is picked
        // (boid 0).
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long boid = dataEntity.getLong("toattfilebase.boid");
        if (boid == 0) {
            this.getModel().setValue("toattfilebo", null);
        } else {
            this.getModel().setValue("toattfilebo", boid);
        }
        // The cached context holds a copy of this row taken when it was built, so it is dropped
        // here and the next getSwShiftBillContext rebuilds it with the new target file.
        swShiftBillContextHolder = null;
    }

    /**
     * 获取并填值 发起人信息
     * 修改调班界面 值放到前班次
     *
     * @param swShiftBillContext 调班上下文
     */
    private void setFromFileInfo(SwShiftBillContext swShiftBillContext) {
        // Reads the initiator's roster for the swap date and roster type and writes it to the from
        // fields, or to the before/after fields for swap type "1".
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String fromRosterType = dataEntity.getString("fromrostertype");
        Date swDate = dataEntity.getDate("swdate");
        long fromFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");
        DynamicObject rosterDy = null;
        // Skipped unless all three keys are set, which leaves rosterDy null so every from, before
        // and after field is cleared below.
        if (swDate != null && fromFileId != 0 && HRStringUtils.isNotEmpty(fromRosterType)) {
            rosterDy = swShiftBillContext.getRosterDy(fromFileId, swDate, fromRosterType);
        }
        if (rosterDy != null) {
            //修改班次
            String swType = dataEntity.getString("swtype");
            if ("1".equals(swType)) {
                // Before and after both start as the current roster, so the user edits only what
                // changes.
                this.getModel().setValue("beforeshift", rosterDy.get("shift"));
                this.getModel().setValue("beforedatetype", rosterDy.get("datetype"));
                this.getModel().setValue("aftershift", rosterDy.get("shift"));
                this.getModel().setValue("afterdatetype", rosterDy.get("datetype"));
                // The after date type can be changed only when the roster day is not a holiday and
                // a base set exists that allows date-type adjustment; for example, a holiday day
                // keeps afterdatetype disabled even if allowdatetypeadj is true.
                boolean isHoliDay = DateAttribute.HOLIDAY.getId() == WTCDynamicObjectUtils.getBaseDataId(rosterDy, "dateproperty");
                DynamicObject swShiftBaseSetDy = this.getSwShiftBillContext().getSwShiftBaseSetDy(fromFileId, swDate);
                this.getView().setEnable(!isHoliDay && swShiftBaseSetDy != null && swShiftBaseSetDy.getBoolean("allowdatetypeadj"), "afterdatetype");
            } else {
                this.getModel().setValue("fromshift", rosterDy.get("shift"));
                this.getModel().setValue("fromdatetype", rosterDy.get("datetype"));
            }

        } else {
            this.getModel().setValue("fromshift", null);
            this.getModel().setValue("fromdatetype", null);
            this.getModel().setValue("beforeshift", null);
            this.getModel().setValue("beforedatetype", null);
            this.getModel().setValue("aftershift", null);
            this.getModel().setValue("afterdatetype", null);
        }
    }

    /**
     * 获取并填值 接收人信息
     *
     * @param swShiftBillContext 调班上下文
     */
    private void setToAttFile(SwShiftBillContext swShiftBillContext) {
        // Mirrors setFromFileInfo for the receiving side, keyed by target date, target file and
        // target roster type; any missing key clears toshift and todatetype.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date toDate = dataEntity.getDate("todate");
        long toFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "toattfilebo");
        String toRosterType = dataEntity.getString("torostertype");
        DynamicObject rosterDy = null;
        if (toDate != null && toFileId != 0 && HRStringUtils.isNotEmpty(toRosterType)) {
            rosterDy = swShiftBillContext.getRosterDy(toFileId, toDate, toRosterType);
        }
        if (rosterDy != null) {
            this.getModel().setValue("toshift", rosterDy.get("shift"));
            this.getModel().setValue("todatetype", rosterDy.get("datetype"));
        } else {
            this.getModel().setValue("toshift", null);
            this.getModel().setValue("todatetype", null);
        }
    }


    /**
     * Runs on a change of either the target file or the target date.
     */
    private void handleToAttFile() {
        //更新bo和上下文
        setToAttFileBo();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date toDate = dataEntity.getDate("todate");
        long toFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "toattfilebo");
        // Validation runs only once both the target date and target file are known; the receiver
        // fields are refreshed either way.
        if (toDate != null && toFileId != 0) {
            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(getSwShiftBillContext(), Lists.newArrayList(
                    SwShiftBillValidateService.SwShiftValidateEnum.MATCH_BASESET, SwShiftBillValidateService.SwShiftValidateEnum.MATCH_SW_SHIFT_TYPE,
                    SwShiftBillValidateService.SwShiftValidateEnum.TO_FILE,
                    SwShiftBillValidateService.SwShiftValidateEnum.REPEAT_BILL, SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_DATA), true);
            if (!failMsgs.isEmpty()) {
                //当前只取一个提示
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            }
        }
        //接收人信息
        setToAttFile(getSwShiftBillContext());
    }

    /**
     * Every F7 among the three is cancelled while the swap date is empty, so the branches below
     * can rely on a non-null swDate.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        LOG.info("kd.wtc.wts.formplugin.web.swshift.SwShiftBillDialogPlugin.beforeF7Select:{},", name);
        boolean isNotNull = checkSwDate();
        if (!isNotNull) {
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        if ("toattfilebase".equals(name)) {
            handleToFileF7(beforeF7SelectEvent);
        } else if ("afterdatetype".equals(name)) {
            // Holiday date types are excluded, matching the holiday rule that disables
            // afterdatetype.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("dateproperty", "<>", DateAttribute.HOLIDAY.getId()));
        } else if ("aftershift".equals(name)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date swDate = dataEntity.getDate("swdate");
            // With shift-group authority on, the shifts are limited to the group of the
            // initiator's admin org in the file version valid on the swap date; without a file
            // version, no group filter is added.
            boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
            //依据发起人所属行政组织的班次组
            if (shiftGrpAuth) {
                long fromFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");
                DynamicObject fileVersion = getSwShiftBillContext().getFileVersion(fromFileId, swDate);
                if (fileVersion != null) {
                    long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg");
                    Set<Long> shiftIds = getSwShiftBillContext().getShiftGrpMap().get(adminOrgId);
                    if (!WTCCollections.isEmpty(shiftIds)) {
                        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", shiftIds));
                    } else {
                        // An id = 0 filter is used so that an org with no shifts in its group does
                        // not leave the list unfiltered.
                        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "=", 0L));
                    }
                }

            }
            //生效期
            beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", swDate));
        }

    }

    /**
     * Builds the filters of the target-file list: permission filters for non-super users, then the
     * initiator's admin org, then the same-person or other-person rule.
     */
    private void handleToFileF7(BeforeF7SelectEvent beforeF7SelectEvent) {
        IFormView parentView = this.getView().getParentView();
        ListShowParameter f7ShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        String entityId = this.getView().getParentView().getEntityId();
        // Super users skip the data-rule and org-permission filters; other users get the parent
        // form's app id, entity and org field passed as custom params, as well as the filters.
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            String checkRightAppId = parentView.getFormShowParameter().getCheckRightAppId();
            f7ShowParameter.setCustomParam("orgAppId", parentView.getFormShowParameter().getCheckRightAppId());
            f7ShowParameter.setCustomParam("orgEntityId", entityId);
            f7ShowParameter.setCustomParam("orgField", "attfilebasef7.affiliateadminorg");

            QFilter dimQFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), checkRightAppId,
                    entityId, "attfilebasef7", "47150e89000000ac", Maps.newHashMap());
            if (dimQFilter != null) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(dimQFilter);
            }
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26", checkRightAppId, entityId, "47150e89000000ac");
            // Adds an org filter only when the user lacks permission on all orgs.
            if (permOrgResult != null && !permOrgResult.hasAllOrgPerm()) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("org", "in", permOrgResult.getHasPermOrgs()));
            }
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date swDate = dataEntity.getDate("swdate");
        long fromFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");
        // The target list is limited to the admin org of the initiator's file version on the swap
        // date; without a version, no org filter is added.
        DynamicObject fileVersion = getSwShiftBillContext().getFileVersion(fromFileId, swDate);
        if (fileVersion != null) {
            f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("affiliateadminorg", "=", WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg")));
        }
        DynamicObject fileBoDy = getSwShiftBillContext().getAttFileBoDyMap().get(fromFileId);
        if (fileBoDy != null) {
            String swType = dataEntity.getString("swtype");
            // Type "2" lists only the same person's files, while other types exclude that person,
            // so a user cannot swap with themselves across types.
            if ("2".equals(swType)) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("attperson", "=", WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson")));
            } else {
                f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("attperson", "<>", WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson")));
            }
        }
    }

    /**
     * Shows the fill-in tip when the swap date is empty and returns whether it is set.
     */
    private boolean checkSwDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("swdate");
        if (date == null) {
            this.getView().showTipNotification(SwShiftBillKDString.swDateFillTip());
        }
        return date != null;
    }


    /**
     * With a date set, this validates the initiator side and re-applies the base-set panel; with
     * or without a date, it then resets every field tied to the old date.
     */
    private void setSwDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date swDate = dataEntity.getDate("swdate");
        if (swDate != null) {
            SwShiftBillContext swShiftBillContext = getSwShiftBillContext();
            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(swShiftBillContext, Lists.newArrayList(
                            SwShiftBillValidateService.SwShiftValidateEnum.FROM_FILE, SwShiftBillValidateService.SwShiftValidateEnum.MATCH_BASESET,
                            SwShiftBillValidateService.SwShiftValidateEnum.MATCH_SW_SHIFT_TYPE, SwShiftBillValidateService.SwShiftValidateEnum.REPEAT_BILL,
                            SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_DATA, SwShiftBillValidateService.SwShiftValidateEnum.PRE_AFTER_SUBMIT),
                    true);
            if (!failMsgs.isEmpty()) {
                //当前只取一个提示
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            }
            setPanelByBaseSetDy();
        }
        //清空申请班次类型
        this.getModel().setValue("fromrostertype", " ");
        //清空调班方式
        this.getModel().setValue("swapscope", " ");
        String swShiftType = this.getModel().getDataEntity().getString("swtype");
        this.getModel().setValue("todate", null);
        //调班类型
        if ("3".equals(swShiftType)) {
            this.getModel().setValue("toattfilebase", null);
            this.getModel().setValue("toattfilebo", null);
        }

    }

    /**
     * Applies the base set matched by the initiator file and swap date; without one, the form
     * controls keep their current settings.
     */
    private void setPanelByBaseSetDy() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date swDate = dataEntity.getDate("swdate");
        long fileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");

        DynamicObject swShiftBaseSetDy = getSwShiftBillContext().getSwShiftBaseSetDy(fileId, swDate);
        if (swShiftBaseSetDy == null) {
            return;
        }

        //必填
        FieldEdit reasonField = this.getControl("reason");
        if (reasonField != null) {
            reasonField.setMustInput(swShiftBaseSetDy.getBoolean("reasonmust"));
        }
        //申请明细班次类型
        ComboEdit fromRosterTypeEdit = this.getControl("fromrostertype");
        if (fromRosterTypeEdit != null) {
            // Rebuilds the roster-type options from the entity's list, keeping PLAN only if
            // allowplan and ACTUAL only if allowactual; any other item is dropped, and with both
            // flags false the list is empty.
            List<ValueMapItem> entityComboItems = ((ComboProp) fromRosterTypeEdit.getProperty()).getComboItems();
            List<ComboItem> comboItems = new ArrayList<>(entityComboItems.size());
            for (ValueMapItem entityComboItem : entityComboItems) {
                if (swShiftBaseSetDy.getBoolean("allowplan") && RosterTypeEnum.PLAN.getValue().equals(entityComboItem.getValue())) {
                    comboItems.add(new ComboItem(entityComboItem.getName(), entityComboItem.getValue()));
                } else if (swShiftBaseSetDy.getBoolean("allowactual") && RosterTypeEnum.ACTUAL.getValue().equals(entityComboItem.getValue())) {
                    comboItems.add(new ComboItem(entityComboItem.getName(), entityComboItem.getValue()));
                }
            }
            fromRosterTypeEdit.setComboItems(comboItems);
        }
        //调班方式
        ComboEdit swapScopeEdit = this.getControl("swapscope");

        if (swapScopeEdit != null) {
            String swapScope = dataEntity.getString("swapscope");
            List<ValueMapItem> entityComboItems = ((ComboProp) swapScopeEdit.getProperty()).getComboItems();
            List<ComboItem> comboItems = new ArrayList<>(entityComboItems.size());
            for (ValueMapItem entityComboItem : entityComboItems) {
                // Option "B" is hidden when date-type adjustment is not allowed, unless the
                // current swap scope already contains "B"; for example, with allowdatetypeadj
                // false and scope "A", only non-"B" items remain.
                if (swShiftBaseSetDy.getBoolean("allowdatetypeadj") || !"B".equals(entityComboItem.getValue()) || (swapScope != null && swapScope.contains("B"))) {
                    comboItems.add(new ComboItem(entityComboItem.getName(), entityComboItem.getValue()));
                }
            }
            swapScopeEdit.setComboItems(comboItems);
        }
        // The instanceof check guards against an empty afterdatetype before its nested
        // date-property id is read.
        boolean isHoliDay = dataEntity.get("afterdatetype") instanceof DynamicObject && DateAttribute.HOLIDAY.getId() == dataEntity.getLong("afterdatetype.dateproperty.id");
        //日期类型切换
        this.getView().setEnable(!isHoliDay && swShiftBaseSetDy.getBoolean("allowdatetypeadj"), "afterdatetype");
    }

    /**
     * Builds the context once and caches it until setToAttFileBo clears it; it combines the parent
     * bill, the permission attributes of the parent form and this dialog's row.
     */
    private SwShiftBillContext getSwShiftBillContext() {
        if (swShiftBillContextHolder == null) {
            String entrySeq = (String) this.getView().getFormShowParameter().getCustomParam("entryseq");
            IFormView parentView = this.getView().getParentView();
            DynamicObject billDy = parentView.getModel().getDataEntity(true);
            swShiftBillContextHolder = new SwShiftBillContext(Lists.newArrayList(billDy));
            swShiftBillContextHolder.setRightAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(parentView), parentView.getEntityId(), "attfilebasef7");
            swShiftBillContextHolder.setBillEntryDys(Lists.newArrayList(getCurrEntryDy(billDy)));
            // Holds the parent's other rows, which are those whose seq text differs from the
            // entryseq param, so the row being edited is represented only by the copy from this
            // dialog.
            List<DynamicObject> otherEntryDys = billDy.getDynamicObjectCollection("entryentity").stream().filter(dy -> !HRObjectUtils.equals(dy.getString("seq"), entrySeq)).collect(Collectors.toList());
            swShiftBillContextHolder.setOtherCurrBillEntryDys(otherEntryDys);
        }
        return swShiftBillContextHolder;

    }

    /**
     * Builds a detached entry row of the parent bill's entity, attached to billDy, from the
     * current dialog values.
     */
    private DynamicObject getCurrEntryDy(DynamicObject billDy) {
        String entrySeq = (String) this.getView().getFormShowParameter().getCustomParam("entryseq");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billDy.getDataEntityType().getName());
        EntityType entityType = dataEntityType.getAllEntities().get("entryentity");
        DynamicObject entryDy = (DynamicObject) entityType.createInstance();
        entryDy.setParent(billDy);
        entryDy.set("id", 1L);
        // An existing row keeps its seq; a new row takes the next number, e.g. a parent with 3
        // rows gives seq 4, and a null collection gives 1.
        if (WTCStringUtils.isNotEmpty(entrySeq)) {
            entryDy.set("seq", Integer.parseInt(entrySeq));
        } else {
            DynamicObjectCollection entryDyColl = billDy.getDynamicObjectCollection("entryentity");
            int seq = (entryDyColl == null) ? 1 : entryDyColl.size() + 1;
            entryDy.set("seq", seq);
        }

        // Only ENTRY_FIELDS are copied, the same list used when restoring and returning the row.
        for (String entryField : SwShiftBillConst.ENTRY_FIELDS) {
            entryDy.set(entryField, dataEntity.get(entryField));
        }
        return entryDy;
    }
}
