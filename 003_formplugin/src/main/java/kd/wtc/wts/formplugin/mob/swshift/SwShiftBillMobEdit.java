/*
 * Drives the mobile edit page of a shift-swap bill: choosing the applicant's attendance file,
 * switching the swap type, filling each entry row from roster data, filtering the pickers,
 * confirming entry deletion and the jump after save or submit. The header field swshifttypemob is
 * mirrored into swshifttype, and either change wipes and rebuilds the entry rows through
 * delAndReInitEntry. That method only triggers newentrymob when a file is chosen, and
 * afterDoOperation then runs newEntry to stamp the file ids onto the rows. Row edits run in a
 * fixed chain from swdate to fromrostertype, then todate, torostertype or toattfilebase; each step
 * validates and fills the fields the next one reads. Values that must survive a server round trip
 * live in the page cache: a per-row date-type flag, a marker for programmatic swshifttypemob
 * writes, the row awaiting delete confirmation and the org picker filters.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.MenuItem;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;
import kd.wtc.wts.business.web.swshift.SwShiftBillValidateService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;
import kd.wtc.wts.formplugin.util.swshift.SwShiftQueryFileUtils;
import kd.wtc.wts.formplugin.util.swshift.SwShiftViewUtils;

/**
 * @description: 调休单移动端编辑页
 */
public class SwShiftBillMobEdit extends AbstractMobFormPlugin implements BeforeF7SelectListener {

    /**
     * Page-cache key prefix; the entry row index is appended, so row 2 uses
     * "cache_date_type_enable2". initSrcRosterForEntry writes "true" or "false" under it and click
     * reads it; a missing key counts as allowed.
     */
    private static final String cache_date_type_enable = "cache_date_type_enable";
    /**
     * Confirm callback id checked in confirmCallBack: Yes copies swshifttypemob into swshifttype
     * and rebuilds the entries; any other answer sets the marker and writes the old type back.
     */
    private static final String change_swshifttypemob = "change_swshifttypemob";
    /**
     * Serves two roles: the confirm callback id for the org-change prompt and the close callback
     * id of the mobile org list opened after Yes.
     */
    private static final String CHANGEORG = "changeOrg";
    /**
     * Page-cache key, also stored as its own value. Its presence means the next swshifttypemob
     * change was written by this plugin and must be ignored once.
     */
    private static final String CONFIRM_EVENT_SW_SHIFT_TYPE_MOB_CHANGE = "swshifttypemob_change_from_confirm";


