/*
 * Backs a roster management page with batch operations: saving person rosters and admin-org
 * rosters, resolving date types for cells whose shift changes, applying a date-type adjustment
 * rule over a range, changing date types directly, and locking or unlocking cells. Most public
 * methods take the earliest and latest date of their input, initialize RosterContext for the
 * affected attendance files over that range, and read stored roster rows from it (index 0 holds
 * the plan row, index 1 the actual row). They build new DynamicObjects copied from those rows with
 * new ids, validate them through RosterValidateService, and save only the success list. Results go
 * back to the page as modal forms with close-callback keys, or as "timeOverlap" custom data.
 * Callers share one instance obtained from the application bean container, and the class keeps no
 * per-call fields.
 */
package kd.wtc.wts.formplugin.web.roster.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.constants.roster.TaskConstants;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.SheetOpTypeConst;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterOrgValidateResult;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.ChangeShiftVO;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;
import kd.wtc.wts.common.model.roster.viewmodel.TimeOverLapVO;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 描述：排班管理页面后台服务类
 */
public class BatchRosterViewService {

    private static final Log LOG = LogFactory.getLog(BatchRosterViewService.class);

    /**
     * Resolved once when the class loads; getInstance hands out this same bean, so every per-call
     * value travels through parameters and RosterContext rather than fields.
     */
    private static final BatchRosterViewService INS = WTCAppContextHelper.getBean(BatchRosterViewService.class);

    public static BatchRosterViewService getInstance() {
        return INS;
    }

    /**
     * 保存页面排班数据
     *
     * @param rosterShiftModels 排班模型
     * @param plugin            页面插件
     */
    public Tuple<Long, Boolean> savePersonData(List<RosterShiftModel> rosterShiftModels,
                                               AbstractFormPlugin plugin) {
        // Saves person rosters edited on the page and returns the log bill id, plus true when at
        // least one row passed validation; shift-overlap failures are pushed to the view so the
        // page can mark those cells.
        LOG.info("savePersonData.params:{}", rosterShiftModels);
        // Sorts each model's plan and actual lists in place, using the element type's natural
        // order, before anything reads them; null or empty lists are skipped.
        for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
            if(!CollectionUtils.isEmpty(rosterShiftModel.getPlanRosterList())){
                Collections.sort(rosterShiftModel.getPlanRosterList());
            }
            if(!CollectionUtils.isEmpty(rosterShiftModel.getRealRosterList())){
                Collections.sort(rosterShiftModel.getRealRosterList());
            }
        }

        // Covers every model: the earliest start and the latest end, e.g. ranges 1–10 and 5–20
        // give 1–20. An empty input yields null for both.
        Date startDate = rosterShiftModels.stream()
                .map(RosterShiftModel::getStartDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = rosterShiftModels.stream()
                .map(RosterShiftModel::getEndDate)
                .max(Date::compareTo).orElse(null);
        // One file boid per model, in input order; duplicates are kept.
        List<Long> attFileBoIds = rosterShiftModels.stream()
                .map(RosterShiftModel::getRosterPerson)
                .map(RosterPersonModel::getAttFileBaseBoId)
                .collect(Collectors.toList());
        // Must run before handleRosterWorkSchInfoData and saveRosterData, which read stored data
        // for these files and this range from the context.
        RosterContext.init(attFileBoIds, startDate, endDate);

        RosterDataService.getInstance().handleRosterWorkSchInfoData(rosterShiftModels);
        // Built after the work-schedule data is filled in, from the same files and range, with the
        // batch-person operation type and an empty trailing argument.
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                .genRosterLogAddParam(getOrgId(plugin.getView()), attFileBoIds, rosterShiftModels, startDate, endDate, RosterOpTypeEnum.BATCH_ROSTER_PERSON, "");
        // 设置都为变更的班次，用于时间重叠的判断
        rosterShiftModels.stream().flatMap(rsm -> Stream.concat(rsm.getPlanRosterList().stream(), rsm.getRealRosterList().stream()))
                .forEach(rim -> rim.setChanging(true));
        // Validates and saves in one call; the result carries the success list, the fail list and
        // the log bill id used below.
        RosterValidateResult rosterValidateResult = RosterDataService.getInstance().saveRosterData(rosterShiftModels, rosterAddLogParam);
        // Only failures whose validate type equals SHIFT_OVERLAP_VALID become TimeOverLapVO
        // entries (file id as a string, date, roster type); other failure kinds are not sent to
        // the page here.
        List<TimeOverLapVO> timeOverLaps = Lists.newLinkedList();
        if (!CollectionUtils.isEmpty(rosterValidateResult.getFailList())) {
            for (FailMsgVo failMsgVo : rosterValidateResult.getFailList()) {
                if (RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType().equals(failMsgVo.getValidateType())) {
                    timeOverLaps.add(new TimeOverLapVO(String.valueOf(failMsgVo.getAttFileBaseBoId()), failMsgVo.getRosterDate(), failMsgVo.getRosterType()));
                }
            }
        }
        // Written even when the list is empty, so earlier overlap marks on the page are replaced.
        RosterViewService.getInstance().setCustomData(plugin.getView(), "timeOverlap", timeOverLaps);
        return new Tuple<>(rosterValidateResult.getLogBillId(), !CollectionUtils.isEmpty(rosterValidateResult.getSuccessList()));
    }