    /**
     * Resolves the authorization app id against the show parameter before the form opens; the
     * returned id is not kept here.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(evt.getFormShowParameter());
    }

    /**
     * attfilebasef7, toattfilebase, afterdatetypeflex and vewswshiftbtn are used without null
     * checks, so the form must contain them; afterdatetype, aftershift and org are hooked only
     * when present.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit attfilebasef7 = this.getControl("attfilebasef7");
        attfilebasef7.addBeforeF7SelectListener(this);
        BasedataEdit toattfilebase = this.getControl("toattfilebase");
        toattfilebase.addBeforeF7SelectListener(this);
        // Clicks on the flex container reach click(), which forwards to the afterdatetype picker
        // only when the row's cached flag allows it.
        Container afterdatetypeflex = getControl("afterdatetypeflex");
        afterdatetypeflex.addClickListener(this);
        MenuItem vewswshiftbtn = getControl("vewswshiftbtn");
        vewswshiftbtn.addClickListener(this);
        BasedataEdit afterDateType = this.getControl("afterdatetype");
        if (afterDateType != null) {
            afterDateType.addBeforeF7SelectListener(this);
        }

        BasedataEdit afterShiftF7 = this.getControl("aftershift");
        if (afterShiftF7 != null) {
            afterShiftF7.addBeforeF7SelectListener(this);
        }

        // 组织增加权限过滤
        BasedataEdit orgF7 = this.getControl("org");
        // Hooked so beforeF7Select can swap the standard org picker for a confirm prompt followed
        // by the mobile org list.
        if (orgF7 != null) {
            orgF7.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {

    }

    @Override
    public void beforeBindData(EventObject e) {

    }

    /**
     * 绑定数据后
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {

        // Two paths: an existing bill (non-zero pk) only restores the mobile swap-type value and
        // the must-input flags; otherwise the new-bill setup below runs.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter instanceof MobileBillShowParameter) {

            // The pk is cast straight to Long; both null and 0 are treated as a new bill.
            Long pagePk = (Long) ((MobileBillShowParameter) formShowParameter).getPkId();

            if (pagePk != null && pagePk != 0) {
                // 打开已有单据
                // 标记下一次swshifttypemob的变更由程序回写触发，无需处理
                markFromConfirmForSwShiftTypeMobChange();
                // 打开已有单据时，需要写入拷贝值到swshifttypemob
                this.getModel().setValue("swshifttypemob", this.getModel().getValue("swshifttype"));

                // Returns early, so the apply-type setup, the self-apply file lookup and the entry
                // rebuild never touch a saved bill's rows.
                resetEntryShowLogicForSwShiftType();
                return;
            }

        }

        // new 状态

        // 申请类型单选处理
        Object applyTypeRadioObj = formShowParameter.getCustomParam("billapplyType");
        // billapplyType comes from the opener's custom params; isSelfApply later treats "0" as
        // self-apply, so this must be set before that check.
        if (applyTypeRadioObj != null) {
            this.getModel().setValue("applytyperadio", String.valueOf(applyTypeRadioObj));
        }

        // Runs only after applytyperadio is filled, because isSelfApply reads that field from the
        // model.
        if (isSelfApply()) {
            initFileInfoForSelfApply();//处理档案相关字段赋值包括组织、人员、人员档案和界面显隐上
        }

        // 拷贝值
        this.getModel().setValue("swshifttype", this.getModel().getDataEntity().getString("swshifttypemob"));
        // Clears all rows, sets the must-input flags for the current type and adds one row only
        // when an attendance file is already set, for example by the self-apply lookup.
        delAndReInitEntry();
    }


    @Override
    public void click(EventObject evt) {
        // Dispatches by control key; keys not listed fall through with no action.
        Control source = (Control) evt.getSource();
        String sourceName = source.getKey();
        switch (sourceName) {
            case "afterdatetypeflex":

                // Focus row of the card entry; it must match the index used when
                // initSrcRosterForEntry stored the flag for that row.
                int entrySeq = this.<CardEntry>getControl("entryentity").getEntryState().getFocusRow();
                String enableDateTypeStr = this.getPageCache().get(cache_date_type_enable + entrySeq);
                // Only an explicit "false" blocks editing; an empty value (no roster loaded yet,
                // or not type 1) leaves the picker usable.
                boolean enable = WTCStringUtils.isEmpty(enableDateTypeStr) || Boolean.parseBoolean(enableDateTypeStr);

                if (enable) {
                    BasedataEdit afterDateTypeCtrl = this.getControl("afterdatetype");
                    // Opening the F7 programmatically still runs beforeF7Select, so the holiday
                    // exclusion and the swdate check apply.
                    afterDateTypeCtrl.click();
                } else {
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("当前配置不允许修改调后日期类型。", "SwShiftSelfBillMobEdit_1", "wtc-wts-formplugin"));
                }

                break;
            case "vewswshiftbtn":
                // Validates completeness first and shows the preview only when nothing fails.
                openPreviewPage();
                break;
        }


    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the first ChangeData is read, so every handler below acts on a single row per
        // event, taken from its row index.
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        ChangeData changeData = changeSet[0];
        //变动的分录行号
        int entrySeq = changeData.getRowIndex();
        switch (name) {
            // 档案
            case "attfilebasef7":
                // 选择档案后，要校验及提示：选择人员是否有排班个案，没有排班个案则严格提示
                checkAndTipIfNonSwPlan();
                // attfile and personid are derived from the newly chosen attfilebasef7 version
                // before the rebuild, because delAndReInitEntry adds a row only when attfile is
                // non-zero.
                resetAttFileBoValue();
                resetAttPersonValue();
                // Rebuilding here drops any rows filled for the previous file, so the new rows
                // start from the new file ids via newEntry.
                delAndReInitEntry();
                break;
            // swshifttypemob
            case "swshifttypemob":
                // 由程序回写触发的变更只消费标记，不重新初始化分录
                if (!triggerFromConfirmForSwShiftTypeMobChange()) {//正常的切换调休类型处理
                    // 清空所有分录
                    this.getModel().setValue("swshifttype", this.getModel().getValue("swshifttypemob"));
                    // Every row is discarded; the user's data under the old type is not kept.
                    delAndReInitEntry();
                } else {
                    // 消费标记
                    unMarkFromConfirmForSwShiftTypeMobChange();
                }
                break;
            // swshifttype
            case "swshifttype":
                // A direct change of swshifttype gets the same treatment as the mobile field: all
                // rows are rebuilt with the matching must-input flags.
                delAndReInitEntry();
                break;
            // 调休日
            case "swdate":
                // existEntry checks the row index against the current row count before any
                // get(entrySeq) below. Order matters: validation first, then dependent fields are
                // cleared, then the duplicate-day check runs on the new swdate.
                if (existEntry(entrySeq)) {
                    // 校验当前分录并提示首条失败信息
                    resetShowLogicForEntry(entrySeq);

                    // 调休日变更后按调休类型清空相关字段值
                    clearFieldForEntry(entrySeq);

                    // 校验调休日不可重复申请
                    checkSwDateOverlap(entrySeq);
                }
                break;
            // 调休范围
            case "fromrostertype":
                // Validates the range, copies it to torostertype for types 2 and 3, then loads the
                // source roster. For types 2 and 3 that load also refreshes the target side
                // through setTarRoster.
                if (existEntry(entrySeq)) {
                    // 校验调休范围
                    handleRosterType(entrySeq);

                    // 调休类型为2或3时，同步调回范围与调休范围一致
                    synToRosterTypeIfSwShiftWithOther(entrySeq);

                    // 带出调休前排班对应的班次和日期类型
                    initSrcRosterForEntry(entrySeq);
                }
                break;
            // 对调日期
            case "todate":
                // The same-day check only notifies; the target roster is still loaded for the
                // chosen todate.
                if (existEntry(entrySeq)) {
                    // 与自己对调时，校验调休日不能和对调日期相同
                    checkSameDateForSwShiftWithSelf(entrySeq);

                    // 初始化对调日期对应的班次和日期类型
                    initTarRosterForEntry(entrySeq);
                }
                break;
            // 调回范围
            case "torostertype":
                // A new return range changes which roster is read for todate, so toshift and
                // todatetype are reloaded.
                if (existEntry(entrySeq)) {

                    // 初始化对调日期对应的班次和日期类型
                    initTarRosterForEntry(entrySeq);
                }
                break;
            case "toattfilebase":
                // toattfilebo must be synced first, because queryTarRosterForEntry reads
                // toattfilebo, not toattfilebase.
                if (existEntry(entrySeq)) {
                    // 同步toattfilebo值
                    synToAttFileBoValue(entrySeq);
                    // 初始化对调日期对应的班次和日期类型
                    initTarRosterForEntry(entrySeq);
                }


                break;
            // 组织字段更变后
            case "org":
                // A new org invalidates the chosen file, so attfile, personid and attfilebasef7
                // are all cleared and the user must pick the file again.
                this.getModel().setValue("attfile", null);
                this.getModel().setValue("personid", null);
                this.getModel().setValue("attfilebasef7", null);
                break;

        }

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only newentrymob and deleteentry are intercepted; other operations pass through
        // unchanged.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // New rows are refused until the header attfile is set, because newEntry would otherwise
        // stamp 0 file ids onto the row.
        if ("newentrymob".equals(operateKey)) {

            DynamicObject bill = this.getModel().getDataEntity(true);
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            if (fileBoId == 0) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("请选择档案。", "SwShiftSelfBillMobEdit_0", "wtc-wts-formplugin"));
                args.setCancel(true);
            }


        } else if ("deleteentry".equals(operateKey)) {

            // Three cases: exactly one row is protected, zero rows triggers a fresh add, and more
            // rows goes through a confirm prompt.
            int entrySize = this.getModel().getEntryEntity("entryentity").size();
            // With a single row the delete is cancelled, so the bill always keeps at least one
            // entry.
            if (entrySize == 1) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("至少要保留一条分录。", "SwShiftSelfBillMobEdit_4", "wtc-wts-formplugin"));
                args.setCancel(true);
            } else if (entrySize == 0) {
                // 清空分录并新增一条
                this.getModel().deleteEntryData("entryentity");

                // This re-enters beforeDoOperation for newentrymob, which cancels again if no
                // attendance file is set.
                this.getView().invokeOperation("newentrymob");
            } else {

                // The built-in delete is always cancelled here; the row is removed only in
                // confirmCallBack after the user answers Yes.
                args.setCancel(true);
                //获取聚焦行数
                int delRow = this.<CardEntry>getControl("entryentity").getEntryState().getFocusRow();
                // A negative focus row means no card is focused, so there is nothing to delete.
                if (delRow >= 0) {
                    // The row index is kept in the page cache because the confirm answer comes
                    // back in a later request.
                    getPageCache().put("delete_entry_confirm_del_row", String.valueOf(delRow));
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delete_entry_confirm", this);
                    this.getView().showConfirm(ResManager.loadKDString("确认删除当前调班？", "SwShiftSelfBillMobEdit_2", "wtc-wts-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);

                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择分录。", "SwShiftSelfBillMobEdit_10", "wtc-wts-formplugin"));
                    args.setCancel(true);
                }
            }


        }


    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        String operateKey = args.getOperateKey();
        if ("newentrymob".equals(operateKey)) {
            // The framework has already appended the row, so newEntry can fill swtype and the file
            // ids on it.
            newEntry();
        } else if (HRStringUtils.equals("submit", operateKey)) {
            // 前往统一的“调休成功页”
            OperationResult operationResult = args.getOperationResult();
            // On failure nothing here runs, and the framework shows its own result.
            if (operationResult.isSuccess()) {
                // 阻断原生气泡提示，改为统一跳转调休单单据的成功提示页面
                operationResult.setShowMessage(false);
                // 根据是否自助申请确定目标页面
                String targetPage;
                // Both save and submit pick the target page from applytyperadio: "0" leads to the
                // self-service bill page, anything else to the general one.
                if (isSelfApply()) {
                    targetPage = "wts_swshiftselfbil_mv";
                } else {
                    targetPage = "wts_swshiftbill_mv";
                }

                // Opens the shared success page with the bill id and then closes this edit view,
                // so the user cannot keep editing the submitted bill here.
                BillContainerService.getInstance().openSuccessPage(getView(), SwShiftBillKDString.applyName(), targetPage, getView().getModel().getDataEntity().getLong("id"));
                getView().close();
            }
        } else if (HRStringUtils.equals("save", operateKey)) {

            OperationResult operationResult = args.getOperationResult();
            if (operationResult.isSuccess()) {
                // 阻断原生气泡提示，改为打开单据详情页
                operationResult.setShowMessage(false);
                // 根据是否自助申请确定目标页面
                String targetPage;
                if (isSelfApply()) {
                    targetPage = "wts_swshiftselfbil_mv";
                } else {
                    targetPage = "wts_swshiftbill_mv";
                }

                // After save the detail page opens with an empty modifiable param map, and this
                // view is left open.
                BillContainerService.getInstance().openDetailPageOfSave(getView(), targetPage, this.getModel().getDataEntity(true).getLong("id"), WTCCollections.modifiableEmptyMap());

            }
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Three groups: the header file and org pickers are replaced by custom flows, and the row
        // pickers are filtered only when their row exists and has a swdate.
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        // 权限过滤切换到选人界面
        if ("attfilebasef7".equals(fieldName)) {
            // The standard list is cancelled in favour of the floating wtbs_selectperson form; its
            // result returns in closedCallBack under "back_personid".
            beforeF7SelectEvent.setCancel(true);

            String applyType = (String) getView().getModel().getValue("applytyperadio");
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtbs_selectperson");
            // 单一档案和一对多区分权限
            showParameter.setCustomParam("applytype", applyType);
            showParameter.setCloseCallBack(
                    new CloseCallBack(this, "back_personid")
            );

            // 弹出页面
            this.getView().showForm(showParameter);
        }

        // The org picker is cancelled after its _otherFilters_ param is cached; the user first
        // confirms the change, and only then confirmCallBack opens the mobile org list with those
        // filters.
        if ("org".equals(beforeF7SelectEvent.getProperty().getName())) {
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            Object otherFilters = formShowParameter.getCustomParams().get("_otherFilters_");

            getView().getPageCache().put("otherFilters", otherFilters.toString());
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CHANGEORG, this);
            getView().showConfirm(SwShiftBillKDString.changeOrgTip(), MessageBoxOptions.OKCancel, confirmCallBackListener);
            beforeF7SelectEvent.setCancel(true);
        }

        // Both header pickers are fully handled above, so the row logic below must not run for
        // them.
        if ("attfilebasef7".equals(fieldName) || "org".equals(fieldName)) {
            return;
        }

        DynamicObject mainEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection dyColl = mainEntity.getDynamicObjectCollection("entryentity");

        // The && order ensures checkSwDateNotNull, which reads the row, only runs when the row
        // index is within range; it also shows its own error when swdate is empty.
        if (beforeF7SelectEvent.getRow() < dyColl.size() && checkSwDateNotNull(beforeF7SelectEvent.getRow())) {
            // toattfilebase gets its filters from handleToFileF7; the later branches match neither
            // key, so nothing else is added for it.
            if ("toattfilebase".equals(fieldName)) {
                handleToFileF7(beforeF7SelectEvent, beforeF7SelectEvent.getRow());
            }
            if ("afterdatetype".equals(fieldName)) {
                // Holiday days cannot be chosen as the new date type.
                beforeF7SelectEvent.addCustomQFilter(new QFilter("dateproperty", "<>", DateAttribute.HOLIDAY.getId()));
            } else if ("aftershift".equals(fieldName)) {
                // 调后班次需要根据人员班次组及调休日期过滤
                DynamicObject dataEntity = dyColl.get(beforeF7SelectEvent.getRow());

                Date swDate = dataEntity.getDate("swdate");

                // Without shift-group authorization only the firstbsed filter applies; with it,
                // the list is also limited to the shifts of the file's admin org group.
                boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
                // 根据档案获取班次组
                if (shiftGrpAuth) {
                    long fromFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "fromattfilebo");
                    // The file version valid on swDate supplies the admin org, which is the key
                    // into the context's shift-group map.
                    DynamicObject fileVersion = getSwShiftContextForEntry(beforeF7SelectEvent.getRow()).getFileVersion(fromFileId, swDate);
                    if (fileVersion != null) {
                        long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg");

                        Set<Long> shiftIds = getSwShiftContextForEntry(beforeF7SelectEvent.getRow()).getShiftGrpMap().get(adminOrgId);
                        if (!WTCCollections.isEmpty(shiftIds)) {
                            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", shiftIds));
                        } else {
                            // With no shift ids for that org, the list is filtered on id 0 rather
                            // than left open.
                            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "=", 0L));
                        }
                    }
                }
                // Shifts whose firstbsed is after swDate are excluded.
                beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", swDate));
            }
        } else {
            // 分录不存在或调休日未填写时取消选择
            beforeF7SelectEvent.setCancel(true);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Two close callbacks: the person selector returns a map, and the org list returns
        // selected rows.
        String actionId = event.getActionId();
        if ("back_personid".equals(actionId)) {
            if (null != event.getReturnData()) {
                // The return map carries the file id as a string in "id"; a missing or non-numeric
                // value makes Long.parseLong throw.
                Map<String, String> returnData = (Map<String, String>) event.getReturnData();
                String fileVid = returnData.get("id");
                // 人员档案
                this.getModel().setValue("attfilebasef7", Long.parseLong(fileVid));
                DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile("attperson.id", Long.parseLong(fileVid));
                // 人员档案
                Boolean justOneFile = Boolean.FALSE;
                // If no file is found, justonefile stays false.
                if (file != null) {
                    long attPersonId = file.getLong("attperson.id");
                    // justonefile is true only when exactly one attendance file exists for the
                    // person.
                    justOneFile = SwShiftQueryFileUtils.getAttFileBoSize(attPersonId) == 1;
                }
                this.getModel().setValue("justonefile", justOneFile);
            }
        } else if (HRStringUtils.equalsIgnoreCase(actionId, CHANGEORG) && ((event.getReturnData() instanceof ListSelectedRowCollection) && !((ListSelectedRowCollection) event.getReturnData()).isEmpty())) {
            // Only the first selected org is used; the org branch of propertyChanged then clears
            // the file fields.
            this.getModel().setValue("org", ((ListSelectedRowCollection) event.getReturnData()).get(0).getPrimaryKeyValue());
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {

        // Three prompts share this handler, told apart by callback id; any answer other than Yes
        // leaves the model unchanged for delete and org.
        MessageBoxResult result = event.getResult();
        if (change_swshifttypemob.equals(event.getCallBackId())) {
            // Yes accepts the new type: it is copied to swshifttype and all rows are rebuilt.
            if (MessageBoxResult.Yes.equals(result)) {
                this.getModel().setValue("swshifttype", this.getModel().getValue("swshifttypemob"));
                delAndReInitEntry();
            } else {
                // 标记下一次swshifttypemob的变更由程序回写触发，无需处理
                markFromConfirmForSwShiftTypeMobChange();
                // The marker must be set before this write, because the swshifttypemob handler
                // checks and removes it while the write is processed.
                this.getModel().setValue("swshifttypemob", this.getModel().getValue("swshifttype"));
            }
        } else if ("delete_entry_confirm".equals(event.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(result)) {
                //推进删除
                int delRow = Integer.parseInt(getPageCache().get("delete_entry_confirm_del_row"));
                getPageCache().remove("delete_entry_confirm_del_row");

                this.getModel().deleteEntryRow("entryentity", delRow);
            }
        } else if (CHANGEORG.equals(event.getCallBackId())) {
            // Only after Yes is the mobile org list opened; on Cancel the org stays as it was.
            if (MessageBoxResult.Yes.equals(result)) {


                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                // 移动端组织列表
                showParameter.setLocate(false);
                showParameter.setDebugModel(false);
                showParameter.setFormId("bos_mobileorglist");

                showParameter.getOpenStyle().setNoSwitchFocus(false);

                // The caption uses the org property's display name when the entity has that
                // property; otherwise the default caption is kept.
                IDataEntityProperty orgProp = getModel().getDataEntity().getDataEntityType().getProperties().get("org");
                if(orgProp != null){
                    showParameter.setCaption(orgProp.getDisplayName().getLocaleValue());
                }

                // 浮动窗口
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.getOpenStyle().setClientShowType(ShowType.Floating);

                CloseCallBack closeCallBack = new CloseCallBack(this, CHANGEORG);
                // Closing the list returns to closedCallBack with actionId CHANGEORG, which writes
                // the first selected org.
                showParameter.setCloseCallBack(closeCallBack);

                showParameter.setShowTitle(true);
                showParameter.setShowClose(true);
                // The filter string cached in beforeF7Select is turned into the list's params
                // here, replacing any custom params set earlier on this parameter.
                String otherFilters = getView().getPageCache().get("otherFilters");


                showParameter.setCustomParams(MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam(otherFilters));


                this.getView().showForm(showParameter);


            }
        }

    }


    ///////////////////////////////////////////////////////////////////// PRIVATE

    private boolean isSelfApply() {

        // Only the value "0" means self-apply; null, empty or any other value is treated as
        // applying for someone else.
        String applyTypeRadio = getModel().getDataEntity(true).getString("applytyperadio");
        return "0".equals(applyTypeRadio);
    }


    /**
     * 自助调休时的相关数据带出
     */
    private void initFileInfoForSelfApply() {

        // The current user's attendance archives decide whether the file field stays editable:
        // with exactly one, there is nothing to choose.
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        List<Map<String, String>> attArchives = MobileCommonServiceHelper.getInstance().getAttFile(userId);
        if (attArchives.size() == 1) {
            getView().setEnable(false, "attfilebasef7");
        }
        // 人员档案
        if (SwShiftQueryFileUtils.getAttFileBoSize(userId) == 1) {
            // justonefile is set only to true here; otherwise the field keeps its existing value.
            getModel().setValue("justonefile", Boolean.TRUE);
        }

        // 档案
        String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
        String entityId = getView().getEntityId();
        List<Long> top1IdList = null;
        // The top version list is looked up only for a non-null, non-zero user id; otherwise it
        // stays null and takes the error path.
        if (userId != null && userId != 0) {
            top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(userId, appNumber, entityId, "attfilebasef7");
        }
        // With no file version the user gets an error, and the main panels are hidden so no bill
        // can be filled in.
        if (top1IdList == null || top1IdList.isEmpty()) {
            getView().showErrorNotification(ResManager.loadKDString("您当前组织下未创建考勤档案，请先创建考勤档案。", "SwShiftSelfBillMobEdit_9", "wtc-wts-formplugin"));

            getView().setVisible(Boolean.FALSE,
                    "flexpanelbreleave", "flexpanelap", "flexpanelap1", "flexpanelap9", "flexpanelap2", "flexpanelap111", "flexpanelap14", "flexpanelap8");


        } else {
            // The last id of the returned list becomes the header file version.
            long attFileId = top1IdList.get(top1IdList.size() - 1);
            getModel().setValue("attfilebasef7", attFileId);

            // attfile is read right after attfilebasef7 is set; in this class attfile is filled
            // only by the attfilebasef7 branch of propertyChanged, so the org lookup relies on
            // that branch having run.
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(true), "attfile");
            // 根据档案带出组织
            List<AttFileInfo> attFileInfos = WTCAttFileService.queryAttFileInfoByIds(Lists.newArrayList(fileBoId));
            if (WTCCollections.isNotEmpty(attFileInfos)) {
                AttFileInfo attFileAuth = attFileInfos.get(0);
                AttFileAuthBase org = attFileAuth.getAttFile().getOrg();


                // Setting org inside beginInit/endInit keeps the org branch of propertyChanged,
                // which clears attfile, personid and attfilebasef7, from undoing the values just
                // filled.
                getModel().beginInit();
                this.getView().getModel().setValue("org", org.getBoid());
                getModel().endInit();
            }
        }



    }


    /**
     * 根据调休类型设置分录字段是否必填
     */
    private void resetEntryShowLogicForSwShiftType() {
        // Type "1" requires the own-shift fields (beforeshift, aftershift, afterdatetype); types
        // "2" and "3" require the swap fields (toattfilebase, todate, swapscope). Any other value
        // leaves the row flags as they were.
        String swShiftType = this.getModel().getDataEntity().getString("swshifttype");

        ((ComboEdit) this.getControl("swshifttypemob")).setMustInput(true);
        if ("1".equals(swShiftType)) {

            ((DateEdit) this.getControl("swdate")).setMustInput(true);
            ((ComboEdit) this.getControl("fromrostertype")).setMustInput(true);
            ((BasedataEdit) this.getControl("toattfilebase")).setMustInput(false);
            ((DateEdit) this.getControl("todate")).setMustInput(false);
            ((BasedataEdit) this.getControl("beforeshift")).setMustInput(true);
            ((BasedataEdit) this.getControl("aftershift")).setMustInput(true);
            ((BasedataEdit) this.getControl("afterdatetype")).setMustInput(true);
            ((ComboEdit) this.getControl("swapscope")).setMustInput(false);
        } else if ("2".equals(swShiftType)) {
            ((DateEdit) this.getControl("swdate")).setMustInput(true);
            ((ComboEdit) this.getControl("fromrostertype")).setMustInput(true);
            ((BasedataEdit) this.getControl("toattfilebase")).setMustInput(true);
            ((DateEdit) this.getControl("todate")).setMustInput(true);
            ((BasedataEdit) this.getControl("beforeshift")).setMustInput(false);
            ((BasedataEdit) this.getControl("aftershift")).setMustInput(false);
            ((BasedataEdit) this.getControl("afterdatetype")).setMustInput(false);
            ((ComboEdit) this.getControl("swapscope")).setMustInput(true);


        } else if ("3".equals(swShiftType)) {
            ((DateEdit) this.getControl("swdate")).setMustInput(true);

            ((ComboEdit) this.getControl("fromrostertype")).setMustInput(true);
            ((BasedataEdit) this.getControl("toattfilebase")).setMustInput(true);
            ((DateEdit) this.getControl("todate")).setMustInput(true);
            ((BasedataEdit) this.getControl("beforeshift")).setMustInput(false);
            ((BasedataEdit) this.getControl("aftershift")).setMustInput(false);
            ((BasedataEdit) this.getControl("afterdatetype")).setMustInput(false);
            ((ComboEdit) this.getControl("swapscope")).setMustInput(true);
        }
    }


    /**
     * 打开调班预览页
     */
    private void openPreviewPage() {

        // 校验：空值校验+更多校验，
        DynamicObjectCollection entries = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // With no rows there is nothing to validate or preview.
        if (WTCCollections.isEmpty(entries)) {
            // 没有分录，不校验；
            this.getView().showErrorNotification(ResManager.loadKDString("没有可预览的调班信息。", "SwShiftSelfBillMobEdit_8", "wtc-wts-formplugin"));
            return;
        }

        // The context is built from the current view, and its entry info must be filled before
        // validation reads it.
        SwShiftBillContext swShiftBillContext = SwShiftViewUtils.getInstance().getSwShiftBillContext(getView());

        swShiftBillContext.fillBillEntryInfo();
        SwShiftBillValidateService swShiftBillValidateService = new SwShiftBillValidateService();

        // Only the DATA_COMPLETE check runs before the preview.
        List<SwValidateMsgVo> validate = swShiftBillValidateService.validate(swShiftBillContext, WTCCollections.modifiableList(SwShiftBillValidateService.SwShiftValidateEnum.DATA_COMPLETE), true);

        if (WTCCollections.isNotEmpty(validate)) {

            // Only the first message with a failMsg is shown, and the preview is skipped. A
            // positive entrySeq adds a row prefix: entrySeq 2 gives entryIndex("2") followed by
            // the message.
            for (SwValidateMsgVo swValidateMsgVo : validate) {
                if (swValidateMsgVo.getFailMsg() != null) {
                    String msg = swValidateMsgVo.getFailMsg();
                    if (swValidateMsgVo.getEntrySeq()> 0) {
                        msg = SwShiftBillKDString.entryIndex(String.valueOf(swValidateMsgVo.getEntrySeq())) + msg;
                    }

                    this.getView().showErrorNotification(msg);
                    return;
                }
            }

        }


        // The preview parameters come from SwShiftViewUtils; only the display style is set here,
        // modal with title and close button.
        FormShowParameter showParameter = SwShiftViewUtils.getInstance().getSwShiftPreviewShowParameter();

        showParameter.setDebugModel(false);
        showParameter.getOpenStyle().setNoSwitchFocus(false);

        // 模态窗口
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setClientShowType(ShowType.Modal);

        showParameter.setShowTitle(true);
        showParameter.setShowClose(true);

        this.getView().showForm(showParameter);

    }


    /**
     * 同步对调后档案
     *
     * @param entrySeq
     */
    private void synToAttFileBoValue(int entrySeq) {

        // Copies the boid of the row's toattfilebase version into toattfilebo, which the target
        // roster lookup reads.
        this.getModel().setValue("toattfilebo", this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(entrySeq).getLong("toattfilebase.boid"), entrySeq);

    }

    private void resetAttFileBoValue() {
        // attfile holds the boid of the chosen attfilebasef7 version.
        this.getModel().setValue("attfile", this.getModel().getDataEntity().getLong("attfilebasef7.boid"));
    }

    private void resetAttPersonValue() {
        // personid is taken from the attperson of the chosen file version.
        this.getModel().setValue("personid", this.getModel().getDataEntity().getLong("attfilebasef7.attperson.id"));
    }


    /**
     * 调休类型为2或3时，同步调回范围与调休范围一致
     *
     * @param entrySeq
     */
    private void synToRosterTypeIfSwShiftWithOther(int entrySeq) {
        DynamicObject bill = this.getModel().getDataEntity(true);
        String swShiftType = bill.getString("swshifttype");
        // For types 2 and 3 the return range always mirrors the swap range; type 1 leaves
        // torostertype untouched.
        if ("2".equals(swShiftType) || "3".equals(swShiftType)) {
            this.getModel().setValue("torostertype", this.getModel().getValue("fromrostertype", entrySeq), entrySeq);
        }
    }

    /**
     * 校验调休日不能重复
     *
     * @param entrySeq
     */
    private void checkSwDateOverlap(int entrySeq) {
        // Days are compared as LocalDate, so time parts are ignored. Only the first clash is
        // reported, and the value stays in place: if rows 0 and 2 share a day, editing row 2 shows
        // one error naming that day.
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObject entry = entries.get(entrySeq);
        Date swDate = entry.getDate("swdate");
        if (swDate != null) {

            LocalDate localDate = WTCDateUtils.toLocalDate(swDate);
            for (int i = 0; i < entries.size(); i++) {
                if (i != entrySeq) {
                    DynamicObject otherEntry = entries.get(i);
                    Date otherSwDate = otherEntry.getDate("swdate");
                    if (otherSwDate != null && localDate.equals(WTCDateUtils.toLocalDate(otherSwDate))) {
                        this.getView().showErrorNotification(ResManager
                                .loadKDString("不可重复申请%1$s的调班。", "SwShiftSelfBillMobEdit_6", "wtc-wts-formplugin", WTCDateUtils.date2Str(otherSwDate, "yyyy-MM-dd")));
                        return;
                    }
                }
            }
        }
    }


    /**
     * 与自己对调时，调休日和对调日期不能是同一天
     *
     * @param entrySeq
     */
    private void checkSameDateForSwShiftWithSelf(int entrySeq) {
        DynamicObject bill = this.getModel().getDataEntity(true);
        String swShiftType = bill.getString("swshifttype");
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // Applies only to type "2", where both sides are the same person; out-of-range rows are
        // ignored.
        if ("2".equals(swShiftType) && WTCCollections.isNotEmpty(entries)) {
            if (entrySeq >= entries.size()|| entrySeq < 0) {
                return ;
            }

            DynamicObject entry = entries.get(entrySeq);
            Date swDate = entry.getDate("swdate");
            Date toDate = entry.getDate("todate");

            if (swDate != null && toDate != null) {
                // A same-day swap only raises a notification; both dates are kept.
                if (WTCDateUtils.toLocalDate(swDate).equals(WTCDateUtils.toLocalDate(toDate))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("同一个人的排班不允许在相同日期发生对调。", "SwShiftSelfBillMobEdit_5", "wtc-wts-formplugin"));
                    return;
                }

            }
        }

    }


    /**
     * 删除所有分录，已选档案时再新增一条
     */
    private void delAndReInitEntry() {
        // All rows are removed before the must-input flags are reset, so the new row, if any,
        // starts empty under the current type.
        this.getModel().deleteEntryData("entryentity");
        resetEntryShowLogicForSwShiftType();
        DynamicObject bill = this.getModel().getDataEntity(true);
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
        // Without a header attfile no row is added; newentrymob would be cancelled in
        // beforeDoOperation anyway.
        if (fileBoId != 0) {

            this.getView().invokeOperation("newentrymob");
        }
    }


    /**
     * 根据调回范围获取对调日期的班次
     */
    private void initTarRosterForEntry(int entrySeq) {
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(entrySeq);
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(entry, "toattfilebo");
        String swShiftType = bill.getString("swshifttype");
        // Only types 2 and 3 have a target side; type 1 rows keep toshift and todatetype as they
        // are.
        if ("2".equals(swShiftType) || "3".equals(swShiftType)) {
            SwShiftBillContext context = getSwShiftContextForEntry(entrySeq);
            setTarRoster(entrySeq, entry, context);
        }
    }


    private void setTarRoster(int entrySeq, DynamicObject entry, SwShiftBillContext context) {
        // When the roster is found, toshift and todatetype come from it. Otherwise both are
        // cleared, and an error is shown only when file, todate and torostertype are all filled,
        // so partial input clears silently.
        DynamicObject roster = queryTarRosterForEntry(entrySeq, context);
        if (roster != null) {
            this.getModel().setValue("toshift", roster.get("shift"), entrySeq);
            this.getModel().setValue("todatetype", roster.get("datetype"), entrySeq);
        } else {
            this.getModel().setValue("toshift", null, entrySeq);
            this.getModel().setValue("todatetype", null, entrySeq);
            DynamicObject fileBo = entry.getDynamicObject("toattfilebo");
            String toRosterType = entry.getString("torostertype");
            Date swDate = entry.getDate("todate");
            if (fileBo != null && swDate != null && WTCStringUtils.isNotEmpty(toRosterType)) {
                String msg = SwShiftBillKDString.noRosterDataTip(entry.getDynamicObject("toattfilebo").getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
                this.getView().showErrorNotification(msg);
            }
        }
    }

    /**
     * 初始化当前的排班信息
     *
     * @param entrySeq
     */
    private void initSrcRosterForEntry(int entrySeq) {
        DynamicObject bill = this.getModel().getDataEntity(true);

        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
        // Needs the header file, because the source roster is read for attfile, not for the row's
        // fromattfilebo.
        if (fileBoId == 0) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("请选择档案。", "SwShiftSelfBillMobEdit_0", "wtc-wts-formplugin"));
            return;
        }
        SwShiftBillContext context = getSwShiftContextForEntry(entrySeq);
        DynamicObject roster = querySrcRosterForEntry(entrySeq, context);

        String swShiftType = bill.getString("swshifttype");

        // Without a roster, both the type-1 and the type-2/3 fields are cleared, and the row's
        // date-type flag is dropped so the picker falls back to enabled.
        if (roster == null) {
            this.getModel().setValue("beforeshift", null, entrySeq);
            this.getModel().setValue("beforedatetype", null, entrySeq);
            this.getModel().setValue("afterdatetype", null, entrySeq);
            this.getModel().setValue("aftershift", null, entrySeq);
            getPageCache().remove(cache_date_type_enable + entrySeq);

            this.getModel().setValue("fromshift", null, entrySeq);
            this.getModel().setValue("fromdatetype", null, entrySeq);

        } else if ("1".equals(swShiftType)) {
            // For type 1 the after values start equal to the before values, so an unchanged row
            // means no change.
            this.getModel().setValue("beforedatetype", roster.get("datetype"), entrySeq);
            this.getModel().setValue("beforeshift", roster.get("shift"), entrySeq);
            this.getModel().setValue("afterdatetype", roster.get("datetype"), entrySeq);
            this.getModel().setValue("aftershift", roster.get("shift"), entrySeq);

            // The base setting is looked up for the header file and the row's swdate; without one
            // the after date type stays locked.
            DynamicObject swShiftBaseSetDy = context.getSwShiftBaseSetDy(fileBoId, (Date) this.getModel().getValue("swdate", entrySeq));
            // For example, a holiday roster gives false even when allowdatetypeadj is true; a
            // workday roster with allowdatetypeadj true gives true.
            boolean isHoliday = DateAttribute.HOLIDAY.getId() == WTCDynamicObjectUtils.getBaseDataId(roster, "dateproperty");

            // 非节假日且调班基础设置允许调整日期类型时，调后日期类型可修改
            boolean enableAfterDateType = (!isHoliday) && (swShiftBaseSetDy != null && swShiftBaseSetDy.getBoolean("allowdatetypeadj"));
            this.getPageCache().put(cache_date_type_enable + entrySeq, String.valueOf(enableAfterDateType));

        } else if ("2".equals(swShiftType) || "3".equals(swShiftType)) {
            // The target side is reloaded first, then fromshift and fromdatetype are filled from
            // the source roster.
            setTarRoster(entrySeq, bill.getDynamicObjectCollection("entryentity").get(entrySeq), context);
            this.getModel().setValue("fromshift", roster.get("shift"), entrySeq);
            this.getModel().setValue("fromdatetype", roster.get("datetype"), entrySeq);
        }

    }


    /**
     * 判断分录是否已经存在
     *
     * @param entrySeq
     * @return
     */
    private boolean existEntry(int entrySeq) {
        // Returns true when entrySeq is below the current row count; callers use it before reading
        // that row.
        DynamicObject bill = this.getModel().getDataEntity(true);
        int size = bill.getDynamicObjectCollection("entryentity").size();

        return size > entrySeq;
    }


    /**
     * 校验当前分录的调休日，提示首条失败信息
     *
     * @param entrySeq
     */
    private void resetShowLogicForEntry(int entrySeq) {

        // Validation runs only once swdate is set; only the first failure is shown, as a tip, and
        // the value is kept.
        DynamicObject entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(entrySeq);
        Date swDate = entry.getDate("swdate");
        if (swDate != null) {
            SwShiftBillContext swShiftBillContext = getSwShiftContextForEntry(entrySeq);

            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(swShiftBillContext,
                    Lists.newArrayList(
                            SwShiftBillValidateService.SwShiftValidateEnum.FROM_FILE,
                            SwShiftBillValidateService.SwShiftValidateEnum.MATCH_BASESET,
                            SwShiftBillValidateService.SwShiftValidateEnum.MATCH_SW_SHIFT_TYPE,
                            SwShiftBillValidateService.SwShiftValidateEnum.REPEAT_BILL,
                            SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_DATA,
                            SwShiftBillValidateService.SwShiftValidateEnum.PRE_AFTER_SUBMIT), true);

            if (!failMsgs.isEmpty()) {
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            }
        }

    }


    private void handleRosterType(int entrySeq) {
        // Validation runs only when swdate, fromattfilebo and fromrostertype are all set, so
        // half-filled rows raise no messages.
        DynamicObject entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(entrySeq);
        String fromRosterType = entry.getString("fromrostertype");
        Date swDate = entry.getDate("swdate");
        long fromFileId = WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebo");

        if (swDate != null && fromFileId != 0 && HRStringUtils.isNotEmpty(fromRosterType)) {
            List<SwValidateMsgVo> failMsgs = SwShiftBillValidateService.getInstance().validate(getSwShiftContextForEntry(entrySeq),
                    Lists.newArrayList(
                            SwShiftBillValidateService.SwShiftValidateEnum.MATCH_BASESET,
                            SwShiftBillValidateService.SwShiftValidateEnum.ALLOWROSTERTYPE,
                            SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_DATA,
                            SwShiftBillValidateService.SwShiftValidateEnum.PLAN_ROSTER_COMPLETE,
                            SwShiftBillValidateService.SwShiftValidateEnum.ROSTER_LOCK), true);
            if (!failMsgs.isEmpty()) {
                this.getView().showTipNotification(failMsgs.get(0).getFailMsg());
            }

        }

    }

    /**
     * 按调休类型清空分录的相关字段
     *
     * @param entrySeq
     */
    private void clearFieldForEntry(int entrySeq) {
        // Type "2" keeps toattfilebase and toattfilebo because newEntry fills them with the header
        // file for same-person swaps; types "1" and "3" clear them as well.
        DynamicObject bill = this.getModel().getDataEntity(true);
        String swShiftType = bill.getString("swshifttype");
        if ("1".equals(swShiftType)) {
            this.getModel().setValue("fromrostertype", null, entrySeq);
            this.getModel().setValue("toattfilebase", null, entrySeq);
            this.getModel().setValue("toattfilebo", null, entrySeq);
            this.getModel().setValue("todate", null, entrySeq);

            this.getModel().setValue("beforeshift", null, entrySeq);
            this.getModel().setValue("aftershift", null, entrySeq);
            this.getModel().setValue("swapscope", null, entrySeq);
            this.getModel().setValue("beforedatetype", null, entrySeq);
            this.getModel().setValue("afterdatetype", null, entrySeq);
        } else if ("2".equals(swShiftType)) {
            this.getModel().setValue("fromrostertype", null, entrySeq);
            this.getModel().setValue("todate", null, entrySeq);
            this.getModel().setValue("beforeshift", null, entrySeq);
            this.getModel().setValue("aftershift", null, entrySeq);
            this.getModel().setValue("swapscope", null, entrySeq);
            this.getModel().setValue("beforedatetype", null, entrySeq);
            this.getModel().setValue("afterdatetype", null, entrySeq);
        } else if ("3".equals(swShiftType)) {
            this.getModel().setValue("fromrostertype", null, entrySeq);
            this.getModel().setValue("toattfilebase", null, entrySeq);
            this.getModel().setValue("toattfilebo", null, entrySeq);
            this.getModel().setValue("todate", null, entrySeq);

            this.getModel().setValue("beforeshift", null, entrySeq);
            this.getModel().setValue("aftershift", null, entrySeq);
            this.getModel().setValue("swapscope", null, entrySeq);
            this.getModel().setValue("beforedatetype", null, entrySeq);
            this.getModel().setValue("afterdatetype", null, entrySeq);
        }

    }

    private DynamicObject queryTarRosterForEntry(int entrySeq, SwShiftBillContext context) {
        // Returns null when the row has no target file, no todate or no torostertype; setTarRoster
        // then clears the target fields.
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(entrySeq);
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(entry, "toattfilebo");
        if (fileBoId == 0) {
            return null;
        }
        String toRosterType = entry.getString("torostertype");
        Date toDate = entry.getDate("todate");
        if (toDate != null && HRStringUtils.isNotEmpty(toRosterType)) {

            return context.getRosterDy(fileBoId, toDate, toRosterType);

        }

        return null;
    }

    private DynamicObject querySrcRosterForEntry(int entrySeq, SwShiftBillContext context) {
        // Reads the roster of the header attfile on the row's swdate and swap range; it returns
        // null with an error when attfile is missing, and null silently when swdate or
        // fromrostertype is empty.
        DynamicObject bill = this.getModel().getDataEntity(true);
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
        if (fileBoId == 0) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("请选择档案。", "SwShiftSelfBillMobEdit_0", "wtc-wts-formplugin"));
            return null;
        }
        String fromRosterType = bill.getDynamicObjectCollection("entryentity").get(entrySeq).getString("fromrostertype");
        Date swDate = bill.getDynamicObjectCollection("entryentity").get(entrySeq).getDate("swdate");
        if (swDate != null && HRStringUtils.isNotEmpty(fromRosterType)) {
            return context.getRosterDy(fileBoId, swDate, fromRosterType);
        }
        return null;
    }

    private SwShiftBillContext getSwShiftContextForEntry(int entrySeq) {
        // A new context is built on each call from the whole bill, holding only the current row as
        // its entries and the rest as other entries for overlap checks.
        DynamicObject bill = this.getModel().getDataEntity(true);

        SwShiftBillContext swShiftBillContextHolder = new SwShiftBillContext(Lists.newArrayList(bill));
        swShiftBillContextHolder.setRightAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()), getView().getEntityId(), "attfilebasef7");
        DynamicObject curEntry = bill.getDynamicObjectCollection("entryentity").get(entrySeq);
        swShiftBillContextHolder.setBillEntryDys(WTCCollections.modifiableList(curEntry));
        // Rows are matched on seq, one-based against the zero-based index: for entrySeq 0, the row
        // with seq 1 is left out.
        List<DynamicObject> otherEntryDys = bill.getDynamicObjectCollection("entryentity").stream().filter(dy -> dy.getInt("seq") != entrySeq + 1).collect(Collectors.toList());
        swShiftBillContextHolder.setOtherCurrBillEntryDys(otherEntryDys);

        return swShiftBillContextHolder;
    }


    /**
     * 根据表头档案回填分录的调休类型和档案
     */
    private void newEntry() {
        // Every row gets swtype set to the header type, but file ids are written only where the
        // row's value is still 0, so ids already on a row are never overwritten.
        DynamicObject bill = this.getModel().getDataEntity(true);
        long fileVId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfilebasef7");
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
        String swShiftType = bill.getString("swshifttype");
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");

        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            this.getModel().setValue("swtype", swShiftType, i);

            if ("1".equals(swShiftType)) {
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebase") == 0) {
                    this.getModel().setValue("fromattfilebase", fileVId, i);
                }
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebo") == 0) {
                    this.getModel().setValue("fromattfilebo", fileBoId, i);
                }
            }

            // Type "2" swaps with the applicant's own roster, so the to-side file fields also
            // default to the header file.
            if ("2".equals(swShiftType)) {
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebase") == 0) {
                    this.getModel().setValue("fromattfilebase", fileVId, i);
                }
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebo") == 0) {
                    this.getModel().setValue("fromattfilebo", fileBoId, i);
                }
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "toattfilebase") == 0) {
                    this.getModel().setValue("toattfilebase", fileVId, i);
                }
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "toattfilebo") == 0) {
                    this.getModel().setValue("toattfilebo", fileBoId, i);
                }


            }
            // Type "3" fills only the from side; the to-side file is picked in toattfilebase,
            // whose picker excludes the applicant.
            if ("3".equals(swShiftType)) {
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebase") == 0) {
                    this.getModel().setValue("fromattfilebase", fileVId, i);
                }
                if (WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebo") == 0) {
                    this.getModel().setValue("fromattfilebo", fileBoId, i);
                }
            }
        }
    }

    /**
     * Shows the swdate tip when the date is missing and returns false, which makes beforeF7Select
     * cancel the picker.
     */
    private boolean checkSwDateNotNull(int entrySeq) {
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(entrySeq);
        Date date = entry.getDate("swdate");
        if (date == null) {
            this.getView().showErrorNotification(SwShiftBillKDString.swDateFillTip());
        }
        return date != null;
    }

    private void handleToFileF7(BeforeF7SelectEvent beforeF7SelectEvent, int entrySeq) {
        // The F7 parameter is cast to ListShowParameter, so the toattfilebase picker must open as
        // a list.
        ListShowParameter f7ShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

        String entityId = getView().getEntityId();
        f7ShowParameter.setMustInput(true);

        //设置数据权限
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            // Super users skip the permission filters below; for everyone else the data rule and
            // the permitted orgs of the current app and entity are added.
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            f7ShowParameter.setCustomParam("orgAppId", checkRightAppId);
            f7ShowParameter.setCustomParam("orgEntityId", entityId);
            f7ShowParameter.setCustomParam("orgField", "attfilebasef7.affiliateadminorg");
            QFilter dimQFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), checkRightAppId, entityId, "attfilebasef7", "47150e89000000ac", Maps.newHashMap());
            if (dimQFilter != null) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(dimQFilter);
            }

            // 按有权限的组织过滤
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    "26", checkRightAppId, entityId, "47150e89000000ac");
            // With a null result, or with permission on all orgs, no org filter is added.
            if (permOrgResult != null) {
                // 无全部组织权限
                if (!permOrgResult.hasAllOrgPerm()) {
                    f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("org", "in", permOrgResult.getHasPermOrgs()));
                }

            }

        }
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(entrySeq);
        Date swDate = entry.getDate("swdate");
        long fromFileId = WTCDynamicObjectUtils.getBaseDataId(entry, "fromattfilebo");
        // The picker is limited to files in the same admin org as the applicant's file version on
        // swDate.
        DynamicObject fileVersion = getSwShiftContextForEntry(entrySeq).getFileVersion(fromFileId, swDate);
        if (fileVersion != null) {
            f7ShowParameter.getListFilterParameter().getQFilters()
                    .add(new QFilter("affiliateadminorg", "=", WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg")));

        }
        // The person filter depends on swtype: "2" keeps only the applicant's own files, any other
        // value excludes the applicant.
        DynamicObject fileBoDy = getSwShiftContextForEntry(entrySeq).getAttFileBoDyMap().get(fromFileId);
        if (fileBoDy != null) {
            String swType = entry.getString("swtype");
            if ("2".equals(swType)) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("attperson", "=", WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson")));
            } else {
                // 人员不一样
                f7ShowParameter.getListFilterParameter().getQFilters().add(new QFilter("attperson", "<>", WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson")));
            }


        }


    }

    /**
     * 标记下一次swshifttypemob的变更由程序回写触发
     * 标记值存储在pagecache里
     */
    private void markFromConfirmForSwShiftTypeMobChange() {
        // Set before any write of swshifttypemob that the change handler should skip.
        this.getPageCache().put(CONFIRM_EVENT_SW_SHIFT_TYPE_MOB_CHANGE, CONFIRM_EVENT_SW_SHIFT_TYPE_MOB_CHANGE);
    }

    /**
     * 消费之前标记的值
     */
    private void unMarkFromConfirmForSwShiftTypeMobChange() {
        // Removed by the swshifttypemob handler, so each mark suppresses exactly one change.
        this.getPageCache().remove(CONFIRM_EVENT_SW_SHIFT_TYPE_MOB_CHANGE);
    }

    /**
     * 判断当前swshifttypemob的变更是否由程序回写触发
     *
     * @return true - 由程序回写触发；false - 用户切换触发
     */
    private boolean triggerFromConfirmForSwShiftTypeMobChange() {
        // true means the change was written by this plugin, false means the user switched the
        // type.
        return this.getPageCache().get(CONFIRM_EVENT_SW_SHIFT_TYPE_MOB_CHANGE) != null;
    }

    /**
     * 校验非排班方案的提醒
     */
    private void checkAndTipIfNonSwPlan() {

        // The empty placeholder shows only without a file, and the content panel only with one.
        DynamicObject attFileBaseF7Dy = getModel().getDataEntity().getDynamicObject("attfilebasef7");

        this.getView().setVisible(attFileBaseF7Dy == null, "nocontentflex");

        this.getView().setVisible(attFileBaseF7Dy != null, "flexpanelap12");

        if (attFileBaseF7Dy != null) {
            long fileBoId = attFileBaseF7Dy.getLong("boid");

            Map<Long, List<DynamicObject>> scheduleDyMap = SwShiftBillDataService.getInstance().querySwsPlanOfFileByFileBoId(Lists.newArrayList(fileBoId));
            List<DynamicObject> scheduleDys = scheduleDyMap.get(fileBoId);
            // A missing swap plan for the file gives an error notification but does not clear the
            // chosen file.
            if (scheduleDys == null || scheduleDys.isEmpty()) {
                this.getView().showErrorNotification(SwShiftBillKDString.noPlanTip());
            }

        }

    }

}