    /**
     * 1.保存行政组织排班数据
     * 2.保存日志
     * 3.异步保存面板排班
     *
     * @param rosterAdminOrgModels 排班传输对象
     * @param adminOrgRosterType   操作类型
     * @param plugin               页面插件
     * @param ignoreFail           是否忽略校验不通过的数据
     */
    public long saveAdminOrgRosterData(List<RosterAdminOrgModel> rosterAdminOrgModels,
                                       RosterOpTypeEnum adminOrgRosterType,
                                       AbstractFormPlugin plugin, boolean ignoreFail) {
        // Trims the models in place before validation, so only cells flagged for saving are
        // validated, logged and saved.
        slimDataModel(rosterAdminOrgModels);
        // Model ids are numeric strings; a non-numeric id throws NumberFormatException before
        // anything is saved.
        List<Long> adminOrgIds = rosterAdminOrgModels.stream().
                map(RosterAdminOrgModel::getId)
                .map(Long::parseLong)
                .collect(Collectors.toList());
        Date startDate = rosterAdminOrgModels.stream()
                .map(RosterAdminOrgModel::getStartDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = rosterAdminOrgModels.stream()
                .map(RosterAdminOrgModel::getEndDate)
                .max(Date::compareTo).orElse(null);

        RosterOrgValidateResult validateResult = RosterValidateService.getInstance().validateOrgRoster(rosterAdminOrgModels, adminOrgIds, startDate, endDate);
        // Continues only when the success list exists and either every row passed or the caller
        // asked to ignore failures. With 10 rows and 8 passing, ignoreFail false leads to the
        // confirm dialog, and ignoreFail true saves the 8.
        boolean isContinue = validateResult.getSuccessList() != null
                && (validateResult.getSuccessList().size() == validateResult.getAllDataList().size()
                || ignoreFail);

        if (isContinue) {
            // Business org comes from the page cache or show parameter; see getOrgId.
            long orgId = getOrgId(plugin.getView());
            // 保存组织排班与在岗人员排班
            Tuple<Long, Boolean> tuple = saveOrgRosterAndStartTask(rosterAdminOrgModels, adminOrgRosterType, plugin, adminOrgIds, startDate, endDate, validateResult.getSuccessList(), orgId);
            // False means no attendance file belongs to these orgs, so no background task was
            // started and the log result popup is opened here, with callback key
            // "wts_rosteropresult".
            if (!tuple.getValue()) {
                // 弹窗提醒没有在岗人员
                FormShowParameter rosterOpResultPopParams = RosterLogService.getInstance().getRosterOpResultPopParams(tuple.getKey());
                rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(plugin, "wts_rosteropresult"));
                plugin.getView().showForm(rosterOpResultPopParams);
            }
            // Log bill id of the saved operation; the else branch returns 0 instead, so 0 tells
            // the caller nothing was saved.
            return tuple.getKey();
        } else {
            // 校验未全部通过
            String pageNumber = validateResult.getSuccessList().size() == 0
                    ? "wtc_operationresult"
                    : "wtc_operconfirm";

            // When nothing passed, the plain result page "wtc_operationresult" is shown; when some
            // passed, the confirm page "wtc_operconfirm" is shown. The callback key
            // "catch_adminorg_roster_save" lets the page act when that dialog closes.
            FormShowParameter showParameter = getAdminOperateShowParameter(validateResult, pageNumber,
                    RosterKDString.OP_NAME_ORG_ROSTER.loadKDString());
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "catch_adminorg_roster_save"));
            plugin.getView().showForm(showParameter);
            // 把时间重叠的数据设到页面中
            RosterViewService.getInstance().setCustomData(plugin.getView(), "timeOverlap", validateResult.getTimeOverLaps());
        }
        return 0;
    }

    /**
     * Builds a titleless modal form showing the fail messages and counts as strings; failnum is
     * all minus ok, e.g. 12 rows with 9 passing give allnum "12", failnum "3", oknum "9".
     */
    private FormShowParameter getAdminOperateShowParameter(RosterOrgValidateResult validateResult, String pageNumber, String operateName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("failList", validateResult.getFailMsgList());
        showParameter.setFormId(pageNumber);
        // 设置一些弹窗value
        showParameter.setCustomParam("operatename", operateName);
        showParameter.setCustomParam("allnum", String.valueOf(validateResult.getAllDataList().size()));
        showParameter.setCustomParam("failnum", String.valueOf(validateResult.getAllDataList().size() - validateResult.getSuccessList().size()));
        showParameter.setCustomParam("oknum", String.valueOf(validateResult.getSuccessList().size()));
        return showParameter;
    }

    /**
     * Starts from the request's org id. The first id of the base64-serialized "search_orgs" list
     * in the page cache takes precedence; failing that, a non-empty "org" custom parameter of the
     * show parameter is parsed as a long.
     */
    private long getOrgId(IFormView formView) {
        long orgId = RequestContext.get().getOrgId();
        String orgIdsBase64 = formView.getPageCache().get("search_orgs");
        if (HRStringUtils.isNotEmpty(orgIdsBase64)) {
            List<Long> orgIds = (List<Long>) SerializationUtils.deSerializeFromBase64(orgIdsBase64);
            orgId = orgIds.get(0);
        } else if (HRStringUtils.isNotEmpty((String) formView.getFormShowParameter().getCustomParam("org"))) {
            orgId = Long.parseLong((String) formView.getFormShowParameter().getCustomParam("org"));
        }
        return orgId;
    }

    /**
     * 保存组织排班与在岗人员排班
     * 1.写日志表
     * 2.异步保存面板排班
     *
     * @param rosterAdminOrgModels 排班传输对象
     * @param adminOrgRosterType   操作类型
     * @param plugin               页面插件
     * @param adminOrgIds          行政组织ID集合
     * @param startDate            排班开始日期
     * @param endDate              排班结束日期
     * @param rosterOrgDyList      校验成功的组织排班动态对象列表
     * @param orgId                业务组织ID
     * @return 日志单据ID、在岗人员是否存在
     */
    private Tuple<Long, Boolean> saveOrgRosterAndStartTask(List<RosterAdminOrgModel> rosterAdminOrgModels,
                                                           RosterOpTypeEnum adminOrgRosterType,
                                                           AbstractFormPlugin plugin, List<Long> adminOrgIds, Date startDate, Date endDate,
                                                           List<DynamicObject> rosterOrgDyList, long orgId) {
        // First records deleted shifts: for each org cell whose shift is "0", the shift stored for
        // that org and date is written into the model's delAdminOrgRosterMap, keyed by the date
        // string. Cells with no stored org row or date are skipped. Then it saves the org rows,
        // writes the log and starts the person-roster task.
        LOG.info("saveOrgRosterAndStartTask begin, 查询并处理delShiftBoId");
        // 处理delShiftBoId字段：组织班次被删除时记录原班次
        List<Long> rosterAdminOrgModelIds = rosterAdminOrgModels.stream().map(model -> Long.parseLong(model.getId())).collect(Collectors.toList());
        // Stored org rosters keyed by org id, then by roster date, for the whole range; looked up
        // per cell below.
        Map<Long, Map<Date, DynamicObject>> orgRosterMap = RosterDataService.getInstance().queryOrgRosterData(rosterAdminOrgModelIds, startDate, endDate);

        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            Map<String, String> delAdminOrgRosterMap = rosterAdminOrgModel.getDelAdminOrgRosterMap();
            List<RosterInfoModel> adminOrgRosterList = rosterAdminOrgModel.getAdminOrgRosterList();
            for (RosterInfoModel adminOrgRoster : adminOrgRosterList) {
                // "0" is the shift id of a cell whose shift was cleared on the page.
                if (StringUtils.equals("0", adminOrgRoster.getShiftBoId())) {
                    Map<Date, DynamicObject> orgDateRosterizedMap = orgRosterMap.get(Long.parseLong(rosterAdminOrgModel.getId()));
                    if (orgDateRosterizedMap == null) {
                        continue;
                    }
                    DynamicObject orgRosterDyn = orgDateRosterizedMap.get(adminOrgRoster.getRosterDate());
                    if (orgRosterDyn == null) {
                        continue;
                    }
                    long shiftId = orgRosterDyn.getLong("shift");
                    // Mutates the caller's model, so the delete map is filled before the log
                    // parameter is generated from these same models.
                    delAdminOrgRosterMap.put(adminOrgRoster.getRosterDateStr(), String.valueOf(shiftId));
                }
            }
        }

        LOG.info("saveOrgRosterAndStartTask, 保存行政组织排班至行政组织排班表");
        // 保存组织排班数据
        RosterDataService.getInstance().saveAdminOrgRoster(rosterOrgDyList);
        // Attendance files under these admin orgs for the business org; an empty result means no
        // person rosters need saving.
        List<Long> attFileBoIds = RosterDataService.getInstance().queryAdminOrgIds(adminOrgIds, orgId);
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance().genRosterLogAddParam(orgId, attFileBoIds, rosterAdminOrgModels, startDate, endDate, adminOrgRosterType, "");
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "taskclosecallback");
        // The log row is created first so its pk can be returned and handed to the task; the false
        // flag is passed as given.
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        // 保存排班数据
        if (!attFileBoIds.isEmpty()) {
            String jobName = TaskConstants.JOB_NAME_ROSTER.loadKDString();
            RosterDataService.getInstance().saveRosterDataWithTask(rosterAddLogParam, plugin.getView(), closeCallBack, jobName, rosterLog, adminOrgRosterType.getDetailCode());
        }

        // The pk is cast to long; the boolean tells the caller whether the task was started.
        return new Tuple<>((long) rosterLog.getPkValue(), !attFileBoIds.isEmpty());
    }

    /**
     * Mutates each model: drops cells not flagged for saving, sorts what is left, and nulls the
     * person list, which nothing after this step reads.
     */
    private void slimDataModel(List<RosterAdminOrgModel> rosterAdminOrgModels) {
        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            rosterAdminOrgModel.getAdminOrgRosterList().removeIf(rim -> !rim.isNeedSave());
            Collections.sort(rosterAdminOrgModel.getAdminOrgRosterList());
            // 后续不需要用人员，可以直接置空节省内存
            rosterAdminOrgModel.setRosterShiftModelList(null);
        }
    }


    /**
     * 校验日期类型对应的调整规则，并获取生效日期类型
     * 页面调休规则、多选框操作
     *
     * @param changeShiftVOs 页面选中的需要调休处理的数据
     * @param fileBoRosterMap 缓存在内存中的人员排班信息
     */
    public void handleAdjChangeShiftArr(List<ChangeShiftVO> changeShiftVOs, Map<Long, RosterShiftModel> fileBoRosterMap) {
        // Resolves the effective date type of every selected cell, applying any adjustment rule,
        // then writes DateType and its attribute into the cell's RosterInfoModel; holiday cells
        // also get holiday and origin date type and property from the work schedule. Empty input
        // returns before the context is touched.
        if (changeShiftVOs.isEmpty()) {
            return;
        }
        // Range runs from the earliest to the latest selected cell date.
        Date startDate = changeShiftVOs.stream()
                .map(vo -> vo.getRosterInfoModel().getRosterDate()).min(Date::compareTo).orElse(null);
        Date endDate = changeShiftVOs.stream()
                .map(vo -> vo.getRosterInfoModel().getRosterDate()).max(Date::compareTo).orElse(null);
        Set<Long> attFileBoIds = changeShiftVOs.stream()
                .map(ChangeShiftVO::getAttFileId).map(Long::parseLong).collect(Collectors.toSet());
        // handleDateType and getWorkSchVo below read from this context; it is removed in finally
        // even when an exception is thrown.
        RosterContext.init(attFileBoIds, startDate, endDate);
        try {
            handleDateType(changeShiftVOs, startDate, endDate, fileBoRosterMap);
            // Ids gathered after adjustment; a cell whose id has no DateType in the map is left
            // unchanged.
            Set<Long> dateTypeIdSet = changeShiftVOs.stream().map(vo -> vo.dateTypeId).collect(Collectors.toSet());
            Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIdSet);
            for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
                DateType dateType = dateTypeMap.get(changeShiftVO.dateTypeId);
                if (dateType == null) {
                    continue;
                }
                changeShiftVO.getRosterInfoModel().setDateType(dateType);
                changeShiftVO.getRosterInfoModel().setDateAttribute(dateType.getDateAttribute());
                // Only holiday-attribute types need holiday and origin date data from the work
                // schedule.
                if (dateType.getDateAttribute() == DateAttribute.HOLIDAY) {
                    RosterWorkSchVO workSchVo = RosterContext.get().getWorkSchVo(
                            Long.parseLong(changeShiftVO.getAttFileId()), changeShiftVO.rosterInfoModel.getRosterDate());
                    // With no work-schedule entry for that file and date, the holiday fields stay
                    // unset.
                    if (workSchVo == null) {
                        continue;
                    }
                    changeShiftVO.getRosterInfoModel().setHoliday(workSchVo.getHoliday());
                    changeShiftVO.getRosterInfoModel().setOriginDateType(workSchVo.getOriginDateType());
                    changeShiftVO.getRosterInfoModel().setOriginDateProp(workSchVo.getOriginDateProp());
                }
            }
        } finally {
            RosterContext.remove();
        }
    }

    private void handleDateType(List<ChangeShiftVO> changeShiftVOs, Date startDate, Date endDate,
                                Map<Long, RosterShiftModel> fileBoRosterMap) {
        // First pass: each cell gets the stored date type id for its file and date;
        // batchDateTypeAdj may replace it later.
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            // 先把日期类型设置好
            long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
            changeShiftVO.dateTypeId = RosterContext.get().getDateTypeId(attFileBoId, changeShiftVO.getRosterInfoModel().getRosterDate());
        }
        // Index of the rosters cached on the page: file boid → date → roster type → model. Plan
        // entries come before actual ones, and for a repeated type on one date the later entry
        // wins.
        Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap = fileBoRosterMap.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey,
                rsm -> Stream.concat(
                                rsm.getValue().getPlanRosterList().stream(),
                                rsm.getValue().getRealRosterList().stream())
                        .collect(Collectors.groupingBy(
                                RosterInfoModel::getRosterDate,
                                Collectors.toMap(
                                        RosterInfoModel::getRosterType,
                                        Function.identity(),
                                        (o1, o2) -> o2)
                        ))
        ));

        // Starts the shift set with every selected cell's shift; a non-numeric shift id throws
        // NumberFormatException.
        Set<Long> shiftBoIdSet = changeShiftVOs.stream()
                .map(vo -> vo.getRosterInfoModel().getShiftBoId())
                .map(Long::parseLong)
                .collect(Collectors.toSet());
        // 收集班次id，用于查询生效日是否休息
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            long attFileId = Long.parseLong(changeShiftVO.getAttFileId());
            // For a cleared actual cell, the shift that decides rest status is the cached plan
            // shift for that date, or else the stored plan row (index 0).
            if (isEmptyRealRosterInfo(changeShiftVO.getRosterInfoModel())) {
                // 实际无排班情况
                RosterInfoModel rosterInfoModel = getRosterInfoModel(cachedDataMap, attFileId,changeShiftVO.rosterInfoModel.getRosterDate(), RosterTypeEnum.PLAN.getValue());
                if (rosterInfoModel != null) {
                    shiftBoIdSet.add(Long.parseLong(rosterInfoModel.getShiftBoId()));
                } else {
                    DynamicObject[] rosterDys = RosterContext.get().getRosterDys(Long.parseLong(changeShiftVO.getAttFileId()), changeShiftVO.rosterInfoModel.getRosterDate());
                    // Uses the stored plan row only when one exists for that file and date.
                    if (rosterDys[0] != null) {
                        shiftBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift"));
                    }
                }
            } else if (RosterTypeEnum.PLAN.getValue().equals(changeShiftVO.getRosterInfoModel().getRosterType())) {
                // 当前为计划排班，查询缓存中的实际排班
                RosterInfoModel rosterInfoModel = getRosterInfoModel(cachedDataMap, attFileId, changeShiftVO.rosterInfoModel.getRosterDate(), RosterTypeEnum.ACTUAL.getValue());
                // A plan cell's date type follows a cached actual shift when that actual is not
                // empty, so that shift is queried as well.
                if (rosterInfoModel != null && !rosterInfoModel.isEmptyShift()) {
                    shiftBoIdSet.add(Long.parseLong(rosterInfoModel.getShiftBoId()));
                }
            }
        }
        // Loads every history version of these shifts that falls within the range, with only the
        // "isoff" field, for finding the version on each date.
        Map<Long, List<DynamicObject>> shiftHisMap = WTCHisServiceHelper
                .queryHisVersionDyMap("wtbd_shift", shiftBoIdSet, startDate, endDate, "isoff");


        // Groups cells by file id string, then by date, so an adjustment found for one cell can be
        // copied to all cells of the same person and day.
        Map<String, Map<Date, List<ChangeShiftVO>>> groupMap = changeShiftVOs.stream()
                .collect(Collectors.groupingBy(
                        ChangeShiftVO::getAttFileId,
                        Collectors.groupingBy(
                                vo -> vo.getRosterInfoModel().getRosterDate()
                        )
                ));

        batchDateTypeAdj(changeShiftVOs, shiftHisMap, groupMap, cachedDataMap);
    }

    /**
     * Returns null when the file, the date or the roster type is missing at any level of the
     * cache.
     */
    private RosterInfoModel getRosterInfoModel(Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap, Long attFileBoId, Date date, String rosterType) {
        Map<Date, Map<String, RosterInfoModel>> dateMapMap = cachedDataMap.get(attFileBoId);
        if (dateMapMap != null) {
            Map<String, RosterInfoModel> rimMap = dateMapMap.get(date);
            if (rimMap != null) {
                return rimMap.get(rosterType);
            }
        }
        return null;
    }


    /**
     * Second pass over the selection: decides per cell whether the shift really changed against
     * what is stored, finds the shift whose rest status applies, and asks the date-type adjustment
     * rule for a new date type id. The result is written to every cell of that person and day.
     */
    private void batchDateTypeAdj(List<ChangeShiftVO> changeShiftVOs, Map<Long,
            List<DynamicObject>> shiftHisMap,
                                  Map<String, Map<Date, List<ChangeShiftVO>>> groupMap,
                                  Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap) {
        // 开始校验日期类型调整
        Calendar calendar = Calendar.getInstance();
        // The Calendar is shared across iterations, and its time is set again for each cell before
        // use.
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            // 0 means no date type was resolved for this cell, so there is nothing to adjust.
            if (changeShiftVO.dateTypeId == 0) {
                continue;
            }
            long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
            RosterInfoModel rosterInfoModel = changeShiftVO.getRosterInfoModel();
            // The group always contains this cell, so the lookup cannot miss.
            List<ChangeShiftVO> sameDayVOs = groupMap.get(changeShiftVO.getAttFileId()).get(rosterInfoModel.getRosterDate());
            // 判断数据库中数据
            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBoId, rosterInfoModel.getRosterDate());
            boolean isPlanRoster = RosterTypeEnum.PLAN.getValue().equals(rosterInfoModel.getRosterType());
            // The stored actual counts as empty when absent or when its shift id is 0; the stored
            // plan row then becomes the origin the cell is compared with.
            boolean isOriginEmptyReal = rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift") == 0L;
            DynamicObject originRosterDy = isOriginEmptyReal ? rosterDys[0] : rosterDys[1];
            // Plan cell: skip when the same-day selection has an actual with a shift, since that
            // actual drives the day. Otherwise a cached non-empty actual stands in for the cell,
            // and with no cached actual a stored non-empty actual means skip.
            if (isPlanRoster) {
                // 校验计划排班
                boolean isExistValidRealRoster = sameDayVOs.stream().map(ChangeShiftVO::getRosterInfoModel).anyMatch(rim -> RosterTypeEnum.ACTUAL.getValue().equals(rim.getRosterType()) && !rim.isEmptyShift());
                if (isExistValidRealRoster) {
                    continue;
                }
                // 查询一下缓存记录
                RosterInfoModel cachedRim = getRosterInfoModel(cachedDataMap, attFileBoId, changeShiftVO.rosterInfoModel.getRosterDate(), RosterTypeEnum.ACTUAL.getValue());
                if (cachedRim != null) {
                    if (!cachedRim.isEmptyShift()) {
                        rosterInfoModel = cachedRim;
                    }
                } else {
                    if (!isOriginEmptyReal) {
                        continue;
                    }
                }
            }
            // An unchanged shift needs no adjustment; e.g. cell shift "1001" against a stored
            // origin shift 1001 matches through the string form and the cell is skipped.
            if (originRosterDy != null && rosterInfoModel.getShiftBoId().equals(String.valueOf(WTCDynamicObjectUtils.getBaseDataId(originRosterDy, "shift")))) {
                continue;
            }
            // Only rules that ask for the shift's rest flag (isNeedShiftOffType) are applied here;
            // the false flag is passed as given.
            DateTypeAdj dateTypeAdj = RosterContext.get().getDateTypeAdj(attFileBoId, rosterInfoModel.getRosterDate(), false);
            if (dateTypeAdj != null && dateTypeAdj.isNeedShiftOffType()) {
                // 计算星期几（周一为1，周日为7）
                calendar.setTime(rosterInfoModel.getRosterDate());
                // DAY_OF_WEEK runs SUNDAY=1 to SATURDAY=7. Subtracting 1 gives 0 to 6, and 0 is
                // mapped to 7, so Sunday 1→0→7 and Monday 2→1.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
                long shiftBoId = Long.parseLong(rosterInfoModel.getShiftBoId());
                // A cleared actual has shift "0", so the plan shift is used instead. It is the
                // cached plan when it differs from the stored actual, or else the stored plan when
                // that differs from the stored actual; otherwise "0" stays.
                if (isEmptyRealRosterInfo(rosterInfoModel)){
                    // 实际无排班时取计划排班的班次
                    RosterInfoModel cachedRim = getRosterInfoModel(cachedDataMap, attFileBoId, changeShiftVO.rosterInfoModel.getRosterDate(), RosterTypeEnum.PLAN.getValue());
                    if (cachedRim != null && (rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(
                            rosterDys[1], "shift") != Long.parseLong(cachedRim.getShiftBoId()))){
                        shiftBoId = Long.parseLong(cachedRim.getShiftBoId());
                    } else if (rosterDys[0] != null && (rosterDys[1] == null
                            || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift")
                            != WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift"))){
                        shiftBoId = WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift");
                    }
                }
                // Takes the shift version in effect on the roster date; when none exists, for
                // example for shift 0, the cell is skipped.
                DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterInfoModel.getRosterDate());
                if (shiftHisDy == null) {
                    continue;
                }
                // Passes 0 as the date property and the cell's current date type id; item1 of the
                // returned tuple is the new date type id, and null means no change.
                kd.bos.dataentity.Tuple<Long, Long> dateTypeTuple = dateTypeAdj.adjustDateType(changeShiftVO.getRosterInfoModel().getRosterDate(),
                        dayOfWeek, 0L, changeShiftVO.dateTypeId, shiftHisDy.getBoolean("isoff"));
                // 设置日期类型
                if (dateTypeTuple != null) {
                    // Every cell of this person and day gets the new id, and a later sibling in
                    // the loop is processed with this updated value.
                    for (ChangeShiftVO shiftVO : sameDayVOs) {
                        shiftVO.dateTypeId = dateTypeTuple.item1;
                    }
                }
            }
        }
    }

    /**
     * True only for an actual cell with shift "0"; a plan cell with "0" returns false.
     */
    public boolean isEmptyRealRosterInfo(RosterInfoModel rosterInfoModel) {
        return "0".equals(rosterInfoModel.getShiftBoId())
                && RosterTypeEnum.ACTUAL.getValue().equals(rosterInfoModel.getRosterType());
    }

    /**
     * 根据调整规则进行校验调整，并生成调整过日期类型的排班结果
     *
     * @param startDate     排班开始日期
     * @param endDate       排班结束日期
     * @param attFileBoIds  人员工作档案id集合
     * @param shiftBoIds    选择进行调整的班次id集合
     * @param dateTypeAdjId 选择的日期类型调整id
     * @return 校验结果
     */
    public RosterValidateResult rosterDateTypeAdj(Date startDate, Date endDate, List<Long> attFileBoIds,
                                                  Set<Long> shiftBoIds, long dateTypeAdjId) {
        // Applies one date-type adjustment rule to the stored rosters of the given files over the
        // range, optionally limited to certain shifts, then validates and saves the changed rows
        // in one transaction. The context is removed in the outer finally.
        RosterContext.init(attFileBoIds, startDate, endDate);
        try {
            DateTypeAdj dateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(dateTypeAdjId);
            // Stored roster arrays for each file and date, as loaded by init.
            Map<Long, Map<Date, DynamicObject[]>> fileRosterDyMap = RosterContext.get().getRosterDyMap();

            // 查询班次的休息日属性
            Set<Long> queryShiftBoIds = fileRosterDyMap.values().stream()
                    .flatMap(map -> map.values().stream())
                    .map(dys -> Arrays.stream(dys).filter(Objects::nonNull).map(
                            dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift")
                    ).collect(Collectors.toSet()))
                    .reduce(new HashSet<>(16), (set1, set2) -> {
                        // The stream is sequential, so the initial HashSet gathers each day's
                        // non-null shift ids and ends up as the full set of shifts to query.
                        set1.addAll(set2);
                        return set1;
                    });
            // Only "isoff" is loaded; matchDateTypeAdj uses it to pick the shift version in effect
            // on each day.
            Map<Long, List<DynamicObject>> shiftHisMap = WTCHisServiceHelper
                    .queryHisVersionDyMap("wtbd_shift", queryShiftBoIds, startDate, endDate,
                            "isoff");

            // 校验是否需要修改日期类型
            List<DynamicObject> needSaveDys = Lists.newArrayList();
            Calendar calendar = Calendar.getInstance();
            for (Map<Date, DynamicObject[]> rosterDyMap : fileRosterDyMap.values()) {
                for (Map.Entry<Date, DynamicObject[]> rosterDyEntry : rosterDyMap.entrySet()) {
                    DynamicObject[] rosterDys = rosterDyEntry.getValue();
                    // Dates before startDate or after endDate are skipped; both bounds are
                    // inclusive.
                    if (rosterDys == null || rosterDyEntry.getKey().before(startDate) || rosterDyEntry.getKey().after(endDate)) {
                        continue;
                    }
                    // Adds a copied, adjusted row to needSaveDys only when the rule returns a
                    // change.
                    matchDateTypeAdj(shiftBoIds, dateTypeAdj, shiftHisMap, needSaveDys, calendar, rosterDyEntry, rosterDys);
                }
            }

            // Validated with the person adjust operation type; only the success list is saved
            // below.
            RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validRosterForAdjust(needSaveDys, startDate, endDate,
                    RosterOpTypeEnum.PERSON_ROSTER_ADJUST_OP);
            // Files that produced at least one adjusted row, with one entry per row.
            List<Long> exeFileBoIds = needSaveDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")).collect(Collectors.toList());

            // Works on a copy so the caller's list is untouched; removeAll drops every matching
            // occurrence, leaving the files that had nothing to adjust.
            ArrayList<Long> unExeIds = new ArrayList<>(attFileBoIds);
            unExeIds.removeAll(exeFileBoIds);

            // Those files are recorded in the result as not executed for lack of data.
            RosterLogService.getInstance().addNoDataUnExeFileId2Result(rosterValidateResult, unExeIds);

            // Saving rows and syncing date types share one transaction. On any exception the
            // transaction is marked for rollback, the error is logged and rethrown, and close runs
            // in finally.
            TXHandle tx = TX.required();
            try {
                WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
                RosterDataService.getInstance().syncRosterDateType(rosterValidateResult.getSuccessList());

            } catch (Exception ex) {
                tx.markRollback();
                LOG.warn("rosterDateTypeAdj.error", ex);
                throw ex;
            } finally {
                tx.close();
            }
            return rosterValidateResult;
        } finally {
            RosterContext.remove();
        }
    }

    /**
     * 批量修改选择行的日期类型（排班管理-日期修改）
     * @param selectCells 选择的数据行
     * @param dateTypeId 日期类型id
     * @return 校验结果
     */
    public RosterValidateResult changeDateType(List<ChangeShiftVO> selectCells, long dateTypeId) {
        // Sets one chosen date type on the stored plan and actual rows of every selected cell,
        // after validation; holiday types are rejected. Throws KDBizException when the selection
        // has no dates or the type is missing.
        List<Long> attFileBoIdList = selectCells.stream().map(ChangeShiftVO::getAttFileId)
                .map(Long::parseLong).collect(Collectors.toList());
        Date startDate = selectCells.stream().map(vo -> vo.getRosterInfoModel().getRosterDate())
                .min(Date::compareTo).orElse(null);
        Date endDate = selectCells.stream().map(vo -> vo.getRosterInfoModel().getRosterDate())
                .max(Date::compareTo).orElse(null);
        // An empty selection gives null bounds and is rejected here, before the context is
        // initialized.
        if (startDate == null || endDate == null) {
            throw new KDBizException("illegal params for the date of rosterInfoModel.");
        }
        // 校验日期类型是否正确( 不可为节假日 )
        Map<Long, DateType> dateTypeMapByIds = DateTypeService.getInstance().getDateTypeMapByIds(Collections.singletonList(dateTypeId));
        DateType targetDateType = dateTypeMapByIds.get(dateTypeId);
        // The target must exist and must not carry the holiday attribute.
        if (targetDateType == null || targetDateType.getDateAttribute() == DateAttribute.HOLIDAY) {
            throw new KDBizException("illegal params for the selected dateType.");
        }
        RosterContext.init(attFileBoIdList, startDate, endDate);
        try {
            List<DynamicObject> needChangeRosterDys = new ArrayList<>(selectCells.size());
            MainEntityType rosterDyType = EntityMetadataCache.getDataEntityType("wts_personroster");
            // Key is file id, underscore, yyyy-MM-dd date; plan and actual cells of one day share
            // the same stored rows, so each day is processed once.
            Set<String> handledIdDateSet = Sets.newHashSetWithExpectedSize(selectCells.size());
            for (ChangeShiftVO selectCell : selectCells) {
                long attFileBoId = Long.parseLong(selectCell.getAttFileId());
                Date selectDate = selectCell.getRosterInfoModel().getRosterDate();
                // attFileId + rosterDate
                String handledIdDate = String.format("%s_%s", attFileBoId, WTCDateUtils.date2Str(selectDate, "yyyy-MM-dd"));
                if (handledIdDateSet.contains(handledIdDate)) {
                    continue;
                }
                // Both stored rows, plan and actual, are changed; a null slot is skipped.
                DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBoId, selectDate);
                for (DynamicObject rosterDy : rosterDys) {
                    if (rosterDy != null) {
                        // The copy takes every field except id, so the new instance keeps the id
                        // it was created with.
                        DynamicObject instance = (DynamicObject) rosterDyType.createInstance();
                        HRDynamicObjectUtils.copy(rosterDy, instance, Sets.newHashSet("id"));
                        // Both the reference and its _id form are set for the date type and the
                        // date property.
                        instance.set("datetype", targetDateType.getId());
                        instance.set("datetype_id", targetDateType.getId());
                        instance.set("dateproperty", targetDateType.getDateAttribute().getId());
                        instance.set("dateproperty_id", targetDateType.getDateAttribute().getId());
                        needChangeRosterDys.add(instance);
                    }
                }
                handledIdDateSet.add(handledIdDate);
            }

            // Validated with the cell date-type operation type; only the success list is saved,
            // and no transaction is opened here.
            RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validRosterForAdjust(needChangeRosterDys,
                    startDate,
                    endDate,
                    RosterOpTypeEnum.CELL_ROSTER_ADJUSTDATETYPE_OP);
            WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
            return rosterValidateResult;
        } finally {
            RosterContext.remove();
        }
    }

    /**
     * Picks the actual row unless it is missing or has shift 0, then the plan row; with neither,
     * the day is left alone. Applies the rule only when the shift filter is empty or holds the
     * shift.
     */
    private void matchDateTypeAdj(Set<Long> shiftBoIds, DateTypeAdj dateTypeAdj, Map<Long, List<DynamicObject>> shiftHisMap, List<DynamicObject> needSaveDys, Calendar calendar, Map.Entry<Date, DynamicObject[]> rosterDyEntry, DynamicObject[] rosterDys) {
        DynamicObject rosterDy = rosterDys[1];
        if (rosterDy == null || WTCDynamicObjectUtils.getBaseDataId(rosterDy, "shift") == 0L) {
            rosterDy = rosterDys[0];
            if (rosterDy == null) {
                return;
            }
        }
        MainEntityType rosterDyType = EntityMetadataCache.getDataEntityType("wts_personroster");
        long shiftBoId = rosterDy.getLong("shift.id");
        // An empty or null shift filter means every shift is eligible.
        if (WTCCollections.isEmpty(shiftBoIds) || shiftBoIds.contains(shiftBoId)) {
            // Without a shift version in effect on that day, the day is skipped.
            DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterDyEntry.getKey());
            if (shiftHisDy == null) {
                return;
            }
            // The stored date type and property are handed to the rule, which returns item1 as the
            // new date type and item2 as the new property, or null for no change.
            long dateTypeId = rosterDy.getLong("datetype.id");
            long datePropId = rosterDy.getLong("dateproperty.id");
            calendar.setTime(rosterDyEntry.getKey());
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
            kd.bos.dataentity.Tuple<Long, Long> adjustDateType = dateTypeAdj.adjustDateType(rosterDyEntry.getKey(), dayOfWeek,
                    datePropId, dateTypeId, shiftHisDy.getBoolean("isoff"));
            if (adjustDateType != null) {
                DynamicObject instance = (DynamicObject) rosterDyType.createInstance();
                HRDynamicObjectUtils.copy(rosterDy, instance, Sets.newHashSet("id"));
                instance.set("datetype", adjustDateType.item1);
                instance.set("datetype_id", adjustDateType.item1);
                instance.set("dateproperty", adjustDateType.item2);
                instance.set("dateproperty_id", adjustDateType.item2);
                instance.set("holiday", "");
                needSaveDys.add(instance);
            }
        }
    }

    /**
     * 批量锁定、批量解锁
     */
    public boolean batchOperate(String opType, String viewType, List<ChangeShiftVO> changeShiftArr, IFormView formView) {
        // Any opType other than LOCK is labelled "unlock". The person view is "tabperson", and any
        // other view is treated as the org view. Returns false when opType is neither lock nor
        // unlock.
        String operateType = SheetOpTypeConst.LOCK.equals(opType) ? "lock" : "unlock";
        if ("tabperson".equals(viewType)) {
            if (org.apache.commons.lang3.StringUtils.equalsAny(opType, SheetOpTypeConst.LOCK, SheetOpTypeConst.UNLOCK)){
                // Person cells go through validation, and the result popup filters messages with
                // the lock-specific no-ignore set.
                RosterValidateResult rosterValidateResult = lockPersonOperate(changeShiftArr);
                formView.showForm(RosterLogService.getInstance().getRosterBatchOperateResultPopParams(rosterValidateResult,
                        operateType, RosterConst.NO_IGNORE_MSG_TYPE_SET_FOR_LOCK));
                // True when at least one row was saved.
                return WTCCollections.isNotEmpty(rosterValidateResult.getSuccessList());
            }
        } else {
            if (org.apache.commons.lang3.StringUtils.equalsAny(opType, SheetOpTypeConst.LOCK, SheetOpTypeConst.UNLOCK)){
                // Org rows are saved without validation, so the result is assembled here.
                List<DynamicObject> orgRosterDys = lockOrgOperate(changeShiftArr);

                // All and success are the same list, so the popup always shows zero failures.
                RosterOrgValidateResult rosterValidateResult = new RosterOrgValidateResult();
                Set<Long> adminOrgIdSet = orgRosterDys.stream()
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "adminorg"))
                        .collect(Collectors.toSet());
                rosterValidateResult.setAllDataList(orgRosterDys);
                rosterValidateResult.setSuccessList(orgRosterDys);
                // Maps admin org ids for the popup's display of the affected orgs.
                rosterValidateResult.setAdminOrgNameMap(WTCDynamicObjectUtils.queryIdNumberMap(
                        "haos_adminorghr", adminOrgIdSet));
                formView.showForm(getAdminOperateShowParameter(rosterValidateResult, "wtc_operationresult",
                        RosterBatchOpTypeEnum.getName(operateType)));
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and saves one org roster row per selected cell with the cell's lock flag. A missing
     * stored row gets only date and org; an existing one is copied and given a new id.
     */
    private List<DynamicObject> lockOrgOperate(List<ChangeShiftVO> changeShiftArr) {
        Set<Long> adminOrgIds = changeShiftArr.stream()
                .map(ChangeShiftVO::getAdminOrgId).map(Long::parseLong).collect(Collectors.toSet());
        Date startDate = changeShiftArr.stream()
                .map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = changeShiftArr.stream()
                .map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .max(Date::compareTo).orElse(null);
        // Stored org rows keyed by org id, then date, for the whole selection range.
        Map<Long, Map<Date, DynamicObject>> adminOrgRosterDyMap = RosterDataService.getInstance().queryOrgRosterData(adminOrgIds, startDate, endDate);
        List<DynamicObject> orgRosterDyList = Lists.newArrayListWithCapacity(changeShiftArr.size());
        for (ChangeShiftVO changeShiftVO : changeShiftArr) {
            Date rosterDate = changeShiftVO.getRosterInfoModel().getRosterDate();
            long adminOrgId = Long.parseLong(changeShiftVO.getAdminOrgId());
            DynamicObject rosterDyFromDB = null;
            Map<Date, DynamicObject> adminOrgRosterMap = adminOrgRosterDyMap.get(adminOrgId);
            if (adminOrgRosterMap != null) {
                rosterDyFromDB = adminOrgRosterMap.get(rosterDate);
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_orgroster");
            DynamicObject orgRosterDy = helper.generateEmptyDynamicObject();
            // The copy includes the stored id, which is why a fresh id is set right after.
            if (rosterDyFromDB == null) {
                orgRosterDy.set("rosterdate", rosterDate);
                orgRosterDy.set("adminorg", adminOrgId);
            } else {
                HRDynamicObjectUtils.copy(rosterDyFromDB, orgRosterDy);
                orgRosterDy.set("id", ID.genLongId());
            }
            // Each cell's own opType decides its flag, so a mixed selection can lock some cells
            // and unlock others.
            orgRosterDy.set("islock", SheetOpTypeConst.LOCK.equals(changeShiftVO.opType));
            orgRosterDyList.add(orgRosterDy);
        }
        // Saved directly, with no validation step for org rows.
        RosterDataService.getInstance().saveAdminOrgRoster(orgRosterDyList);
        return orgRosterDyList;
    }

    /**
     * Builds person roster rows carrying the requested lock flag, validates them and saves the
     * successes. Cells already in the requested state are skipped and appear in no result list.
     */
    private RosterValidateResult lockPersonOperate(List<ChangeShiftVO> changeShiftArr) {
        Set<Long> attFileIdSet = changeShiftArr.stream()
                .map(ChangeShiftVO::getAttFileId).map(Long::parseLong).collect(Collectors.toSet());
        Date startDate = changeShiftArr.stream()
                .map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = changeShiftArr.stream()
                .map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .max(Date::compareTo).orElse(null);
        RosterContext.init(attFileIdSet, startDate, endDate);
        try {
            List<DynamicObject> rosterDyList = Lists.newArrayListWithCapacity(changeShiftArr.size());
            for (ChangeShiftVO changeShiftVO : changeShiftArr) {
                String rosterType = changeShiftVO.getRosterInfoModel().getRosterType();
                Date rosterDate = changeShiftVO.getRosterInfoModel().getRosterDate();
                long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
                DynamicObject[] rosterDysFromDB = RosterContext.get().getRosterDys(attFileBoId, rosterDate);

                // Index 1 is the actual row and index 0 the plan row, following the cell's roster
                // type.
                DynamicObject rosterDyFromDB = rosterDysFromDB[RosterTypeEnum.ACTUAL.getValue().equals(rosterType) ? 1 : 0];
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_personroster");
                DynamicObject rosterDy = helper.generateEmptyDynamicObject();
                boolean isLock = SheetOpTypeConst.LOCK.equals(changeShiftVO.opType);
                if (rosterDyFromDB == null) {
                    // No stored row: a new one is built from the file and the stored plan row,
                    // which may itself be null.
                    genNewRosterDy(rosterDate, RosterContext.get().getAttFileBoDy(attFileBoId ), rosterDysFromDB[0], rosterType, rosterDy);
                } else {
                    // Already locked or unlocked as requested, so nothing is written for this
                    // cell.
                    if (isLock == rosterDyFromDB.getBoolean("islock")) {
                        continue;
                    }
                    HRDynamicObjectUtils.copy(rosterDyFromDB, rosterDy);
                    // 重新生成一个id
                    rosterDy.set("id", ID.genLongId());
                }
                // Set after the copy so the copied islock value is overwritten.
                rosterDy.set("islock", isLock);
                rosterDyList.add(rosterDy);
            }
            if (!rosterDyList.isEmpty()) {
                // The operation type comes from the first cell's opType, so a mixed selection is
                // validated under that one type.
                RosterValidateResult rosterValidateResult = RosterValidateService.getInstance()
                        .validateRosters(new ArrayList<>(rosterDyList), startDate, endDate,
                                SheetOpTypeConst.LOCK.equals(changeShiftArr.get(0).opType)
                                        ? RosterOpTypeEnum.CELL_ROSTER_LOCK_OP
                                        : RosterOpTypeEnum.CELL_ROSTER_UNLOCK_OP);
                WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
                return rosterValidateResult;
            }
            // Nothing to change yields an empty result, so the caller shows no successes.
            return new RosterValidateResult();
        } finally {
            RosterContext.exit();
        }
    }

    /**
     * Fills a new person roster row with a fresh id, the file boid and person, the roster type and
     * date, plancomplete false and batch-operation source. Holiday and date type and property
     * fields, original ones included, are copied from the plan row only when one exists.
     */
    private void genNewRosterDy(Date currDate, DynamicObject attFileBoDy, DynamicObject planRosterDy, String rosterType, DynamicObject rosterDy) {
        rosterDy.set("id", ID.genLongId());
        rosterDy.set("attfilebase", attFileBoDy.getLong("boid"));
        rosterDy.set("attperson", attFileBoDy.getLong("attperson.id"));
        rosterDy.set("rostertype", rosterType);
        rosterDy.set("rosterdate", currDate);
        rosterDy.set("plancomplete", false);
        rosterDy.set("rostersource", RosterSourceEnum.BATCHOP.getCode());
        if (planRosterDy != null) {
            rosterDy.set("holiday", planRosterDy.getString("holiday"));
            rosterDy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "datetype"));
            rosterDy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "dateproperty"));
            rosterDy.set("orgindatetype", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "orgindatetype"));
            rosterDy.set("orgindateproperty", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "orgindateproperty"));
        }
    }
}
