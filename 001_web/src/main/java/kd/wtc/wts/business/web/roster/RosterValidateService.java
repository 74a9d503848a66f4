/*
 * Validates roster records before they are saved. Each record is a DynamicObject holding an
 * attendance file, a roster date, a roster type and a shift. The public entry points open a shared
 * RosterContext for the files and date range, or reuse one that is already open. They then run a
 * fixed order of checks over one RosterValidateResult: each check walks the current success list
 * and moves records that fail into the fail list (or, for attendance file rules, into the warn
 * list), so later checks only see records that are still passing. Shift overlap checks run last
 * and compare each day's shift times with the next and previous days, both within the batch and
 * against rosters already saved. A separate path checks admin-org rosters for lock state, shift
 * validity and overlap, and an import path fills in date types and record identities around the
 * main check.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wts.business.roster.OnRosterValidatorEvent;
import kd.sdk.wtc.wts.business.roster.RosterValidatorExt;
import kd.sdk.wtc.wts.business.roster.RosterValidatorExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.swshift.SwShiftBillService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterOrgValidateResult;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.ShiftInfoVo;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/***
 * @Description: 排班校验服务
 */
public class RosterValidateService {
    private static final Log LOGGER = LogFactory.getLog(RosterValidateService.class);
    /**
     * Shared instance taken from the application context; getInstance hands it out, so callers
     * share the same bean rather than creating their own.
     */
    private static final RosterValidateService INSTANCE = WTCAppContextHelper.getBean(RosterValidateService.class);
    /**
     * Resource subsystem name passed to ResManager.loadKDString for every localized message built
     * in this class.
     */
    private static final String SUBSYS_BUSINESS = "wtc-wts-business";

    public static RosterValidateService getInstance() {
        return INSTANCE;
    }

    /**
     * 排班验证
     * @param dynamicObjectList
     */
    public RosterValidateResult validRosterDy(List<DynamicObject> dynamicObjectList, Date startDate, Date endDate,
                                               RosterAddLogParam addLogParam, Long logBillId){
        // Opens RosterContext on every call, without checking whether one is already open, for the
        // file ids in addLogParam and the given range. All checks below read existing rosters,
        // file versions and work schedules from it, and the finally block closes it even when a
        // check throws.
        RosterContext.init(addLogParam.attFileBaseIds, startDate, endDate);
        try {
            RosterValidateResult result = getRosterValidateResult(dynamicObjectList, startDate, endDate, addLogParam, logBillId);
            // A log bill id of 0 means there is no log bill, so the result's log bill id stays
            // unset.
            if (logBillId != 0L) {
                result.setLogBillId(logBillId);
            }
            return result;
        } finally {
            RosterContext.exit();
        }
    }

    /**
     * Runs the full check chain for interactive and sync roster operations. The switch-shift bill
     * operation takes the typed path instead, and records set aside for auto sync skip the chain.
     * Each step reads result.getSuccessList() at the time it runs, so the order of the calls below
     * decides which check reports a record that breaks several rules.
     */
    private RosterValidateResult getRosterValidateResult(List<DynamicObject> dynamicObjectList, Date startDate,
                                                         Date endDate, RosterAddLogParam addLogParam, Long logBillId) {
        LOGGER.info("RosterValidateService.validRosterDy ...start, startDate: {} , endDate: {}", startDate, endDate);
        // Empty or null input gives an empty result, and no context data is touched.
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOGGER.info("RosterValidateService.validRosterDy dynamicObjectList is empty");
            return new RosterValidateResult();
        }

        // The switch-shift bill operation uses validateForSws, which runs a fixed subset of typed
        // checks, and returns from here.
        if (addLogParam.operateType == RosterOpTypeEnum.SW_SHIFT_BILL) {
            return validateForSws(dynamicObjectList, addLogParam);
        }

        //自动同步时，排班机来源的删除数据不做校验
        List<DynamicObject> notNeedValidateDys = new ArrayList<>();
        // On automatic sync, records that come from the RM source with no shift are deletions.
        // They are taken out of the input before any check and added back to the success list at
        // the end.
        if (addLogParam.operateType == RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO) {
            // The matching records are copied into notNeedValidateDys before removeIf runs;
            // reversing the two lines would lose them.
            notNeedValidateDys.addAll(dynamicObjectList.stream().filter(this::isRmDelDy).collect(Collectors.toList()));
            dynamicObjectList.removeIf(this::isRmDelDy);
        }

        // File ids are collected after the set-aside records are removed, so those records take no
        // part in the frozen or concurrency checks.
        Set<Long> attFileBaseBoIdSet = getAttFileBoIds(dynamicObjectList);
        // 排班日期落在档案冻结期内不可排班
        RosterValidateResult result = validRosterDateFrozenStatus(dynamicObjectList, attFileBaseBoIdSet, addLogParam.operateType);

        if (addLogParam.operateType == RosterOpTypeEnum.SW_SHIFT_BILL ){
            return result;
        }

        //综合校验
        boolean isSyncRosterOpType = StringUtils.equalsAny(addLogParam.operateType.getCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE.getCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ROSTERVIEW.getCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH.getCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO.getCode());
        // 校验人员档案是否有正在进行中的排班操作
        validRosterConcurrent(result, attFileBaseBoIdSet, logBillId, isSyncRosterOpType);
        // 人员档案状态，生效日期范围，档案权限
        validAttFileForRosterDate(result, addLogParam.operateType);
        // 日期类型与日期属性
        validIsExistDateTypeAndDateAttr(result, addLogParam.operateType);
        // 校验人员自身排班记录（锁定状态\完成状态\班次替换）
        DynamicObject[] alreadyExistPersonRosterData = validSelfRosterInfo(result, startDate, endDate, addLogParam,
                isSyncRosterOpType);
        // 校验班次排班权限
        validShiftPerm(result, isSyncRosterOpType, addLogParam);
        // 班次生效日期之前不可排班
        validShiftEarliestEffDate(result);

        // Fails records whose file has a switch-shift bill in audit on that date, unless the
        // system parameter allows rostering in that case.
        validateSwsBill(result, addLogParam);


        //第三方校验
        validateRosterForExt(result, addLogParam);
        //第三方自定义校验
        validateRosterExtPlugin(result, alreadyExistPersonRosterData, addLogParam, dynamicObjectList);

        // The overlap check runs last so it only compares records that passed every other check.
        // The set-aside deletions are passed in so their days count as empty when neighbours are
        // compared.
        validShiftIntersection(result, alreadyExistPersonRosterData, notNeedValidateDys);

        //不需要校验的数据直接放回成功列表
        result.getSuccessList().addAll(notNeedValidateDys);
        return result;
    }

    //校验自定义插件功能
    private void validateRosterExtPlugin(RosterValidateResult result, DynamicObject[] alreadyExistPersonRosterData,
                                         RosterAddLogParam addLogParam, List<DynamicObject> originalRosterData) {
        if (WTCCollections.isEmpty(result.getSuccessList())) {
            return;
        }
        WTCPluginProxy<RosterValidatorExtPlugin> hrPluginProxy = WTCPluginProxyFactory.create(
                RosterValidatorExtPlugin.class, "kd.sdk.wtc.wts.business.roster.RosterValidatorExtPlugin");
        if (!hrPluginProxy.hasPlugin()) {
            return;
        }

        //1.排班数据(修改前+修改后的排班数据)
        //2.班次版本数据
        //3.文件和排班日期对应的班次映射
        List<DynamicObject> actualUseRosterList = getActualUseRosterList(result.getSuccessList(), alreadyExistPersonRosterData);
        List<Long> shiftBoIdList = actualUseRosterList.stream()
                .map((dy1) -> WTCDynamicObjectUtils.getBaseDataId(dy1, "shift"))
                .distinct().collect(Collectors.toList());
        // Shift versions over the operation's date range, keyed by shift boid; used to find the
        // version in effect on each roster date.
        Map<Long, List<DynamicObject>> shiftVersionDyMap = WTCHisServiceHelper
                .queryHisVersionDyMap("wtbd_shift", shiftBoIdList,
                        addLogParam.startDate, addLogParam.endDate, null);
        Map<Long, List<DynamicObject>> rosterMap = actualUseRosterList
                .stream().collect(Collectors.groupingBy(dy1 -> WTCDynamicObjectUtils.getBaseDataId(dy1, "attfilebase")));
        // Maps file boid to a map of yyyy-MM-dd date string to the shift version id in effect for
        // that file's roster on that date.
        Map<Long, Map<String, Long>> fileAndRosterDateWithShiftVid = new HashMap<>(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : rosterMap.entrySet()) {
            Long fileBoId = entry.getKey();
            List<DynamicObject> rosterList = entry.getValue();
            Map<String, Long> dateAndShiftVidMap = new HashMap<>(16);
            for (DynamicObject dy : rosterList) {
                Date rosterDate = dy.getDate("rosterdate");
                long shiftBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "shift");
                // If no shift version covers the date (for example, a record with shift 0), the
                // date is left out of the inner map and plugins see no shift for it.
                DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(shiftVersionDyMap, shiftBoId, rosterDate);
                if (currVersionDy == null) {
                    continue;
                }
                long shiftVid = currVersionDy.getLong("id");
                // Keyed by date only, so when the effective list holds both a plan and an actual
                // record for one date, the one iterated later overwrites the other.
                dateAndShiftVidMap.put(WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"), shiftVid);
            }
            fileAndRosterDateWithShiftVid.put(fileBoId, dateAndShiftVidMap);
        }

        OnRosterValidatorEvent event = new OnRosterValidatorEvent();
        event.setDynamicObjectList(actualUseRosterList);
        event.setOriginalRosterData(originalRosterData);
        event.setAlreadyExistPersonRosterData(alreadyExistPersonRosterData);
        event.setFileAndRosterDateWithShiftVid(fileAndRosterDateWithShiftVid);
        // The callback hands the shared event to the plugin's onValidate. Any failures are read
        // back from the event after the proxy returns.
        hrPluginProxy.invokeReplace((plugin) -> {
            LOGGER.info("validateRosterExtPlugin:{}", plugin.getClass().getName());
            plugin.onValidate(event);
        });


        // Plugin failures are keyed by file boid, then by yyyy-MM-dd date string, with the message
        // as value. A null or empty map means no record fails.
        Map<Long, Map<String, String>> errMsgMap = event.getResult();
        if (WTCCollections.isEmpty(errMsgMap)) {
            return;
        }

        Iterator<DynamicObject> iterator = result.getSuccessList().iterator();

        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterType = dynamicObject.getString("rostertype");
            // The lookup has no roster type in its key, so a message for a date fails both the
            // plan and the actual record of that file on that date.
            Map<String, String> fileExtValidateMap = errMsgMap.get(attFileBaseBoId);
            if (fileExtValidateMap == null) {
                continue;
            }
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String failMsg = fileExtValidateMap.get(rosterDateStr);
            if (StringUtils.isEmpty(failMsg)) {
                continue;
            }
            Long attPersonId = getAttPersonId(dynamicObject);
            Long shiftBoId = getShiftId(dynamicObject);
            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);
            failMsgVo.setValidateType(RosterValidTypeEnum.VALIDATE_HOURS_EXT.getValidType());
            failMsgVo.setFailMsg(failMsg);
            result.getFailList().add(failMsgVo);
            // Removal goes through the iterator because the loop is walking the same success list.
            iterator.remove();
        }
    }

    //如果新老排班数据版本都存在，则以实际排班数据为准
    private List<DynamicObject> getActualUseRosterList(List<DynamicObject> successList,
                                                       DynamicObject[] alreadyExistPersonRosterData) {
        // With no existing data the success list itself is returned, not a copy.
        if (alreadyExistPersonRosterData == null || alreadyExistPersonRosterData.length == 0) {
            return successList;
        }

        // 本次删除实际排班的数据key
        Set<String> deleteRosterDataKeyList = successList.stream()
                .filter((dy1) -> WTCDynamicObjectUtils.getBaseDataId(dy1, "shift") == 0)
                .filter((dy1) -> RosterTypeEnum.ACTUAL.getValue().equals(dy1.getString("rostertype")))
                .map((dy1) -> getAttFileBoId(dy1) + "-"
                        +WTCDateUtils.date2Str(dy1.getDate("rosterdate"), "yyyy-MM-dd"))
                .collect(Collectors.toSet());
        List<DynamicObject> rosterList = new ArrayList<>(successList.size());
        Map<Long,  Map<String, DynamicObject>> fileDateRosterDyMap = new HashMap<>(16);
        // Existing rows are grouped by file and then by date string. Within a date the map is
        // keyed by roster type, and if two rows share a type the later one wins.
        Map<Long, List<DynamicObject>> alreadyExistRosterMap = Arrays.stream(alreadyExistPersonRosterData)
                .collect(Collectors.groupingBy(this::getAttFileBoId));
        for (Map.Entry<Long, List<DynamicObject>> entry : alreadyExistRosterMap.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            Map<String, List<DynamicObject>> dateRosterDysMap = value
                    .stream()
                    .collect(Collectors.groupingBy((dy1) -> WTCDateUtils.date2Str(dy1.getDate("rosterdate"), "yyyy-MM-dd")));
            Map<String, DynamicObject> dateRosterDyMap = new HashMap<>(2);
            for (Map.Entry<String, List<DynamicObject>> listEntry : dateRosterDysMap.entrySet()) {
                List<DynamicObject> dys = listEntry.getValue();
                String deleteRosterDataKey = entry.getKey() + "-" + listEntry.getKey();
                Map<String, DynamicObject> typeRosterDyMap = dys.stream()
                        .collect(Collectors.toMap(dy1 -> dy1.getString("rostertype"), dy1 -> dy1, (e1, e2) -> e2));
                Set<String> rosterTypeSet = typeRosterDyMap.keySet();
                // The existing effective roster for a date is the actual one, unless it is missing
                // or cleared in this batch; otherwise it is the plan one.
                DynamicObject actualUseDy = rosterTypeSet.contains(RosterTypeEnum.ACTUAL.getValue())
                        && !deleteRosterDataKeyList.contains(deleteRosterDataKey)
                        ? typeRosterDyMap.get(RosterTypeEnum.ACTUAL.getValue())
                        : typeRosterDyMap.get(RosterTypeEnum.PLAN.getValue());
                dateRosterDyMap.put(listEntry.getKey(), actualUseDy);
            }
            fileDateRosterDyMap.put(entry.getKey(), dateRosterDyMap);
        }
        for (DynamicObject dy : successList) {
            Long attFileBoId = getAttFileBoId(dy);
            long shiftId = WTCDynamicObjectUtils.getBaseDataId(dy, "shift");
            String rosterDateStr = WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd");
            Map<String, DynamicObject> dateAndRosterDyMap = fileDateRosterDyMap.get(attFileBoId);
            if (dateAndRosterDyMap == null) {
                rosterList.add(dy);
                continue;
            }
            DynamicObject existDy = dateAndRosterDyMap.get(rosterDateStr);
            // A date with no existing roster uses the record itself.
            if (existDy == null) {
                rosterList.add(dy);
                continue;
            }

            //如果是删除排班则使用已存在的排班数据
            if (shiftId == 0) {
                rosterList.add(existDy);
                continue;
            }

            //可能是今天新建实际班次，但是以前也存在计划班次数据
            if (RosterTypeEnum.ACTUAL.getValue().equals(dy.getString("rostertype"))
                    || RosterTypeEnum.PLAN.getValue().equals(existDy.getString("rostertype"))) {
                rosterList.add(dy);
                continue;
            }
            rosterList.add(existDy);
        }

        return rosterList;
    }

    /**
     * 校验人员是否存在审核中的单据
     * @param result
     */
    private void validateSwsBill(RosterValidateResult result, RosterAddLogParam addLogParam) {
        // When the system parameter allows rostering while such bills are in audit, the check is
        // skipped.
        boolean allowRosterInSws = RosterSysParamQueryUtil.allowRosterInSws();
        if (allowRosterInSws) {
            return;
        }
        //key:人员档案base id， value:审核中单据的日期
        List<Long> attFileBaseIds = result.getSuccessList().stream()
                .map(this::getAttFileBoId).collect(Collectors.toList());
        // Queries bills in audit for the success files over the operation's date range. The result
        // maps file boid to a set of yyyy-MM-dd date strings.
        Map<Long, Set<String>> swsDataMap = SwShiftBillService.getInstance().getSwsDataInAuditing(attFileBaseIds, addLogParam.startDate, addLogParam.endDate);
        Iterator<DynamicObject> iterator = result.getSuccessList().iterator();

        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterType = dynamicObject.getString("rostertype");
            Set<String> dates = swsDataMap.get(attFileBaseBoId);
            // Files with no bills, or dates not covered, pass.
            if (dates == null || !dates.contains(WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"))) {
                continue;
            }
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            Long attPersonId = getAttPersonId(dynamicObject);
            Long shiftBoId = getShiftId(dynamicObject);
            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);
            failMsgVo.setValidateType(RosterValidTypeEnum.SWS_BILL_IN_AUDIT.getValidType());
            failMsgVo.setFailMsg(RosterKDString.SWS_BILL_AUDIT_TIP.loadKDString());
            result.getFailList().add(failMsgVo);
            iterator.remove();
        }
    }

    /**
     * Runs the RosterValidatorExt extensions over the success files and fails records for which an
     * extension returned a message for their date and type.
     */
    private void validateRosterForExt(RosterValidateResult result, RosterAddLogParam addLogParam) {
        //       fileBaseId          日期         plan/actual   失败信息
        List<Long> attFileBaseIds = result.getSuccessList().stream().map(this::getAttFileBoId).collect(Collectors.toList());
        // The nested map is file boid, then yyyy-MM-dd date, then "plan" or "actual", then the
        // failure message.
        Map<Long, Map<String, Map<String, String>>> validateExtMap = validateRosterForExt(attFileBaseIds, addLogParam.startDate, addLogParam.endDate);
        if (WTCCollections.isEmpty(validateExtMap)) {
            return;
        }
        Iterator<DynamicObject> iterator = result.getSuccessList().iterator();

        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);

            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterType = dynamicObject.getString("rostertype");
            Map<String, Map<String, String>> fileExtValidateMap = validateExtMap.get(attFileBaseBoId);
            if (fileExtValidateMap == null) {
                continue;
            }
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            Map<String, String> failMsgMap = fileExtValidateMap.get(rosterDateStr);
            if (failMsgMap == null || failMsgMap.isEmpty()) {
                continue;
            }
            // Roster type "1" reads the "plan" entry and every other type reads "actual".
            String key = "1".equals(rosterType) ? "plan" : "actual";
            String failMsg = failMsgMap.get(key);
            // An empty message means the record passes.
            if (StringUtils.isEmpty(failMsg)) {
                continue;
            }

            Long attPersonId = getAttPersonId(dynamicObject);
            Long shiftBoId = getShiftId(dynamicObject);
            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);
            failMsgVo.setValidateType(RosterValidTypeEnum.VALIDATE_EXT.getValidType());
            failMsgVo.setFailMsg(failMsg);
            result.getFailList().add(failMsgVo);
            iterator.remove();
        }

    }

    /**
     * True for records from the RM source whose shift id is 0, which the auto sync path treats as
     * deletions.
     */
    private boolean isRmDelDy(DynamicObject dy) {
        return RosterSourceEnum.RM.getCode().equals(dy.getString("rostersource"))
                && WTCDynamicObjectUtils.getBaseDataId(dy, "shift") == 0L;
    }

    /**
     * 使用传入的班次信息进行交叉班次校验
     */
    public void validShiftOverLap(RosterValidateResult result, DynamicObject[] alreadyExistPersonRosterData,
                                  List<DynamicObject> notNeedValidateDys, List<ShiftInfoVo> shiftInfoVos) {
        validShiftIntersection(result, alreadyExistPersonRosterData, notNeedValidateDys, shiftInfoVos);
    }

    /**
     * 查询班次信息后进行交叉班次校验
     */
    private void validShiftIntersection(RosterValidateResult result, DynamicObject[] alreadyExistPersonRosterData,
                                        List<DynamicObject> notNeedValidateDys) {
        validShiftIntersection(result, alreadyExistPersonRosterData, notNeedValidateDys, null);
    }

    /**
     * 交叉班次校验：
     * 校验本次排班数据自身相邻日期之间，以及与已存在排班数据的前一天、后一天之间是否存在交叉班次，
     * 存在则记录失败信息并移除对应日期的排班数据
     * @param result 之前的校验结果
     * @param alreadyExistPersonRosterData 原始的排班数据
     * @param notNeedValidateDys 不需要校验的排班数据
     * @param shiftInfoVos 班次信息，为空时查询
     */
    public void validShiftIntersection(RosterValidateResult result, DynamicObject[] alreadyExistPersonRosterData,
                                       List<DynamicObject> notNeedValidateDys, List<ShiftInfoVo> shiftInfoVos) {
        // Reference to the success list as it is on entry. The self check below installs a new
        // list on the result, while this local keeps the old one.
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        // Recorded before null is replaced by an empty array, so checks against existing data are
        // skipped when there is none.
        boolean isEmptyExistRosterData = alreadyExistPersonRosterData == null || alreadyExistPersonRosterData.length == 0;
        if (alreadyExistPersonRosterData == null) {
            alreadyExistPersonRosterData = new DynamicObject[0];
        }

        //原排班数据， key：人员档案id+排班日期+排班类型 value:排班dy
        Map<String, DynamicObject> alreadyExistRosterDyMap = Arrays.stream(alreadyExistPersonRosterData)
            .collect(Collectors.toMap(dy -> getAttFileBoId(dy)
                    + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + dy.getString("rostertype"),
                dy -> dy, (e1, e2) -> e2));

        //key:人员档案id + 排班日期 + 排班类型 value:shiftid
        Map<String, Long> alreadyExistRosterShifts = Arrays.stream(alreadyExistPersonRosterData)
            .filter(dy -> !RosterTypeEnum.PLAN.getValue().equals(dy.getString("rostertype")) ||
                    getShiftId(dy) != 0L)
            .collect(Collectors.toMap(dy -> getAttFileBoId(dy) +
                    WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + dy.getString("rostertype"),
                dy -> getShiftId(dy), (e1, e2) -> e2));

        //key: 人员档案id + 排班日期 + 排班类型 value:dy
        Map<String, DynamicObject> personRosterDyMap = successList.stream()
                .collect(Collectors.toMap(dy -> getAttFileBoId(dy) +
                                WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + dy.getString("rostertype"),
                        dy -> dy, (e1,e2) -> e2));

        //key: 人员档案id + 排班日期 + 排班类型 value:shiftId
        Map<String, Long> personRosterShifts = successList.stream()
                .filter(dy -> !RosterTypeEnum.PLAN.getValue().equals(dy.getString("rostertype"))
                        || getShiftId(dy) != 0L)
                .collect(Collectors.toMap(dy -> getAttFileBoId(dy)
                                + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd")
                                + dy.getString("rostertype"),
                        this::getShiftId, (e1, e2) -> e2));

        boolean isEmptyShiftInfos = shiftInfoVos == null || shiftInfoVos.isEmpty();

        RosterDataService instance = RosterDataService.getInstance();
        if (isEmptyShiftInfos) {
            // When no shift info was given, versions are queried for the batch's shift ids; the
            // existing shifts are added later, and only if needed.
            shiftInfoVos = RosterDataService.getInstance().queryShiftHisInfoByBoId(new HashSet<>(personRosterShifts.values()));
        }
        // Checks each batch day against the next batch day. The method installs a new success list
        // on the result, and every step below reads that new list.
        shiftInfoVos = validateSelfShiftIntersection(result, personRosterDyMap, personRosterShifts, shiftInfoVos);
        if (isEmptyExistRosterData) {
            return;
        }

        //根据排班数据生成排班连续班次
        Map<Long, List<List<DynamicObject>>> rosterSerialMap = genRosterSerial(result, alreadyExistRosterDyMap);

        if (rosterSerialMap.size() == 0) {
            return;
        }

        //删除排班的日期
        List<String> deleteActualDateList = successList.stream()
                .filter(dy -> RosterTypeEnum.ACTUAL.getValue().equals(dy.getString("rostertype")))
                .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") == 0)
                .map(dy -> getAttFileBoId(dy) + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"))
                .collect(Collectors.toList());
        List<String> deletePlanDateList = successList.stream()
                .filter(dy -> RosterTypeEnum.PLAN.getValue().equals(dy.getString("rostertype")))
                .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") == 0)
                .map(dy -> getAttFileBoId(dy) + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"))
                .collect(Collectors.toList());

        // Deletions set aside by auto sync count as clears too, so a neighbour being removed by
        // sync cannot cause an overlap failure.
        if (!CollectionUtils.isEmpty(notNeedValidateDys)) {
            List<String> notNeedValidateActualDate = notNeedValidateDys.stream()
                    .filter(dy -> RosterTypeEnum.ACTUAL.getValue().equals(dy.getString("rostertype")))
                    .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") == 0)
                    .map(dy -> getAttFileBoId(dy) + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"))
                    .collect(Collectors.toList());
            List<String> notNeedValidatePlanDate = notNeedValidateDys.stream()
                    .filter(dy -> RosterTypeEnum.PLAN.getValue().equals(dy.getString("rostertype")))
                    .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") == 0)
                    .map(dy -> getAttFileBoId(dy) + WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"))
                    .collect(Collectors.toList());
            deleteActualDateList.addAll(notNeedValidateActualDate);
            deletePlanDateList.addAll(notNeedValidatePlanDate);
        }

        //班次版本数据
        if (isEmptyShiftInfos) {
            shiftInfoVos.addAll(instance.queryShiftHisInfoByBoId(new HashSet<>(alreadyExistRosterShifts.values())));
        }

        //和已存在的排班数据有交叉班次的班次数据，key：文件id+排班日期
        Map<String, Boolean> haveIntersectionMap = validIntersectionWithExistRosterData(rosterSerialMap, shiftInfoVos,
                result.getFailList(), alreadyExistRosterShifts, deleteActualDateList, deletePlanDateList);

        // Removal is skipped when no day overlapped.
        if (haveIntersectionMap.size() > 0) {
            // 根据重叠班次校验结果，移除交叉班次排班数据
            removeFailDateRosterDy(result.getSuccessList(), haveIntersectionMap);
        }
    }

    /**
     * 根据交叉班次校验的结果 移除目标日期的排班数据
     * @param successList
     * @param haveIntersectionMap
     */
    private void removeFailDateRosterDy(List<DynamicObject> successList, Map<String, Boolean> haveIntersectionMap) {
        Iterator<DynamicObject> iterator = successList.iterator();
        while (iterator.hasNext()) {
            DynamicObject dy = iterator.next();
            long attFileBaseBoId = getAttFileBoId(dy);
            String dateStr = WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd");
            Boolean exist = haveIntersectionMap.get(attFileBaseBoId + dateStr);
            if (exist != null) {
                iterator.remove();
            }
        }
    }

    /**
     * 校验和已存的排班记录是否有交叉班次
     * @param rosterSerialMap 连续班次数据
     * @param shiftInfoVos 班次版本信息
     * @param failList 失败排班数据（用于记录交叉班次校验失败日志）
     * @param personRosterShifts 已存在排班数据的班次映射
     */
    private Map<String, Boolean> validIntersectionWithExistRosterData(Map<Long, List<List<DynamicObject>>> rosterSerialMap,
                                                                              List<ShiftInfoVo> shiftInfoVos, List<FailMsgVo> failList,
                                                                              Map<String, Long> personRosterShifts, List<String> deleteActualDateList,
                                                                              List<String> deletePlanDateList) {
        //只要该日期有交叉班次。不管是前一天还是后一天。后面的都不判断了。
        Map<String, Boolean> haveIntersectionMap = new HashMap<>(16);
        // File+date keys already visited in the current direction, so the recursive walk does not
        // check a day twice.
        Set<String> alreadyValidDate = new HashSet<>(16);

        // Versions grouped by shift boid so the version in effect on a given date can be picked.
        Map<Long, List<ShiftInfoVo>> shiftBoIdMap = shiftInfoVos.stream().collect(Collectors.groupingBy(ShiftInfoVo::getBoid));
        for (Map.Entry<Long, List<List<DynamicObject>>> entry : rosterSerialMap.entrySet()) {
            List<List<DynamicObject>> stackList = entry.getValue();

            for (List<DynamicObject> list : stackList) {
                //起始和结束时间的交叉班次验证
                if (list.size() == 1) {
                    validFirstAndLastDate(list, 0, personRosterShifts, shiftBoIdMap,
                            haveIntersectionMap, alreadyValidDate, true, failList, deleteActualDateList, deletePlanDateList);
                } else {
                    validFirstAndLastDate(list, 0, personRosterShifts, shiftBoIdMap,
                            haveIntersectionMap, alreadyValidDate, true, failList, deleteActualDateList, deletePlanDateList);
                    // Cleared between the forward walk from the first day and the backward walk
                    // from the last day, so the backward walk is not blocked by days the forward
                    // walk visited.
                    alreadyValidDate.clear();

                    validFirstAndLastDate(list, list.size() - 1, personRosterShifts, shiftBoIdMap,
                            haveIntersectionMap, alreadyValidDate, false, failList, deleteActualDateList, deletePlanDateList);
                }
            }

        }
        return haveIntersectionMap;
    }

    /**
     * Checks one run edge against the saved neighbour. ahead=true compares the day at index with
     * the day before it; false compares it with the day after. On a multi-day run a failure marks
     * the day and moves one step inward in the same direction. The walk stops at the first day
     * that does not overlap or when the index leaves the run.
     */
    private void validFirstAndLastDate(List<DynamicObject> list, int index, Map<String, Long> personRosterShifts,
                                       Map<Long, List<ShiftInfoVo>> shiftBoIdMap, Map<String, Boolean> haveIntersectionMap,
                                       Set<String> alreadyValidDate, boolean ahead, List<FailMsgVo> failMsgVoList,
                                       List<String> deleteActualDateList, List<String> deletePlanDateList) {
        // Ends the recursion once the index walks past either end of the run.
        if (index >= list.size() || index < 0) {
            return;
        }
        DynamicObject currentDy = list.get(index);
        long attFileBaseBoId = getAttFileBoId(currentDy);
        Date currentDate = currentDy.getDate("rosterdate");
        String currentDateStr = WTCDateUtils.date2Str(currentDate, "yyyy-MM-dd");
        if (alreadyValidDate.contains(attFileBaseBoId + currentDateStr)) {
            return;
        }
        alreadyValidDate.add(attFileBaseBoId + currentDateStr);
        long currentShiftBoId = getShiftId(currentDy);

        // ahead=true gives the previous day (-1) and false the next day (+1).
        Date previousOrNextDate = WTCDateUtils.getCustomDate(currentDate, ahead ? -1 : 1);
        String previousOrNextDateStr = WTCDateUtils.date2Str(previousOrNextDate, "yyyy-MM-dd");
        // A neighbour cleared in this batch maps to 0 instead of its saved shift. Because 0 is not
        // null, a cleared actual does not fall back to the plan.
        Long previousOrNextActualShiftBoId = deleteActualDateList.contains(attFileBaseBoId + previousOrNextDateStr)
                ? Long.valueOf(0L) : personRosterShifts.get(attFileBaseBoId + previousOrNextDateStr + RosterTypeEnum.ACTUAL.getValue());
        Long previousOrNextPlanRosterBoId = deletePlanDateList.contains(attFileBaseBoId + previousOrNextDateStr)
                ? Long.valueOf(0L) : personRosterShifts.get(attFileBaseBoId + previousOrNextDateStr + RosterTypeEnum.PLAN.getValue());
        // The saved actual shift of the neighbour is used if present; otherwise the plan shift is
        // used.
        Long previousOrNextShiftBoId = previousOrNextActualShiftBoId != null ? previousOrNextActualShiftBoId : previousOrNextPlanRosterBoId;

        ShiftInfoVo currentShiftVersionInfo = RosterDataService.getInstance()
                .getShiftVersionInfo(shiftBoIdMap.get(currentShiftBoId), currentDate);
        ShiftInfoVo previousOrNextShiftVersionInfo = RosterDataService.getInstance()
                .getShiftVersionInfo(shiftBoIdMap.get(previousOrNextShiftBoId), previousOrNextDate);
        // An overlap is possible only when both days have a version in effect and neither is
        // off-non-plan.
        boolean previousOrNextCondition = currentShiftVersionInfo != null && previousOrNextShiftVersionInfo != null
                    && !currentShiftVersionInfo.isOffNonPlan() && !previousOrNextShiftVersionInfo.isOffNonPlan();

        // For a multi-day run only the direction given is checked. The other edge is handled by
        // the second call from the caller.
        if (list.size() > 1) {
            //如果存在交叉班次，则记录失败并继续校验同方向的下一条数据
            if (previousOrNextCondition && isShiftPeriodIntersection(currentShiftVersionInfo, previousOrNextShiftVersionInfo, ahead)) {
                haveIntersectionMap.put(attFileBaseBoId + currentDateStr, Boolean.TRUE);
                addInterSectionFailMsg(failMsgVoList, currentDy, attFileBaseBoId,
                        currentShiftBoId, currentDateStr, previousOrNextDateStr, currentShiftVersionInfo);
                // Pre-increment and pre-decrement hand the moved index to the recursive call,
                // which then compares the next inner day with its own neighbour in the same
                // direction.
                validFirstAndLastDate(list, ahead ? (++index) : (--index), personRosterShifts, shiftBoIdMap,
                        haveIntersectionMap, alreadyValidDate, ahead, failMsgVoList, deleteActualDateList, deletePlanDateList);
            }
            return;
        }
        //只有一天时，同时校验前一天和后一天
        //后一天
        Date nextDate = WTCDateUtils.getCustomDate(currentDate, 1);
        String nextDateStr = WTCDateUtils.date2Str(nextDate, "yyyy-MM-dd");
        Long nextActualShiftBoId = deleteActualDateList.contains(attFileBaseBoId + nextDateStr)
                ? Long.valueOf(0L) : personRosterShifts.get(attFileBaseBoId + nextDateStr + RosterTypeEnum.ACTUAL.getValue());
        Long nextPlanRosterBoId = deletePlanDateList.contains(attFileBaseBoId + nextDateStr)
                ? Long.valueOf(0L) : personRosterShifts.get(attFileBaseBoId + nextDateStr + RosterTypeEnum.PLAN.getValue());
        Long nextShiftBoId = nextActualShiftBoId != null ? nextActualShiftBoId : nextPlanRosterBoId;
        ShiftInfoVo nextShiftVersionInfo = RosterDataService.getInstance()
                .getShiftVersionInfo(shiftBoIdMap.get(nextShiftBoId), nextDate);
        boolean nextCondition = currentShiftVersionInfo != null && nextShiftVersionInfo != null
                && !currentShiftVersionInfo.isOffNonPlan() && !nextShiftVersionInfo.isOffNonPlan();
        List<String> dateList = new ArrayList<>(2);
        // Previous-day and next-day overlaps are tested separately, and each one found adds its
        // date to the message.
        if (previousOrNextCondition && isShiftPeriodIntersection(currentShiftVersionInfo, previousOrNextShiftVersionInfo, true)) {
            dateList.add(previousOrNextDateStr);
        }
        if (nextCondition && isShiftPeriodIntersection(currentShiftVersionInfo, nextShiftVersionInfo, false)) {
            dateList.add(nextDateStr);
        }
        // Both sides overlapping give one failure whose compared dates are joined with a comma,
        // for example "D-1,D+1".
        if (!CollectionUtils.isEmpty(dateList)) {
            haveIntersectionMap.put(attFileBaseBoId + currentDateStr, Boolean.TRUE);
            addInterSectionFailMsg(failMsgVoList, currentDy, attFileBaseBoId,
                    currentShiftBoId, currentDateStr, String.join(",", dateList), currentShiftVersionInfo);
        }
    }

    /**
     * Adds one SHIFT_OVERLAP_VALID failure. The message gets the current shift's name (empty if no
     * version was found), the failing date and the compared date or dates.
     */
    private void addInterSectionFailMsg(List<FailMsgVo> failMsgVoList, DynamicObject dy,
                                                   Long attFileBaseBoId, Long shiftBoId, String currentDateStr,
                                                   String comparingDateStr, ShiftInfoVo currentShiftVersionInfo) {
        FailMsgVo failMsgVo = getFailMsgVo(getAttPersonId(dy), attFileBaseBoId, currentDateStr,
                dy.getString("rostertype"), shiftBoId);
        String failMsg = MessageFormat
                .format(RosterKDString.SHIFT_OVERLAP_VALID_STRING.loadKDString(),
                        (currentShiftVersionInfo == null ? "" : currentShiftVersionInfo.getName()),
                        currentDateStr, comparingDateStr);
        failMsgVo.setFailMsg(failMsg);
        failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType());
        failMsgVoList.add(failMsgVo);
    }

    /**
     * Builds, for each file, runs of consecutive days that have a shift, taking for each day the
     * record that will stand there. Example: days 1, 2, 3, 5, 6 are reversed to 6, 5, 3, 2, 1 and
     * stacked as [6,5] and [3,2,1]. Popping gives 5, 6 then 1, 2, 3, so the result is
     * [[5,6],[1,2,3]]: later runs first, each run in ascending order.
     */
    private Map<Long, List<List<DynamicObject>>> genRosterSerial(RosterValidateResult result,
                                                               Map<String, DynamicObject> alreadyExistRosterDyMap) {
        Map<Long, List<List<DynamicObject>>> rosterSerialMap = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return rosterSerialMap;
        }

        // Sorts the result's success list in place by roster date.
        successList.sort(Comparator.comparing(dy1 -> dy1.getDate("rosterdate")));
        List<DynamicObject> needValidList = Lists.newArrayListWithExpectedSize(successList.size());
        Map<String, DynamicObject> successMap = successList.stream()
                .collect(Collectors.toMap(dy1 -> getAttFileBoId(dy1) +
                                WTCDateUtils.date2Str(dy1.getDate("rosterdate"), "yyyy-MM-dd") + dy1.getString("rostertype"),
                        dy1 -> dy1, (e1, e2) -> e2));
        // Records with a shift are kept. A deletion (shift 0) with no plan record for that day in
        // the batch is replaced by the saved plan row, so the day still counts as worked through
        // its plan.
        for (DynamicObject dy : successList) {
            Long shiftId = getShiftId(dy);
            if (shiftId != 0L) {
                needValidList.add(dy);
                continue;
            }
            String key = getAttFileBoId(dy) +
                    WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd") + RosterTypeEnum.PLAN.getValue();
            DynamicObject currentPlanDy = successMap.get(key);
            if (currentPlanDy != null) {
                continue;
            }
            DynamicObject planDy = alreadyExistRosterDyMap.get(key);
            if (planDy != null) {
                needValidList.add(planDy);
            }
        }

        // Rows with no shift are dropped here, so clearing a day without a plan behind it splits a
        // run.
        Map<Long, List<DynamicObject>> personRosterMap = needValidList.stream()
                .filter(dy1 -> getShiftId(dy1) != 0)
                .collect(Collectors.groupingBy(this::getAttFileBoId));

        for (Map.Entry<Long, List<DynamicObject>> entry : personRosterMap.entrySet()) {
            Long attFileBoId = entry.getKey();
            List<DynamicObject> rosterList = entry.getValue();

            // Sorted by date, then by roster type, so the first-wins merge below keeps the lower
            // type for duplicate keys.
            rosterList.sort(Comparator.comparing((DynamicObject dy1) -> dy1.getDate("rosterdate"))
                    .thenComparing(dy1 -> dy1.getString("rostertype")));
            //key: yyyy-MM-dd + 排班类型
            Map<String, DynamicObject> rosterDateAndTypeDyMap = rosterList.stream()
                    .collect(Collectors.toMap(dy1 -> WTCDateUtils.date2Str(dy1.getDate("rosterdate"), "yyyy-MM-dd")
                            + dy1.getString("rostertype"), dy1 -> dy1, (e1, e2) -> e1));
            // Distinct dates in descending order, so each stack gets later days at the bottom and
            // pops them in ascending order.
            List<Date> list = rosterList.stream().map(dy1 -> dy1.getDate("rosterdate")).distinct().collect(Collectors.toList());
            Collections.reverse(list);

            //按连续日期分组，每组一个栈
            List<Stack<Date>> stackList = new ArrayList<>(10);
            Stack<Date> stack = new Stack<>();
            stackList.add(stack);
            for (Date date : list) {
                if (stack.isEmpty()) {
                    stack.push(date);
                } else if (WTCDateUtils.getCustomDate(date, Integer.valueOf(1)).compareTo(stackList.get(stackList.size() - 1).peek()) != 0){
                    Stack<Date> stack1 = new Stack<>();
                    stack1.push(date);
                    stackList.add(stack1);
                } else {
                    stackList.get(stackList.size() - 1).push(date);
                }
            }

            List<List<DynamicObject>> dyListList = new ArrayList<>(10);
            List<DynamicObject> dyList = new ArrayList<>(10);
            dyListList.add(dyList);
            // Builds the run lists from the stacks. A popped date joins the last list only when
            // the day before equals that list's last date; otherwise a new list starts.
            for (Stack<Date> dateStack : stackList) {
                while (!dateStack.isEmpty()) {
                    Date rosterDate = dateStack.pop();
                    String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
                    DynamicObject actualDy = rosterDateAndTypeDyMap.get(rosterDateStr + RosterTypeEnum.ACTUAL.getValue());
                    DynamicObject planDy = rosterDateAndTypeDyMap.get(rosterDateStr + RosterTypeEnum.PLAN.getValue());
                    // Chooses between the day's actual and plan records (see
                    // getActualUsedRosterDy).
                    DynamicObject dy = getActualUsedRosterDy(actualDy, planDy, alreadyExistRosterDyMap);
                    List<DynamicObject> dyList1 = dyListList.get(dyListList.size() - 1);
                    if (CollectionUtils.isEmpty(dyList)) {
                        dyList.add(dy);
                    } else if (WTCDateUtils.getCustomDate(rosterDate, Integer.valueOf(-1)).compareTo(dyList1.get(dyList1.size() - 1).getDate("rosterdate")) != 0) {
                        List<DynamicObject> dyList2 = new ArrayList<>(10);
                        dyList2.add(dy);
                        dyListList.add(dyList2);
                    } else {
                        dyList1.add(dy);
                    }
                }
            }
            rosterSerialMap.put(attFileBoId, dyListList);
        }
        return rosterSerialMap;
    }

    /**
     * Picks the record that stands for a day: the actual record if it has a shift. If the actual
     * clears the shift, the batch's plan record is used, or failing that the saved plan row. With
     * no actual record, the plan record is used, which may be null.
     */
    private DynamicObject getActualUsedRosterDy(DynamicObject actualDy, DynamicObject planDy,
                                                Map<String, DynamicObject> alreadyExistRosterDyMap) {
        if (actualDy == null) {
            return planDy;
        }
        if (WTCDynamicObjectUtils.getBaseDataId(actualDy, "shift") != 0L) {
            return actualDy;
        }
        long attFileBaseBoId = getAttFileBoId(actualDy);
        Date rosterDate = actualDy.getDate("rosterdate");
        return planDy != null ? planDy : alreadyExistRosterDyMap.get(
                attFileBaseBoId + WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd")
                        + RosterTypeEnum.PLAN.getValue());
    }

    /**
     * @param result                             校验结果
     * @param personRosterDyMap                本次排班数据 k-(attFileId + rosterDate + rosterType)
     * @param personRosterShifts               本次排班的班次信息 k-(attFileId + rosterDate + rosterType)
     * @param shiftInfoVos                     排班班次信息
     * @return 班次信息
     */
    private List<ShiftInfoVo> validateSelfShiftIntersection(RosterValidateResult result,
                                                            Map<String, DynamicObject> personRosterDyMap, Map<String, Long> personRosterShifts,
                                                            List<ShiftInfoVo> shiftInfoVos) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return shiftInfoVos;
        }

        RosterDataService instance = RosterDataService.getInstance();
        Map<Long, List<ShiftInfoVo>> shiftBoIdMap = shiftInfoVos.stream().collect(Collectors.groupingBy(ShiftInfoVo::getBoid));
        // Sorted by date so that days are visited in order. A day dropped as "next day" is still
        // visited, but its keys are already gone from the maps.
        successList.sort(Comparator.comparing(dy1 -> dy1.getDate("rosterdate")));
        List<FailMsgVo> failList = result.getFailList();
        for (DynamicObject dy : successList) {
            long attFileBaseBoId = getAttFileBoId(dy);
            Date currentDate = dy.getDate("rosterdate");
            Date nextDate = WTCDateUtils.getCustomDate(currentDate, 1);
            String currentDateStr = WTCDateUtils.date2Str(currentDate, "yyyy-MM-dd");
            String nextDateStr = WTCDateUtils.date2Str(nextDate, "yyyy-MM-dd");
            String currentActualKey = attFileBaseBoId + currentDateStr + RosterTypeEnum.ACTUAL.getValue();
            String currentPlanKey = attFileBaseBoId + currentDateStr + RosterTypeEnum.PLAN.getValue();
            // The actual shift of the day is used when the batch sends one; otherwise the plan
            // shift is used. A null value means the batch has no record of that type for the day.
            Long currentActualShiftBoId = personRosterShifts.get(currentActualKey);
            Long currentPlanShiftBoId = personRosterShifts.get(currentPlanKey);
            ShiftInfoVo currentActualShiftInfoVo = instance.getShiftVersionInfo(shiftBoIdMap.get(currentActualShiftBoId), currentDate);
            ShiftInfoVo currentPlanShiftInfoVo = instance.getShiftVersionInfo(shiftBoIdMap.get(currentPlanShiftBoId), currentDate);
            List<String> intersectionList = null;
            // Only the next day is compared here. The previous day is covered when that day is
            // visited as the current one.
            if (currentActualShiftBoId != null) {
                intersectionList = validIntersection(attFileBaseBoId, currentActualShiftInfoVo,
                        currentDate, instance, shiftBoIdMap, personRosterShifts);
            } else if (currentPlanShiftBoId != null) {
                intersectionList = validIntersection(attFileBaseBoId, currentPlanShiftInfoVo,
                        currentDate, instance, shiftBoIdMap, personRosterShifts);
            }
            if (CollectionUtils.isEmpty(intersectionList)) {
                continue;
            }

            // The failure uses the roster type of the record being visited, and the actual shift
            // id when there is one.
            FailMsgVo failMsgVo = getFailMsgVo(getAttPersonId(dy), attFileBaseBoId,
                    currentDateStr, dy.getString("rostertype"),
                    currentActualShiftBoId != null ? currentActualShiftBoId : currentPlanShiftBoId);

            ShiftInfoVo currShiftVo = currentActualShiftInfoVo == null ? currentPlanShiftInfoVo : currentActualShiftInfoVo;
            String failMsg = MessageFormat
                    .format(RosterKDString.SHIFT_OVERLAP_VALID_STRING.loadKDString(),
                            (currShiftVo == null ? "" : currShiftVo.getName()), currentDateStr, nextDateStr);
            failMsgVo.setFailMsg(failMsg);
            failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType());
            failList.add(failMsgVo);

            //移除当天及后一天的数据
            String nextActualKey = attFileBaseBoId + nextDateStr + RosterTypeEnum.ACTUAL.getValue();
            String nextPlanKey = attFileBaseBoId + nextDateStr + RosterTypeEnum.PLAN.getValue();

            personRosterShifts.remove(currentActualKey);
            personRosterShifts.remove(currentPlanKey);
            personRosterShifts.remove(nextActualKey);
            personRosterShifts.remove(nextPlanKey);

            personRosterDyMap.remove(currentActualKey);
            personRosterDyMap.remove(currentPlanKey);
            personRosterDyMap.remove(nextActualKey);
            personRosterDyMap.remove(nextPlanKey);
        }

        // The new success list comes from map values. It is in hash order, not date order, and
        // holds one record per file+date+type key.
        successList = new ArrayList<>(personRosterDyMap.values());
        result.setSuccessList(successList);
        return shiftInfoVos;
    }

    /**
     * Returns the next day's actual and plan keys if the current shift overlaps the next day's
     * shift in this batch, or an empty list otherwise. The next day takes its actual shift first,
     * then its plan shift.
     */
    private List<String> validIntersection(long attFileBaseBoId, ShiftInfoVo currentShiftInfoVo,
                                           Date currentDate, RosterDataService instance,
                                           Map<Long, List<ShiftInfoVo>> shiftBoIdMap,
                                           Map<String, Long> personRosterShifts) {
        List<String> intersectionList = new ArrayList<>(10);
        Date nextDate = WTCDateUtils.getCustomDate(currentDate, 1);
        String nextDateStr = WTCDateUtils.date2Str(nextDate, "yyyy-MM-dd");
        String nextActualKey = attFileBaseBoId + nextDateStr + RosterTypeEnum.ACTUAL.getValue();
        String nextPlanKey = attFileBaseBoId + nextDateStr + RosterTypeEnum.PLAN.getValue();
        Long nextActualShiftBoId = personRosterShifts.get(nextActualKey);
        Long nextPlanShiftBoId = personRosterShifts.get(nextPlanKey);
        Long nextShiftBoId = nextActualShiftBoId != null ? nextActualShiftBoId : nextPlanShiftBoId;
        if (currentShiftInfoVo != null && nextShiftBoId != null) {
            // isShiftPeriodIntersection measures times from getRosterDate(), so the current
            // version object is stamped with the day being checked before the comparison.
            currentShiftInfoVo.setRosterDate(currentDate);
            ShiftInfoVo nextShiftInfoVo = instance.getShiftVersionInfo(shiftBoIdMap.get(nextShiftBoId), nextDate);
            // An off-non-plan next shift never overlaps.
            if (nextShiftInfoVo != null && !nextShiftInfoVo.isOffNonPlan() &&
                    isShiftPeriodIntersection(currentShiftInfoVo, nextShiftInfoVo, false)) {
                intersectionList.add(nextActualKey);
                intersectionList.add(nextPlanKey);
            }
        }
        return intersectionList;
    }

    /**
     * 校验人员档案是否存在正在进行中的排班操作，同步排班不校验
     * @param result
     * @param attFileBaseBoIdSet
     * @param logBillId
     * @param isSyncRoster
     */
    private void validRosterConcurrent(RosterValidateResult result, Set<Long> attFileBaseBoIdSet, long logBillId, boolean isSyncRoster) {
        LOGGER.info("RosterValidateService.validRosterConcurrent ...start,isSyncRoster={}", isSyncRoster);
        if (isSyncRoster) {
            return;
        }
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList) || CollectionUtils.isEmpty(attFileBaseBoIdSet)) {
            return;
        }
        List<FailMsgVo> failList = result.getFailList();

        List<Long> underRosterAttFile = RosterLogService.getInstance()
                .queryUnderRosterInfos(new ArrayList<>(attFileBaseBoIdSet), logBillId);
        if (CollectionUtils.isEmpty(underRosterAttFile)) {
            return;
        }
        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            // The FailMsgVo is built for every record, even those that pass.
            FailMsgVo failMsgVo = getFailMsgVoByDy(dynamicObject);
            // Failure is decided per file, not per date, so all of that file's records fail.
            if (underRosterAttFile.contains(failMsgVo.getAttFileBaseBoId())) {
                failMsgVo.setFailMsg(ResManager.loadKDString("有正在进行中的排班操作。",
                        "RosterValidateService_12", SUBSYS_BUSINESS));
                failMsgVo.setValidateType(RosterValidTypeEnum.CONCURRENT_VALID.getValidType());
                failList.add(failMsgVo);
                iterator.remove();
            }
        }
        LOGGER.info("RosterValidateService.validRosterConcurrent ...end");
    }

    /**
     * 班次生效日期之前 排班
     * @param result
     */
    private void validShiftEarliestEffDate(RosterValidateResult result) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validShiftEarliestEffDate ...start, successList.size:{}", successList.size());
        // The set may include 0 from deletions; those records are skipped in the loop.
        Set<Long> shiftBoIdSet = successList.stream().map(this::getShiftId).collect(Collectors.toSet());
        LOGGER.info("RosterValidateService.validShiftEarliestEffDate  shiftBoIdSet:{}", shiftBoIdSet);
        Map<Long, Tuple<Date, String>> earliestEffDateMap = RosterDataService.getInstance().getShiftEarliestEffDate(shiftBoIdSet);
        List<FailMsgVo> failList = result.getFailList();
        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            FailMsgVo failMsgVo = getFailMsgVoByDy(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            Long shiftBoId = getShiftId(dynamicObject);
            if (shiftBoId == 0L) {
                continue;
            }
            Tuple<Date, String> tuple = earliestEffDateMap.get(shiftBoId);
            if (tuple == null) {
                continue;
            }
            Date firstBsed = tuple.getKey();
            // A roster date on or after the first effective date passes; only a strictly earlier
            // date fails.
            if (!rosterDate.before(firstBsed)) {
                continue;
            }
            String failMsg = MessageFormat
                    .format(RosterKDString.EFF_FIRST_START_DATE_STRING.loadKDString(),
                            failMsgVo.getRosterDate(), tuple.getValue());
            failMsgVo.setFailMsg(failMsg);
            failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_FIRST_BSED_VALID.getValidType());
            failList.add(failMsgVo);
            iterator.remove();
        }
    }

    /**
     * Checks shift permissions for non-sync operations. The shift must be in the union of the
     * shift sets returned per admin org. When shift-group authorization is on, it must also be in
     * the set of the admin org that the file's version on that date is affiliated with. Records
     * with no shift are skipped.
     */
    private void validShiftPerm(RosterValidateResult result, boolean isSyncRosterOpType, RosterAddLogParam addLogParam) {
        if (isSyncRosterOpType) {
            return;
        }
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }


        boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
        // Admin org id mapped to the shift ids allowed for it; the union across all orgs is the
        // first test.
        Map<Long, Set<Long>> shiftIdOfHasRightMap = ShiftGroupService.getInstance().getAuthShiftOfAdminOrg();
        Set<Long> shiftIdOfHasRightSet = shiftIdOfHasRightMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());

        LOGGER.info("RosterValidateService.validShiftPerm ...start, successList.size:{}", successList.size());
        List<FailMsgVo> failMsgVos = Lists.newArrayList();
        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);
            if (shiftBoId == 0L) {
                continue;
            }
            // An empty union fails every record that has a shift.
            if (CollectionUtils.isEmpty(shiftIdOfHasRightSet) || !shiftIdOfHasRightSet.contains(shiftBoId)) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_GROUP_PERM_VALID.getValidType());
                failMsgVos.add(failMsgVo);
                iterator.remove();
            } else if (shiftGrpAuth) {
                // File version in effect on the roster date, from the context. With no version, or
                // no shift set for its affiliated org, the record fails.
                DynamicObject attFileVersionDy = RosterContext.get()
                        .getAttFileVersionDy(attFileBaseBoId, rosterDate, rosterDate, false);
                Set<Long> shiftIds = attFileVersionDy == null ?
                        null : shiftIdOfHasRightMap.get(WTCDynamicObjectUtils
                                .getBaseDataId(attFileVersionDy, "affiliateadminorg"));
                if (shiftIds == null || !shiftIds.contains(shiftBoId)) {
                    FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                    failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_GROUP_FILE_PERM_VALID.getValidType());
                    failMsgVos.add(failMsgVo);
                    iterator.remove();
                }
            }
        }

        // Messages are filled in after the loop so that shift numbers and names are fetched in one
        // query for all failures.
        if (!failMsgVos.isEmpty()) {
            Set<Long> shiftBoIdSet = failMsgVos.stream().map(FailMsgVo::getShiftBoId).collect(Collectors.toSet());
            Map<Long, Tuple<String, String>> shiftInfoMap = WTCDynamicObjectUtils.queryIdNumberMap("wtbd_shift", shiftBoIdSet);

            for (FailMsgVo failMsgVo : failMsgVos) {
                Tuple<String, String> shiftInfo = shiftInfoMap.get(failMsgVo.getShiftBoId());
                if (RosterValidTypeEnum.SHIFT_GROUP_PERM_VALID.getValidType().equals(failMsgVo.getValidateType())) {
                    failMsgVo.setFailMsg(String.format(ResManager.loadKDString("%1$s: 您未有该班次使用权限，不可%2$s。", "RosterValidateService_05", SUBSYS_BUSINESS),
                            shiftInfo == null ? "" : String.format("%s %s", shiftInfo.getKey(), shiftInfo.getValue()),
                            addLogParam.operateType.getOperateName().loadKDString()));
                } else {
                    failMsgVo.setFailMsg(ResManager.loadKDString("%1$s: 被排班人未有该班次使用权限，请先将该班次添加至班次组并分配给该人员所属挂靠行政组织后再重新操作。", "RosterValidateService_18", SUBSYS_BUSINESS,
                            shiftInfo == null ? "" : String.format("%s %s", shiftInfo.getKey(), shiftInfo.getValue())));
                }
            }
        }

        result.getFailList().addAll(failMsgVos);
    }

    /**
     * 当天不存在日期属性\\日期类型 不可排班
     * @param result
     */
    private void validIsExistDateTypeAndDateAttr(RosterValidateResult result, RosterOpTypeEnum opTypeEnum) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validIsExistDateTypeAndDateAttr ...start , successList.size:{}", successList.size());
        // The message is built once for all records.
        String failMsg = String.format(ResManager.loadKDString("当日未存在日期属性与日期类型，不可%1$s，请确认当日是否已关联工作日程表。", "RosterValidateService_07", SUBSYS_BUSINESS),
                opTypeEnum.getOperateName().loadKDString());
        List<FailMsgVo> failList = result.getFailList();
        Iterator<DynamicObject> dynamicObjectIterator = successList.iterator();
        while (dynamicObjectIterator.hasNext()) {
            DynamicObject dynamicObject = dynamicObjectIterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            long dateType = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "datetype");
            long dateProperty = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "dateproperty");
            // A record passes only when both the date type and the date property ids are nonzero.
            if (dateType != 0 && dateProperty != 0) {
                continue;
            }

            // && binds tighter than ||, so the record is reported when it has a nonzero shift or
            // the operation is not BATCH_ROSTER_ADMINORG. A batch org roster record with no shift
            // and no date data is dropped from the success list without a failure entry.
            if (shiftBoId != null && shiftBoId != 0 || opTypeEnum != RosterOpTypeEnum.BATCH_ROSTER_ADMINORG) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;

                failMsgVo.setValidateType(RosterValidTypeEnum.DATETYPE_AND_DATEATTR_VALID.getValidType());
                failMsgVo.setFailMsg(failMsg);
                failList.add(failMsgVo);
                dynamicObjectIterator.remove();
            } else {
                dynamicObjectIterator.remove();
            }
        }
    }


    /**
     * 当前人员排班状态校验
     * 1.排班已被锁定，且不是批量排班的锁定操作，不可排班
     * 2.已完成计划排班，不可排班计划排班
     * 3.非同步操作时，校验已存在的班次是否可替换
     * @param result
     * @param startDate
     * @param endDate
     * @param addLogParam
     * @param isSyncRosterOpType
     * @return 已存在且班次不为空的排班数据
     */
    private DynamicObject[] validSelfRosterInfo(RosterValidateResult result, Date startDate, Date endDate,
                                                RosterAddLogParam addLogParam, boolean isSyncRosterOpType) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return new DynamicObject[0];
        }
        LOGGER.info("RosterValidateService.validSelfRosterInfo ...start , successList.size:{}", successList.size());
        List<FailMsgVo> failList = result.getFailList();
        CycleRosterBO cycleRosterBO = null;
        CopyRosterBO copyRosterBO = null;
        String completeFailMsg = null;
        // True only for the batch person roster operation, compared by detail code.
        boolean isBatchOpera = RosterOpTypeEnum.BATCH_ROSTER_PERSON.getDetailCode()
                .equals(addLogParam.operateType.getDetailCode());
        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBaseBoId, rosterDate);
            // The context returns one slot per type: slot 0 for roster type "0" and slot 1 for any
            // other type.
            DynamicObject personRoster = rosterDys["0".equals(rosterType) ? 0 : 1];

            //排班记录不存在，锁定、完成、班次替换等规则都没必要再去判断
            if (personRoster == null) {
                continue;
            }

            boolean isLocked = personRoster.getBoolean("islock");
            //批量排班且为锁定操作时，已锁定的排班也可操作
            boolean isLockOperate = isBatchOpera && dynamicObject.getBoolean("islock");
            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;
            //1.排班时间已锁定，且不是锁定操作不可排班
            if (isLocked && !isLockOperate) {
                failMsgVo.setFailMsg(String.format(ResManager.loadKDString("%1$s排班已锁定，不可%2$s。",
                                "RosterValidateService_06", SUBSYS_BUSINESS),
                        RosterTypeEnum.getDesc(rosterType), addLogParam.operateType.getOperateName().loadKDString()));

                failMsgVo.setValidateType(RosterValidTypeEnum.LOCK_STATUS_VALID.getValidType());
                failList.add(failMsgVo);
                iterator.remove();
            //2.已完成计划排班不可排班
            } else if (personRoster.getBoolean("plancomplete") &&
                    RosterTypeEnum.PLAN.getValue().equalsIgnoreCase(rosterType)) {
                // The completion message is built once, when it is first needed.
                if (completeFailMsg == null) {
                    completeFailMsg = String.format(ResManager.loadKDString(
                            "已完成计划排班，不可%1$s。", "RosterValidateService_10", SUBSYS_BUSINESS),
                            addLogParam.operateType.getOperateName().loadKDString());
                }
                failMsgVo.setFailMsg(completeFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.COMPLETE_STATUS_VALID.getValidType());
                failList.add(failMsgVo);
                iterator.remove();
            //3.非同步操作时校验已存在的班次是否可替换
            } else if (!isSyncRosterOpType) {
                // Passes the saved roster's shift id to the replace rule, with a fresh FailMsgVo
                // to fill if the rule fails.
                FailMsgVo failMsgVo1 = validShiftReplace(getShiftId(personRoster), cycleRosterBO, copyRosterBO,
                        getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId));
                if (failMsgVo1 != null) {
                    failList.add(failMsgVo1);
                    iterator.remove();
                }
            }
        }

        // Returns every saved row with a shift in the whole context range, not only the rows
        // behind records that are still passing.
        Map<Long, Map<Date, DynamicObject[]>> rosterDyMap = RosterContext.get().getRosterDyMap();

        //获取所有已排班且班次不为空的数据
        return rosterDyMap.values()
                .stream().flatMap(map -> map.values().stream())
                .flatMap(Arrays::stream)
                .filter(Objects::nonNull)
                .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") != 0)
                .toArray(DynamicObject[]::new);
    }

    /**
     * Replace rule for copy rostering. It returns null (pass) when no shift is saved or no
     * CopyRosterBO is given. It fails when the replace flag is set to anything other than "1".
     */
    private FailMsgVo validShiftReplace(Long personShiftBoId, CycleRosterBO cycleRosterBO,
                                        CopyRosterBO copyRosterBO, FailMsgVo failMsgVo) {
        // 无已有班次或不是复制排班时，不用校验
        if (personShiftBoId == 0L || copyRosterBO == null) {
            return null;
        }

        String replaceExistShift = copyRosterBO.getReplaceExistShift();
        if (HRStringUtils.isNotEmpty(replaceExistShift)
                && !"1".equalsIgnoreCase(replaceExistShift)) {
            failMsgVo.setFailMsg(ResManager.loadKDString("当日已存在排班信息，班次不替换。",
                    "RosterValidateService_11", SUBSYS_BUSINESS));
            failMsgVo.setValidateType(RosterValidTypeEnum.REPLACE_SHIFT_VALID.getValidType());
            return failMsgVo;
        }
        return null;
    }

    /**
     * The shift field may hold the id directly as a Long or a reference object; in the second case
     * the id is read through "shift.id".
     */
    private Long getShiftId(DynamicObject rosterDy) {
        return rosterDy.get("shift") instanceof Long ?
                rosterDy.getLong("shift") : rosterDy.getLong("shift.id");
    }
    /**
     * @param current    当前排班数据
     * @param previousOrNext 需要进行交叉时间校验的班次对象
     * @param isPrevious 是否前一天
     * @return 当前这条数据班次对象与previousOrNext是否有交叉班次
     */
    private boolean isShiftPeriodIntersection(ShiftInfoVo current, ShiftInfoVo previousOrNext,
                                              boolean isPrevious) {

        //1.后一天的班次开始时间早于本班次结束时间，则交叉
        //2.前一天的班次结束时间晚于本班次开始时间，则交叉
        if (current.isOffNonPlan()) {
            return false;
        }

        // Uses current.getRosterDate(), so the caller must have set it.
        Date date = WTCDateUtils.getCustomDate(current.getRosterDate(), isPrevious ? -1 : 1);
        Date currentStartTime = HRDateTimeUtils.addSecond(current.getRosterDate(), current.getStartTime());
        Date currentEndTime = HRDateTimeUtils.addSecond(current.getRosterDate(), current.getEndTime());
        Date previousOrNextStartTime = HRDateTimeUtils.addSecond(date, previousOrNext.getStartTime());
        Date previousOrNextEndTime = HRDateTimeUtils.addSecond(date, previousOrNext.getEndTime());
        // For the next day the next start must be before the current end; for the previous day the
        // current start must be before the previous end. Times that only touch count as no
        // overlap.
        return (date.after(current.getRosterDate()) && previousOrNextStartTime.before(currentEndTime))||
                (date.before(current.getRosterDate()) && currentStartTime.before(previousOrNextEndTime));
    }
    /**
     * 校验人员档案排班日期是否符合以下规则
     * 1.档案未废弃
     * 2.排班日期在档案生效日期范围内
     * 3.存在人员档案权限
     * @param result
     */
    private void validAttFileForRosterDate(RosterValidateResult result, RosterOpTypeEnum opTypeEnum) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validAttFileForRosterDate ...start, successList.size:{}", successList.size());
        result.getFailList();
        List<FailMsgVo> warnList = result.getWarnList();
        //存在行政组织权限的版本数据
        Map<Long, List<DynamicObject>> fileBaseMap = RosterContext.get().getAttFileHasRightVersionsDyMap();

        Map<Long, DynamicObject> attFileBoDyMap = RosterContext.get().getAttFileDyMap();

        String attFilePermFailMsg = String.format(ResManager.loadKDString("未有人员档案权限，不可%1$s。",
                "RosterValidateService_02", SUBSYS_BUSINESS), opTypeEnum.getOperateName().loadKDString());

        String attFileEffFailMsg = String.format(ResManager.loadKDString("未有生效的考勤档案，不可%1$s。", "RosterValidateService_04",
                SUBSYS_BUSINESS), opTypeEnum.getOperateName().loadKDString());

        String attendStatusFailMsg = String.format(ResManager.loadKDString("档案已停止考勤，不可%1$s。", "RosterValidateService_03",
                SUBSYS_BUSINESS), opTypeEnum.getOperateName().loadKDString());

        String attFileDiscardFailMsg = null;

        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject attFileBoDy = attFileBoDyMap.get(attFileBaseBoId);

            // A usable status of "-1" marks a discarded file.
            if (attFileBoDy != null && "-1".equals(attFileBoDy.getString("usablestatus"))) {
                //考勤档案已废弃
                if (attFileDiscardFailMsg == null) {
                    attFileDiscardFailMsg = String.format(ResManager.loadKDString("档案已废弃，不可%1$s。", "RosterValidateService_19",
                            SUBSYS_BUSINESS), opTypeEnum.getOperateName().loadKDString());
                }
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr,
                        rosterType, shiftBoId);

                failMsgVo.setFailMsg(attFileDiscardFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_USE_STATUTS_DISCARD.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            // A missing file, or one with no start date, counts as not yet effective.
            boolean isBeforeEffStartDate = attFileBoDy == null || attFileBoDy.getDate("startdate") == null
                    || (rosterDate.before(attFileBoDy.getDate("startdate")));
            if (isBeforeEffStartDate) {
                //生效开始日期之前不可排班
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setFailMsg(attFileEffFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            // attFileBoDy is non-null here because the null case was handled above. A missing end
            // date counts as stopped.
            boolean attStop = attFileBoDy.getDate("enddate") == null || rosterDate.after(attFileBoDy.getDate("enddate"));

            //生效结束日期之后不可排班
            if (attStop) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setFailMsg(attendStatusFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_STATUS_VALID.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            List<DynamicObject> attFileBaseList = fileBaseMap.get(attFileBaseBoId);
            //人员档案授权权限校验(校验排班日期是否有行政组织权限)
            if (CollectionUtils.isEmpty(attFileBaseList) || !hasRosterDateAttFileBasePerm(attFileBaseList, rosterDate)) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setFailMsg(attFilePermFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_PERM_VALID.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
            }
        }
    }

    /**
     * True when at least one of the given versions covers the single day rosterDate, as judged by
     * filterAttFileByDateRange.
     */
    public boolean hasRosterDateAttFileBasePerm(List<DynamicObject> fileBaseList, Date rosterDate){
        List<DynamicObject> list = AttFileQueryServiceImpl.getInstance()
                .filterAttFileByDateRange(fileBaseList, rosterDate, rosterDate);
        return !CollectionUtils.isEmpty(list);
    }

    private Set<Long> getAttFileBoIds(List<DynamicObject> attFileDynamicObjectList) {
        return attFileDynamicObjectList.stream().map(this::getAttFileBoId).collect(Collectors.toSet());
    }


    /**
     * Same Long-or-reference handling as getShiftId, for the attfilebase field.
     */
    private Long getAttFileBoId(DynamicObject attFileDy) {
        return attFileDy.get("attfilebase") instanceof Long ?
                attFileDy.getLong("attfilebase") : attFileDy.getLong("attfilebase.id");
    }

    /**
     * Same handling for the attperson field.
     */
    private Long getAttPersonId(DynamicObject attFileDy) {
        return attFileDy.get("attperson") instanceof Long ?
                attFileDy.getLong("attperson") : attFileDy.getLong("attperson.id");
    }


    /**
     *  排班日期落在档案冻结期内不可排班（启用冻结参数时校验）
     */
    private RosterValidateResult validRosterDateFrozenStatus(List<DynamicObject> dynamicObjectList,
                                                             Set<Long> attFileBaseBoIdSet, RosterOpTypeEnum operateType) {
        LOGGER.info("RosterValidateService.validRosterDateFrozenStatus ...start, dynamicObjectList.size:{},attFileBaseBoIdSet.size:{}",
                dynamicObjectList.size(), attFileBaseBoIdSet.size());
        boolean frozenParamStatus = RosterDataService.getInstance().isEnableFrozen();
        List<FailMsgVo> failMsgVoList = new ArrayList<>();
        if (!frozenParamStatus) {
            return new RosterValidateResult(dynamicObjectList, failMsgVoList);
        }

        // Remote service call; the result maps file boid to frozen periods, each given as start
        // date to end date.
        Map<Long, Map<Date, Date>> frozenScopeMap = (Map<Long, Map<Date, Date>>) WTCServiceHelper
                .invokeWtcWtpBizService("IAttStateInfoService",
                        "queryFrozenScopeByFileBoId", new Object[]{new ArrayList<>(attFileBaseBoIdSet)});
        // When freezing is on, a new success list is built, so the caller's list is not changed by
        // later removals.
        List<DynamicObject> successList = new ArrayList<>(dynamicObjectList.size());
        String failMsg = null;

        for (DynamicObject dynamicObject : dynamicObjectList) {
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            Map<Date, Date> frozenScope = frozenScopeMap.get(attFileBaseBoId);
            // Files with no frozen periods pass.
            if (frozenScope == null || !haveIntersection(rosterDate, frozenScope)) {
                successList.add(dynamicObject);
                continue;
            }

            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

            // The message is built once, when it is first needed.
            if (failMsg == null) {
                failMsg = String.format(ResManager.loadKDString("档案已冻结，不可%1$s。", "RosterValidateService_01",
                        SUBSYS_BUSINESS), operateType.getOperateName().loadKDString());
            }
            failMsgVo.setFailMsg(failMsg);
            failMsgVo.setValidateType(RosterValidTypeEnum.FROZEN_VALID.getValidType());
            failMsgVoList.add(failMsgVo);
        }

        return new RosterValidateResult(successList, failMsgVoList);
    }

    /**
     * 冻结期间可能有多段，排班日期落在其中任一段内则不可以排班
     * @param rosterDate 排班日期
     * @param frozenScope 冻结期间
     * @return
     */
    private boolean haveIntersection(Date rosterDate, Map<Date, Date> frozenScope) {
        Set<Map.Entry<Date, Date>> entries = frozenScope.entrySet();

        for (Map.Entry<Date, Date> entry : entries) {
            Date start = entry.getKey();
            Date end = entry.getValue();
            if (!Objects.nonNull(start) || !Objects.nonNull(end)) {
                continue;
            }
            // Both bounds are inclusive: a roster date equal to the start or end date is frozen.
            if (rosterDate.compareTo(end) <= 0 && rosterDate.compareTo(start) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a failure entry identifying the person, file, date string, roster type and shift; the
     * message and validate type are set by the caller.
     */
    private FailMsgVo getFailMsgVo(Long attPersonId, Long attFileBaseBoId, String rosterDateStr,
                                   String rosterType, Long shiftBoId) {
        FailMsgVo failMsgVo = new FailMsgVo();

        failMsgVo.setAttPersonId(attPersonId);
        failMsgVo.setAttFileBaseBoId(attFileBaseBoId);
        failMsgVo.setRosterDate(rosterDateStr);
        failMsgVo.setRosterType(rosterType);
        failMsgVo.setShiftBoId(shiftBoId);

        return failMsgVo;
    }


    /**
     * Same identity fields, read straight from a roster record.
     */
    public FailMsgVo getFailMsgVoByDy(DynamicObject dynamicObject) {
        Long attFileBaseBoId = getAttFileBoId(dynamicObject);
        Long attPersonId = getAttPersonId(dynamicObject);
        Date rosterDate = dynamicObject.getDate("rosterdate");
        String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
        String rosterType = dynamicObject.getString("rostertype");
        Long shiftBoId = getShiftId(dynamicObject);

        return new FailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);
    }


    /**
     * 校验行政组织排班信息
     * @param rosterAdminOrgModels 行政组织排班页面表单信息
     * @param adminOrgIds 行政组织Ids
     * @param startDate 排班开始日期
     * @param endDate 排班结束日期
     * @return
     */
    public RosterOrgValidateResult validateOrgRoster(List<RosterAdminOrgModel> rosterAdminOrgModels, Collection<Long> adminOrgIds,
                                                     Date startDate, Date endDate) {
        LOGGER.info("RosterValidateService.validateOrgRoster.start:{},{},{}", adminOrgIds, startDate, endDate);
        List<DynamicObject> newOrgRosterDyList = Lists.newLinkedList();
        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            for (RosterInfoModel rosterInfoModel : rosterAdminOrgModel.getAdminOrgRosterList()) {
                // The model's id string is parsed as the admin org id given to each converted
                // record.
                if (rosterInfoModel.isNeedSave()) {
                    newOrgRosterDyList.add(rosterInfoModel.convertModel2OrgDy(Long.parseLong(rosterAdminOrgModel.getId())));
                }
            }
        }

        RosterOrgValidateResult validateResult = new RosterOrgValidateResult();
        validateResult.setAdminOrgNameMap(WTCDynamicObjectUtils.queryIdNumberMap("haos_adminorghr", adminOrgIds));

        Set<Long> shiftIdSet = newOrgRosterDyList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift")).collect(Collectors.toSet());
        // Saved org rosters and shift versions are loaded one day beyond each end of the range, so
        // days at the edges can be compared with their saved neighbours.
        Date startDateBeforeOneDay = HRDateTimeUtils.addDay(startDate, -1L);
        Date endDateAfterOneDay = HRDateTimeUtils.addDay(endDate, 1L);
        Map<Long, Map<Date, DynamicObject>> adminOrgRosterData = RosterDataService.getInstance().queryOrgRosterData(adminOrgIds, startDateBeforeOneDay, endDateAfterOneDay);
        // Shifts of saved org rosters are added so their versions are loaded for the overlap
        // check.
        shiftIdSet.addAll(adminOrgRosterData.values().stream()
                .flatMap(map-> map.values().stream())
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift"))
                .collect(Collectors.toList())
        );
        Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap = RosterDataService.getInstance()
                .getRosterShiftBOHisVersionMap(shiftIdSet, startDateBeforeOneDay, endDateAfterOneDay);
        // These per-org lists are edited in place by the checks below; the overlap check replaces
        // them with new lists.
        Map<Long, List<DynamicObject>> newOrgRosterDyMap = newOrgRosterDyList.stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "adminorg")));

        //锁定校验
        validateOrgRosterLock(newOrgRosterDyMap, adminOrgRosterData, validateResult);
        //班次生效时间校验
        validateOrgRosterShiftValidDate(newOrgRosterDyMap, rosterShiftBOHisVersionMap, validateResult);
        //重叠班次校验
        validateOrgRosterShiftOverLap2(newOrgRosterDyMap, adminOrgRosterData, rosterShiftBOHisVersionMap, validateResult);
        // allDataList holds every converted record; the success list holds only those left in the
        // per-org lists.
        validateResult.setAllDataList(newOrgRosterDyList);
        validateResult.setSuccessList(
                newOrgRosterDyMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList())
        );
        return validateResult;
    }


    /**
     * Returns the shift version in effect on rosterDate, or null when the shift has no history
     * (for example, shift 0).
     */
    private ShiftModel getShiftModel(Date rosterDate, Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap,
                                     DynamicObject orgRosterDy) {
        long shiftBoId = WTCDynamicObjectUtils.getBaseDataId(orgRosterDy, "shift");
        ShiftHisModel shiftHisModel = rosterShiftBOHisVersionMap.get(shiftBoId);
        if (shiftHisModel != null) {
            return shiftHisModel.getVersionModelByDate(rosterDate);
        }
        return null;
    }

    /**
     * 机构排班班次生效范围校验
     * @param newOrgRosterDyMap 新排机构班表
     * @param rosterShiftBOHisVersionMap 排班班次
     */
    private void validateOrgRosterShiftValidDate(Map<Long, List<DynamicObject>> newOrgRosterDyMap,
                                                        Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap,
                                                        RosterOrgValidateResult validateResult) {
        List<DynamicObject> failDyList = Lists.newLinkedList();
        Set<Long> shiftIds = Sets.newHashSet();
        for (Map.Entry<Long, List<DynamicObject>> orgRosterDyEntry : newOrgRosterDyMap.entrySet()) {
            List<DynamicObject> orgRosterDyList = orgRosterDyEntry.getValue();
            orgRosterDyList.removeIf(orgRosterDy -> {
                Date rosterDate = orgRosterDy.getDate("rosterdate");
                long shiftBoId = WTCDynamicObjectUtils.getBaseDataId(orgRosterDy, "shift");
                //如果修改为休息了 则不处理
                if (shiftBoId == 0L) {
                    return false;
                }
                ShiftHisModel shiftHisModel = rosterShiftBOHisVersionMap.get(shiftBoId);
                if (shiftHisModel != null && shiftHisModel.getVersionModelByDate(rosterDate) != null) {
                    return false;
                }
                shiftIds.add(shiftBoId);
                failDyList.add(orgRosterDy);
                return true;
            });
        }

        if (!failDyList.isEmpty()) {
            // Shift names are fetched once for all failing shifts.
            Map<Long, String> shiftIDNameMap = WTCDynamicObjectUtils.queryIdNameMap("wtbd_shift", shiftIds);
            for (DynamicObject orgRosterDy : failDyList) {
                long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(orgRosterDy, "adminorg");
                long shiftBoId = WTCDynamicObjectUtils.getBaseDataId(orgRosterDy, "shift");
                Date rosterDate = orgRosterDy.getDate("rosterdate");
                Tuple<String, String> adminTp = validateResult.getAdminOrgNameMap().get(adminOrgId);

                // Failures are grouped by admin org id, and the list is created on first use.
                List<String> failMsgs = validateResult.getFailMsgMap().computeIfAbsent(adminOrgId,
                        key -> Lists.newLinkedList());
                failMsgs.add(String.format(RosterKDString.TIP_ORG_ROSTER_INVALID_SHIFT.loadKDString(),
                        (adminTp != null ? adminTp.getValue() : ""),
                        WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"),
                        shiftIDNameMap.get(shiftBoId)));
            }
        }
    }

    /**
     * 机构排班日期锁定校验
     * @param orgRosterDyMap 新排机构班表
     * @param adminOrgRosterData 原始数据
     * @param validateResult 校验结果
     */
    private void validateOrgRosterLock(Map<Long, List<DynamicObject>> orgRosterDyMap,
                                       Map<Long, Map<Date, DynamicObject>> adminOrgRosterData,
                                       RosterOrgValidateResult validateResult) {
        for (Map.Entry<Long, List<DynamicObject>> orgRosterDyEntry : orgRosterDyMap.entrySet()) {
            Long adminOrgId = orgRosterDyEntry.getKey();
            Map<Date, DynamicObject> adminOrgRosterMap = adminOrgRosterData.get(adminOrgId);
            if (adminOrgRosterMap == null) {
                continue;
            }
            //移除锁定日期
            orgRosterDyEntry.getValue().removeIf(orgRosterDy -> {
                Date rosterDate = orgRosterDy.getDate("rosterdate");
                // Lookup by Date key, so the saved date must carry the same time value as the new
                // record's date.
                DynamicObject oldOrgRoster = adminOrgRosterMap.get(rosterDate);
                //原排班与本次排班均为锁定时移除
                if (oldOrgRoster != null && oldOrgRoster.getBoolean("islock")
                        && orgRosterDy.getBoolean("islock")) {
                    Tuple<String, String> adminTp = validateResult.getAdminOrgNameMap().get(adminOrgId);
                    List<String> failMsgs = validateResult.getFailMsgMap().computeIfAbsent(adminOrgId,
                            key -> Lists.newLinkedList());
                    failMsgs.add(String.format(RosterKDString.TIP_ORG_ROSTER_LOCKED.loadKDString(),
                            (adminTp != null ? (adminTp.getValue()) : ""),
                            WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd")));
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * 机构排班重叠班次校验
     * @param newOrgRosterDyMap 新排机构班表
     * @param adminOrgRosterData 原始机构班表
     * @param rosterShiftBOHisVersionMap 班次历史版本
     */
    private void validateOrgRosterShiftOverLap2(Map<Long, List<DynamicObject>> newOrgRosterDyMap,
                                                Map<Long, Map<Date, DynamicObject>> adminOrgRosterData,
                                                Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap,
                                                RosterOrgValidateResult validateResult) {
        for (Map.Entry<Long, List<DynamicObject>> orgRosterDyEntry : newOrgRosterDyMap.entrySet()) {
            long adminOrgId = orgRosterDyEntry.getKey();
            Map<Date, DynamicObject> oldOrgRosterDataMap = adminOrgRosterData.get(adminOrgId);
            List<DynamicObject> orgRosterDyList = orgRosterDyEntry.getValue();
            List<LinkedList<DynamicObject>> groupNPartList = groupNPartList(orgRosterDyList, rosterShiftBOHisVersionMap, adminOrgId, validateResult);
            handleGroupList(rosterShiftBOHisVersionMap, oldOrgRosterDataMap, groupNPartList, adminOrgId, validateResult);
            newOrgRosterDyMap.put(adminOrgId, groupNPartList.stream().flatMap(Collection::stream).collect(Collectors.toList()));
        }
        // Called once after every org is processed, so it sees the overlaps recorded for all of
        // them.
        validateResult.addTimeOverLapMsgs();
    }

    /**
     * Trims each run from both ends while the edge day overlaps the saved roster just outside the
     * run. Trimming from an end stops at the first day that has no saved neighbour or does not
     * overlap.
     */
    private void handleGroupList(Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap,
                                 Map<Date, DynamicObject> oldOrgRosterDataMap,
                                 List<LinkedList<DynamicObject>> groupNPartList,
                                 long adminOrgId, RosterOrgValidateResult validateResult) {
        // With no saved org roster there is nothing to compare.
        if (WTCCollections.isEmpty(oldOrgRosterDataMap)) {
            return;
        }
        for (LinkedList<DynamicObject> partList : groupNPartList) {
            // Front edge: the first day against the saved day before it; a day that overlaps is
            // recorded and dropped, and the new first day is checked.
            while (!partList.isEmpty()) {
                DynamicObject firstOrgRosterDy = partList.getFirst();
                Date rosterDate = firstOrgRosterDy.getDate("rosterdate");
                Date preOneRosterDate = DateUtils.addDays(rosterDate, -1);
                DynamicObject oldPreOrgRosterDy = oldOrgRosterDataMap.get(preOneRosterDate);
                if (oldPreOrgRosterDy == null) {
                    break;
                }
                ShiftModel firstShiftModel = getShiftModel(rosterDate, rosterShiftBOHisVersionMap, firstOrgRosterDy);
                ShiftModel preShiftModel = getShiftModel(preOneRosterDate, rosterShiftBOHisVersionMap, oldPreOrgRosterDy);
                if (!ShiftModel.isOverLap(preShiftModel, firstShiftModel)) {
                    break;
                }
                validateResult.addTimeOverLap(adminOrgId, rosterDate, preOneRosterDate);
                partList.removeFirst();
            }

            // Back edge: the last day against the saved day after it. This loop does nothing if
            // the front loop emptied the run.
            while (!partList.isEmpty()) {
                DynamicObject lastOrgRosterDy = partList.getLast();
                Date rosterDate = lastOrgRosterDy.getDate("rosterdate");
                Date nextOneRosterDate = DateUtils.addDays(rosterDate, 1);
                DynamicObject oldNextOrgRosterDy = oldOrgRosterDataMap.get(nextOneRosterDate);
                if (oldNextOrgRosterDy == null) {
                    break;
                }
                ShiftModel lastShiftModel = getShiftModel(rosterDate, rosterShiftBOHisVersionMap, lastOrgRosterDy);
                ShiftModel nextShiftModel = getShiftModel(nextOneRosterDate, rosterShiftBOHisVersionMap, oldNextOrgRosterDy);
                if (!ShiftModel.isOverLap(lastShiftModel, nextShiftModel)) {
                    break;
                }
                validateResult.addTimeOverLap(adminOrgId, rosterDate, nextOneRosterDate);
                partList.removeLast();
            }
        }
    }

    /**
     * 连续班次分组
     * @param orgRosterDyList  机构排班
     * @param rosterShiftBOHisVersionMap 班次映射信息
     * @return 重叠班次分组
     */
    public List<LinkedList<DynamicObject>> groupNPartList(List<DynamicObject> orgRosterDyList,
                                                          Map<Long, ShiftHisModel> rosterShiftBOHisVersionMap,
                                                          long adminOrgId, RosterOrgValidateResult validateResult) {
        List<LinkedList<DynamicObject>> groupList = Lists.newLinkedList();
        Iterator<DynamicObject> iter = orgRosterDyList.iterator();
        if (!iter.hasNext()) {
            return groupList;
        }
        LinkedList<DynamicObject> list = Lists.newLinkedList();
        DynamicObject firstDy = iter.next();
        while (iter.hasNext() && firstDy != null) {
            DynamicObject secondDy = iter.next();
            Date firstDate = firstDy.getDate("rosterdate");
            Date secondDate = secondDy.getDate("rosterdate");
            // Two days are consecutive only when exactly 86400000 ms (24 hours) apart.
            if (secondDate.getTime() == firstDate.getTime() + 86400000L) {
                ShiftHisModel firstShiftHistModel = rosterShiftBOHisVersionMap.get(WTCDynamicObjectUtils.getBaseDataId(firstDy,
                        "shift"));
                ShiftHisModel secondShiftHistModel = rosterShiftBOHisVersionMap.get(WTCDynamicObjectUtils.getBaseDataId(secondDy,
                        "shift"));
                //班次为空（休息），不校验重叠
                if (null == firstShiftHistModel || null == secondShiftHistModel) {
                    list.add(firstDy);
                    firstDy = secondDy;
                    continue;
                }
                ShiftModel firstShiftModel = firstShiftHistModel.getVersionModelByDate(firstDate);
                ShiftModel secondShiftModel = secondShiftHistModel.getVersionModelByDate(secondDate);
                //班次重叠
                if (ShiftModel.isOverLap(firstShiftModel, secondShiftModel)) {
                    validateResult.addTimeOverLap(adminOrgId, firstDate, secondDate);
                    validateResult.addTimeOverLap(adminOrgId, secondDate, firstDate);
                    // The run built so far is closed. An empty run is not added, so the pair
                    // leaves no empty group behind.
                    if (!list.isEmpty()) {
                        groupList.add(list);
                        list = Lists.newLinkedList();
                    }
                    // The next record becomes the new first, skipping the dropped second. A null
                    // first ends the loop.
                    firstDy = iter.hasNext() ? iter.next() : null;
                    continue;
                } else {
                    list.add(firstDy);
                }
            } else {
                // A gap in the dates closes the current run with the first day in it.
                list.add(firstDy);
                groupList.add(list);
                list = Lists.newLinkedList();
            }
            firstDy = secondDy;
        }
        // The last record left over is added as the final run.
        if (firstDy != null) {
            list.add(firstDy);
            groupList.add(list);
        }
        return groupList;
    }

    /**
     * 除去系统已存在的排班数据
     * @return 除去已存在排班数据
     */
    public List<DynamicObject> excludeExistRosterData(RosterValidateResult rosterValidateResult) {
        List<DynamicObject> successList = rosterValidateResult.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return successList;
        }
        List<Long> attFileBaseBoIdList = successList.stream().map(this::getAttFileBoId)
                .distinct().collect(Collectors.toList());
        List<Date> dateList = successList.stream()
                .map(dy -> dy.getDate("rosterdate"))
                .sorted()
                .distinct()
                .collect(Collectors.toList());

        // The dates are sorted and distinct, so the first and last entries give the query range.
        Date minDate = dateList.get(0);
        Date maxDate = dateList.get(dateList.size() - 1);
        DynamicObject[] existPersonRosterArr = WTCRosterService.getPersonRosterWithFilter(null, attFileBaseBoIdList,
                minDate, maxDate, new QFilter("rostertype", "=", RosterTypeEnum.PLAN.getValue()));

        Set<String> existPersonRosterDateSet = Arrays.stream(existPersonRosterArr)
                .map(dy -> getAttFileBoId(dy) +
                        WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"))
                .distinct().collect(Collectors.toSet());

        Iterator<DynamicObject> iterator = successList.iterator();
        List<DynamicObject> list = new ArrayList<>(successList.size());
        while (iterator.hasNext()) {
            DynamicObject rosterDy = iterator.next();
            String key = getAttFileBoId(rosterDy)
                    + WTCDateUtils.date2Str(rosterDy.getDate("rosterdate"), "yyyy-MM-dd");
            if (!existPersonRosterDateSet.contains(key)) {
                list.add(rosterDy);
            }
        }
        return list;
    }

    /**
     * 校验排班信息
     * @param dynamicObjectList 等待校验的数据
     * @param startDate 排班开始日期
     * @param endDate  排班结束日期
     * @param operateType 排班操作类型，如：填充计划排班、同步实际排班...
     * @return
     */
    public RosterValidateResult validateRosters(List<DynamicObject> dynamicObjectList, Date startDate, Date endDate,
                                                RosterOpTypeEnum operateType) {
        LOGGER.info("RosterValidateService.validateRosters ...start, startDate: {} , endDate: {}", startDate, endDate);
        boolean isInit = RosterContext.isInit();
        if (!isInit) {
            RosterContext.init(dynamicObjectList.stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")).collect(Collectors.toList()),
                    startDate, endDate);
        }
        try {
            return doValidateRosters(dynamicObjectList, startDate, endDate, operateType);
        } finally {
            if (!isInit) {
                RosterContext.exit();
            }
        }
    }

    /**
     * Checks in order: frozen period, work schedule presence, attendance file rules, plan
     * completion. Each one sees only what passed the previous one.
     */
    private RosterValidateResult doValidateRosters(List<DynamicObject> dynamicObjectList, Date startDate,
                                                   Date endDate, RosterOpTypeEnum operateType) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOGGER.info("RosterValidateService.validRosterDy dynamicObjectList is empty");
            return new RosterValidateResult();
        }

        Set<Long> attFileBaseBoIdSet = getAttFileBoIds(dynamicObjectList);
        // 排班日期落在档案冻结期内不可排班
        RosterValidateResult result = validRosterDateFrozenStatus(dynamicObjectList, attFileBaseBoIdSet, operateType);
        // 是否关联工作日程，日期属性与日期类型
        validIsRelateWorkSch(result, operateType);
        // 人员档案状态，生效日期范围
        validAttFileForRosterDate(result, operateType);
        // 已完成计划排班不可排班
        validRosterComplete(result, operateType);
        return result;
    }

    /**
     * Fails records whose file has no work schedule entry in the context for the roster date.
     */
    private void validIsRelateWorkSch(RosterValidateResult result, RosterOpTypeEnum operateType) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        String failMsg = String.format(ResManager.loadKDString("当日未存在日期属性与日期类型，不可%1$s，请确认当日是否已关联工作日程表。",
                "RosterValidateService_07", SUBSYS_BUSINESS), operateType.getOperateName().loadKDString());
        List<FailMsgVo> failList = result.getFailList();
        Iterator<DynamicObject> dynamicObjectIterator = successList.iterator();
        while (dynamicObjectIterator.hasNext()) {
            DynamicObject dynamicObject = dynamicObjectIterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            RosterWorkSchVO workSchVO = RosterContext.get().getWorkSchVo(attFileBaseBoId, rosterDate);
            if (workSchVO == null) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;

                failMsgVo.setValidateType(RosterValidTypeEnum.DATETYPE_AND_DATEATTR_VALID.getValidType());
                failMsgVo.setFailMsg(failMsg);
                failList.add(failMsgVo);
                dynamicObjectIterator.remove();
            }
        }
    }

    /**
     * Fails plan records whose saved roster in the same slot is marked plan-complete; the message
     * is built once.
     */
    private void validRosterComplete(RosterValidateResult result, RosterOpTypeEnum operateType) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validRosterComplete ...start , successList.size:{}", successList.size());
        String completeFailMsg = null;
        List<FailMsgVo> failList = result.getFailList();
        Iterator<DynamicObject> iterator = successList.iterator();
        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBaseBoId, rosterDate);
            DynamicObject personRoster = rosterDys["0".equals(rosterType) ? 0 : 1];

            //排班记录不存在则不用判断
            if (personRoster == null) {
                continue;
            }
            //已完成计划排班不可排班
            if (personRoster.getBoolean("plancomplete") &&
                    RosterTypeEnum.PLAN.getValue().equalsIgnoreCase(rosterType)) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);
                if (completeFailMsg == null) {
                    completeFailMsg = String.format(ResManager.loadKDString(
                            "已完成计划排班，不可%1$s。", "RosterValidateService_10", SUBSYS_BUSINESS),
                            operateType.getOperateName().loadKDString());
                }
                failMsgVo.setFailMsg(completeFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.COMPLETE_STATUS_VALID.getValidType());
                failList.add(failMsgVo);
                iterator.remove();
            }
        }
    }


    /**
     * True for the person and org lock/unlock operation keys and for the person complete key.
     */
    public boolean isBatchOperate(String operateKey) {
        return StringUtils.equalsAny(operateKey, "lockpersonroster", "unlockpersonroster", "completepersonroster",
                "lockorgroster", "unlockorgroster");
    }

    /**
     * 调整人员档案
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 验证结果
     */
    public RosterValidateResult validRosterForAdjust(List<DynamicObject> dynamicObjectList, Date startDate, Date endDate, RosterOpTypeEnum opTypeEnum) {
        LOGGER.info("RosterValidateService.validRosterForAdjust ...start, startDate: {} , endDate: {}", startDate, endDate);
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOGGER.info("RosterValidateService.validRosterForAdjust dynamicObjectList is empty");
            return new RosterValidateResult();
        }
        Set<Long> attFileBaseBoIdSet = getAttFileBoIds(dynamicObjectList);
        // 排班日期落在档案冻结期内不可排班
        RosterValidateResult result = validRosterDateFrozenStatus(dynamicObjectList, attFileBaseBoIdSet, opTypeEnum);
        // 人员档案状态，生效日期范围
        validAttFileForRosterDate(result,opTypeEnum);
        // 日期类型与日期属性
        validIsExistDateTypeAndDateAttr(result, opTypeEnum);
        return result;
    }


    /**
     * Calls every RosterValidatorExt extension for the files and range and merges their answers.
     * Results are merged by file, then date, then type key, and a later extension's message
     * replaces an earlier one for the same key. Example: one extension gives {D: {plan: m1}},
     * another {D: {actual: m2}}, giving {D: {plan: m1, actual: m2}}. With no extension the map is
     * empty.
     */
    public Map<Long, Map<String, Map<String, String>>> validateRosterForExt(Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        Map<Long, Map<String, Map<String, String>>> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        WTCPluginProxy<RosterValidatorExt> hrPluginProxy = WTCPluginProxyFactory.create(RosterValidatorExt.class, "kd.sdk.wtc.wts.business.roster.RosterValidatorExt");

        hrPluginProxy.invokeReplace((hrPlugin) ->{
            LOGGER.info("validateRosterForExt:{}", hrPlugin.getClass().getName());
            Map<Long, Map<String, Map<String, String>>> validateMap = hrPlugin.onValidate(attFileBoIds, startDate, endDate);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("validateRosterForExt.class:{},result:{}", hrPlugin.getClass().getName(), validateMap);
            }
            // A null or empty answer from an extension is skipped.
            if (!WTCCollections.isNotEmpty(validateMap)) {
                return;
            }
            for (Map.Entry<Long, Map<String, Map<String, String>>> mapEntry : validateMap.entrySet()) {
                // map1：已有的结果   map2：最新的结果
                retMap.merge(mapEntry.getKey(), mapEntry.getValue(), (map1, map2) -> {
                    for (Iterator<Map.Entry<String, Map<String, String>>> iterator = map2.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, Map<String, String>> entry = iterator.next();
                        // The first extension's date map is updated in place. Two type maps for
                        // the same date are merged into a new map.
                        map1.merge(entry.getKey(), entry.getValue(), (map3, map4) -> {
                            Map<String, String> newMap = new HashMap<>(4);
                            newMap.putAll(map3);
                            newMap.putAll(map4);
                            return newMap;
                        });
                    }
                    return map1;
                });
            }
        });

        return retMap;
    }

    /**
     * 更多操作-批量导入
     * @param logParam logParam
     * @param perPersonRosterList perPersonRosterList
     */
    public List<FailMsgVo> validateRosterDysForImport(RosterAddLogParam logParam,
                                               List<DynamicObject> perPersonRosterList) {
        List<FailMsgVo> failList = new ArrayList<>();
        if (WTCCollections.isEmpty(perPersonRosterList)) {
            return failList;
        }

        List<Date> dateList = perPersonRosterList.stream()
                .map(dy -> dy.getDate("rosterdate"))
                .distinct().sorted().collect(Collectors.toList());
        Date startDate = dateList.get(0);
        Date endDate = dateList.get(dateList.size() - 1);
        // Reads "attfilebase.id", so each imported row must hold the file as a reference object.
        logParam.attFileBaseIds = perPersonRosterList.stream()
                .map(dy -> dy.getLong("attfilebase.id"))
                .distinct()
                .collect(Collectors.toList());
        LOGGER.info("validateRosterDys.validate.import:{}", logParam.attFileBaseIds);
        logParam.startDate = startDate;
        logParam.endDate = endDate;


        // Opens the context for the holiday check and setBoId. validRosterDy opens and closes its
        // own context inside this one.
        RosterContext.init(logParam.attFileBaseIds, startDate, endDate);
        try {
            //list中会移除节假日日期类型不一致的数据
            failList.addAll(validateHolidayAndSetDateType(perPersonRosterList));

            RosterValidateResult result = getInstance().validRosterDy(perPersonRosterList, startDate, endDate, logParam, 0L);
            failList.addAll(result.getFailList());
            failList.addAll(result.getWarnList());

            // Runs after validation on every row still in the list, including rows that failed the
            // chain.
            setBoId(perPersonRosterList);
        } finally {
            RosterContext.exit();
        }

        return failList;
    }

    /**
     * For each row with a saved roster in the same slot, copies that roster's boid into both boid
     * and id, and copies its primary-key snapshot. The row then carries the saved roster's
     * identity. Rows with nothing saved are left as they are.
     */
    private void setBoId(List<DynamicObject> perPersonRosterList) {
        for (DynamicObject rosterDy : perPersonRosterList) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attfilebase");
            Date rosterDate = rosterDy.getDate("rosterdate");
            String rosterType = rosterDy.getString("rostertype");
            DynamicObject[] oldRosterDys = RosterContext.get().getRosterDys(attFileBoId, rosterDate);
            DynamicObject oldRosterDy = oldRosterDys["0".equals(rosterType) ? 0 : 1];
            if (oldRosterDy == null) {
                continue;
            }

            rosterDy.set("boid", oldRosterDy.getLong("boid"));
            rosterDy.getDataEntityState().setPkSnapshotSet(oldRosterDy.getDataEntityState().getPkSnapshotSet());
            rosterDy.set("id", oldRosterDy.getLong("boid"));
        }
    }


    /**
     * Fills date type, date property and holiday fields on each row from the file's work schedule
     * for that day. Rows whose holiday date type disagrees with the schedule are removed and
     * returned as failures.
     */
    private List<FailMsgVo> validateHolidayAndSetDateType(List<DynamicObject> perPersonRosterList) {
        List<FailMsgVo> failMsgVos = Lists.newArrayList();
        for (Iterator<DynamicObject> iterator = perPersonRosterList.iterator(); iterator.hasNext();) {
            DynamicObject rosterDy = iterator.next();
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attfilebase");
            Date rosterDate = rosterDy.getDate("rosterdate");
            String rosterType = rosterDy.getString("rostertype");
            DynamicObject dateTypeDy = rosterDy.getDynamicObject("datetype");

            RosterWorkSchVO workSchVo = RosterContext.get().getRealWorkSch(attFileBoId, rosterDate);

            //如果当日不存在工作日程，则清空日期类型与日期属性。
            if (workSchVo == null) {
                // With no work schedule the date fields are cleared, so the later date type check
                // fails the row.
                rosterDy.set("datetype", null);
                rosterDy.set("dateproperty", null);
                rosterDy.set("datetype_id", null);
                rosterDy.set("dateproperty_id", null);
            //如果存在日期类型
            } else if (dateTypeDy != null) {
                //如果是节假日的情况
                if (WTCDynamicObjectUtils.getBaseDataId(dateTypeDy, "dateproperty") ==
                        DateAttribute.HOLIDAY.getId()) {
                    //排班日期类型与当天日期类型不一致。
                    if (!HRObjectUtils
                            .equals(workSchVo.getDateType().getId(), dateTypeDy.getLong("id"))) {
                        FailMsgVo failMsgVo = new FailMsgVo(WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attperson"),
                                attFileBoId, WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"), rosterType,
                                WTCDynamicObjectUtils.getBaseDataId(rosterDy, "shift"));

                        failMsgVo.setFailMsg(ResManager.loadKDString("节假日的日期类型与系统当天的日期类型不一致，请先调整后再操作。",
                                "RosterKDString_60", "wtc-wts-common"));
                        failMsgVos.add(failMsgVo);
                        iterator.remove();
                    } else {
                        //如果填写了节假的日期，则认为当日为节假日状态
                        rosterDy.set("holiday", workSchVo.getHoliday());
                    }
                }
                // For any supplied date type, the date property is taken from that date type.
                rosterDy.set("dateproperty", dateTypeDy.get("dateproperty"));
                rosterDy.set("dateproperty_id", dateTypeDy.get("dateproperty"));
            } else {
                // With no date type supplied, every date field comes from the work schedule; the
                // origin type and property are copied only when the schedule has them.
                rosterDy.set("datetype", workSchVo.getDateType().getId());
                rosterDy.set("datetype_id", workSchVo.getDateType().getId());
                rosterDy.set("dateproperty", workSchVo.getDateProp().getId());
                rosterDy.set("dateproperty_id", workSchVo.getDateProp().getId());
                rosterDy.set("holiday", workSchVo.getHoliday());
                if (workSchVo.getOriginDateType() != null) {
                    rosterDy.set("orgindatetype", workSchVo.getOriginDateType().getId());
                    rosterDy.set("orgindatetype_id", workSchVo.getOriginDateType().getId());
                }
                if (workSchVo.getOriginDateProp() != null) {
                    rosterDy.set("orgindateproperty", workSchVo.getOriginDateProp().getId());
                    rosterDy.set("orgindateproperty_id", workSchVo.getOriginDateProp().getId());
                }
            }
        }
        return failMsgVos;
    }

    /**
     * Typed form of the attendance file rules: each rule runs only if its validate type is in
     * validTypes, or for every rule when validTypes is null. The order and the warn-level output
     * are the same as in the untyped form.
     */
    private void validAttFileForRosterDate(RosterValidateResult result, RosterAddLogParam addLogParam, Set<String> validTypes) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validAttFileForRosterDate ...start, successList.size:{}", successList.size());
        List<FailMsgVo> warnList = result.getWarnList();

        Map<Long, DynamicObject> attFileBoDyMap = RosterContext.get().getAttFileDyMap();

        String attFilePermFailMsg = String.format(ResManager.loadKDString("未有人员档案权限，不可%1$s。",
                "RosterValidateService_02", SUBSYS_BUSINESS), addLogParam.operateType.getOperateName().loadKDString());

        String attFileEffFailMsg = String.format(ResManager.loadKDString("未有生效的考勤档案，不可%1$s。", "RosterValidateService_04",
                SUBSYS_BUSINESS), addLogParam.operateType.getOperateName().loadKDString());

        String attendStatusFailMsg = String.format(ResManager.loadKDString("档案已停止考勤，不可%1$s。", "RosterValidateService_03",
                SUBSYS_BUSINESS), addLogParam.operateType.getOperateName().loadKDString());

        String attFileDiscardFailMsg = null;

        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject attFileBoDy = attFileBoDyMap.get(attFileBaseBoId);

            //考勤档案已废弃
            if (isValidate(validTypes, RosterValidTypeEnum.ATTFILE_USE_STATUTS_DISCARD.getValidType())
                    && attFileBoDy != null && "-1".equals(attFileBoDy.getString("usablestatus"))) {
                if (attFileDiscardFailMsg == null) {
                    attFileDiscardFailMsg = String.format(ResManager.loadKDString("档案已废弃，不可%1$s。", "RosterValidateService_19",
                            SUBSYS_BUSINESS), addLogParam.operateType.getOperateName().loadKDString());
                }
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr,
                        rosterType, shiftBoId);

                failMsgVo.setFailMsg(attFileDiscardFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_USE_STATUTS_DISCARD.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            boolean isBeforeEffStartDate = attFileBoDy == null || attFileBoDy.getDate("startdate") == null
                    || (rosterDate.before(attFileBoDy.getDate("startdate")));
            //生效开始日期之前不可排班
            if (isValidate(validTypes, RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID.getValidType())
                    && isBeforeEffStartDate) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setFailMsg(attFileEffFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            // The null check on the file is repeated here because the start-date rule above may
            // have been turned off.
            boolean attStop = attFileBoDy == null || attFileBoDy.getDate("enddate") == null
                    || rosterDate.after(attFileBoDy.getDate("enddate"));

            //生效结束日期之后不可排班
            if (isValidate(validTypes, RosterValidTypeEnum.ATTFILE_STATUS_VALID.getValidType())
                    && attStop) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setFailMsg(attendStatusFailMsg);
                failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_STATUS_VALID.getValidType());
                failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                warnList.add(failMsgVo);
                iterator.remove();
                continue;
            }

            //人员档案授权权限校验(校验排班日期是否有行政组织权限)
            if (isValidate(validTypes, RosterValidTypeEnum.ATTFILE_PERM_VALID.getValidType())) {
                // The permitted versions are fetched from the context inside the loop, only when
                // the permission rule is on.
                List<DynamicObject> attFileBaseList = RosterContext.get().getAttFileHasRightVersionsDyMap().get(attFileBaseBoId);
                if (CollectionUtils.isEmpty(attFileBaseList) || !hasRosterDateAttFileBasePerm(attFileBaseList, rosterDate)) {
                    FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                    failMsgVo.setFailMsg(attFilePermFailMsg);
                    failMsgVo.setValidateType(RosterValidTypeEnum.ATTFILE_PERM_VALID.getValidType());
                    failMsgVo.setMsgLevel(FailMsgVo.LEVEL_WARNING);
                    warnList.add(failMsgVo);
                    iterator.remove();
                }

            }
        }
    }

    /**
     * Fails records with no work schedule or no saved roster in slot 0 for that day. When the
     * holiday rule is on, a record set to the holiday date property must keep the date type of
     * that saved roster.
     */
    private void validIsRelateWorkSch(RosterValidateResult result, RosterAddLogParam addLogParam, Set<String> validTypes) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        String failMsg = String.format(ResManager.loadKDString("当日未存在日期属性与日期类型，不可%1$s，请确认当日是否已关联工作日程表。",
                "RosterValidateService_07", SUBSYS_BUSINESS), addLogParam.operateType.getOperateName().loadKDString());
        List<FailMsgVo> failList = result.getFailList();
        Iterator<DynamicObject> dynamicObjectIterator = successList.iterator();
        while (dynamicObjectIterator.hasNext()) {
            DynamicObject dynamicObject = dynamicObjectIterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBaseBoId, rosterDate);
            //计划排班
            DynamicObject planRoster = rosterDys[0];
            RosterWorkSchVO workSchVO = RosterContext.get().getWorkSchVo(attFileBaseBoId, rosterDate);
            //排班日期不存在日期属性与日期类型
            if (workSchVO == null || planRoster == null) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;

                failMsgVo.setValidateType(RosterValidTypeEnum.DATETYPE_AND_DATEATTR_VALID.getValidType());
                failMsgVo.setFailMsg(failMsg);
                failList.add(failMsgVo);
                dynamicObjectIterator.remove();
            //不允许修改节假日的日期类型。
            } else if (isValidate(validTypes, RosterValidTypeEnum.HOLIDAY_VALID.getValidType())) {
                long newDatePropId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "dateproperty");
                //如果新修改为节假日。
                if (newDatePropId == DateAttribute.HOLIDAY.getId()) {
                    long dateTypeId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "datetype");
                    long oldDateTypeId = WTCDynamicObjectUtils.getBaseDataId(planRoster, "datetype");
                    // The date type is compared as base data ids; any change fails when the new
                    // property is holiday.
                    if (oldDateTypeId != dateTypeId) {
                        FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;

                        failMsgVo.setValidateType(RosterValidTypeEnum.HOLIDAY_VALID.getValidType());
                        failMsgVo.setFailMsg(ResManager.loadKDString("节假日的日期类型与系统当天的日期类型不一致，请先调整后再操作。",
                                "RosterKDString_60", "wtc-wts-common"));
                        failList.add(failMsgVo);
                        dynamicObjectIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Fails records whose saved roster in the same slot is locked. Exceptions are a batch person
     * lock operation on a record flagged locked, and a switch-shift bill when the allowSwInLock
     * parameter is on.
     */
    private void validRosterLock(RosterValidateResult result, RosterAddLogParam addLogParam) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }
        LOGGER.info("RosterValidateService.validRosterComplete ...start , successList.size:{}", successList.size());
        List<FailMsgVo> failList = result.getFailList();
        Iterator<DynamicObject> iterator = successList.iterator();
        boolean isBatchOpera = RosterOpTypeEnum.BATCH_ROSTER_PERSON.getDetailCode()
                .equals(addLogParam.operateType.getDetailCode());

        //是否为SW_SHIFT_BILL操作
        boolean isRosterSws = RosterOpTypeEnum.SW_SHIFT_BILL.getDetailCode()
                .equals(addLogParam.operateType.getDetailCode());

        //SW_SHIFT_BILL操作是否允许在锁定状态下进行
        boolean isAllowRosterInSws = isRosterSws && RosterSysParamQueryUtil.allowSwInLock();

        while (iterator.hasNext()) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);

            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBaseBoId, rosterDate);
            DynamicObject personRoster = rosterDys["0".equals(rosterType) ? 0 : 1];
            if (personRoster == null) {
                continue;
            }
            boolean isLocked = personRoster.getBoolean("islock");
            //批量排班且为锁定操作时，已锁定的排班也可操作
            boolean isLockOperate = isBatchOpera && dynamicObject.getBoolean("islock");

            FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId) ;
            //1.排班时间已锁定，且不是锁定操作不可排班
            if (isLocked && !isLockOperate && !(isRosterSws && isAllowRosterInSws)) {
                failMsgVo.setFailMsg(String.format(ResManager.loadKDString("%1$s排班已锁定，不可%2$s。",
                                "RosterValidateService_06", SUBSYS_BUSINESS),
                        RosterTypeEnum.getDesc(rosterType), addLogParam.operateType.getOperateName().loadKDString()));

                failMsgVo.setValidateType(RosterValidTypeEnum.LOCK_STATUS_VALID.getValidType());
                failList.add(failMsgVo);
                iterator.remove();
            }
        }
    }

    /**
     * Typed shift permission check. With SHIFT_GROUP_PERM_VALID enabled it uses
     * ShiftGroupService.getAuthShiftOfAdminOrg, as the untyped form does. Otherwise it uses the
     * shift sets of the affiliated admin orgs of all file versions in the context. With
     * shift-group authorization on and SHIFT_GROUP_FILE_PERM_VALID enabled, each shift must be in
     * the set of the file's own org on that date.
     */
    private void validShiftPerm(RosterValidateResult result, RosterAddLogParam addLogParam, Set<String> validTypes) {
        List<DynamicObject> successList = result.getSuccessList();
        if (CollectionUtils.isEmpty(successList)) {
            return;
        }

        boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
        boolean isValidateOperator = isValidate(validTypes, RosterValidTypeEnum.SHIFT_GROUP_PERM_VALID.getValidType());
        Map<Long, Set<Long>> shiftIdOfHasRightMap;

        if (isValidateOperator) {
            shiftIdOfHasRightMap = ShiftGroupService.getInstance().getAuthShiftOfAdminOrg();
        } else {
            // When the first rule is off, the map comes from every affiliated admin org in the
            // context's file versions.
            Map<Long, List<DynamicObject>> attFileVersionsDyMap = RosterContext.get().getAttFileVersionsDyMap();
            Set<Long> adminOrgIds = attFileVersionsDyMap.values().stream()
                    .flatMap(Collection::stream)
                    .map(attFileVersionDy1 -> WTCDynamicObjectUtils.getBaseDataId(attFileVersionDy1, "affiliateadminorg"))
                    .collect(Collectors.toSet());
            shiftIdOfHasRightMap = ShiftGroupService.getInstance().getShiftIdsByAdminOrgIds(adminOrgIds);
        }
        Set<Long> shiftIdOfHasRightSet = shiftIdOfHasRightMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());

        LOGGER.info("RosterValidateService.validShiftPerm ...start, successList.size:{}", successList.size());
        List<FailMsgVo> failMsgVos = Lists.newArrayList();
        for (Iterator<DynamicObject> iterator = successList.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            Long attPersonId = getAttPersonId(dynamicObject);
            Long attFileBaseBoId = getAttFileBoId(dynamicObject);
            Date rosterDate = dynamicObject.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dynamicObject.getString("rostertype");
            Long shiftBoId = getShiftId(dynamicObject);
            if (shiftBoId == 0L) {
                continue;
            }
            //班次是否在班次组中
            if (isValidateOperator &&
                    (CollectionUtils.isEmpty(shiftIdOfHasRightSet) || !shiftIdOfHasRightSet.contains(shiftBoId))) {
                FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_GROUP_PERM_VALID.getValidType());
                failMsgVos.add(failMsgVo);
                iterator.remove();
            //被排班人员所属挂靠行政组织是否有该班次权限
            } else if (shiftGrpAuth && isValidate(validTypes, RosterValidTypeEnum.SHIFT_GROUP_FILE_PERM_VALID.getValidType())) {
                //SW_SHIFT_BILL操作时，班次与原排班一致则不校验
                if (addLogParam.operateType == RosterOpTypeEnum.SW_SHIFT_BILL) {
                    DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBaseBoId, rosterDate);
                    // Slot 1 for roster type "1" and slot 0 otherwise.
                    DynamicObject oldRosterDy = rosterDys["1".equals(rosterType) ? 1 : 0];
                    if (oldRosterDy != null && HRObjectUtils.equals(getShiftId(oldRosterDy), shiftBoId)) {
                        continue;
                    }
                }

                DynamicObject attFileVersionDy = RosterContext.get().getAttFileVersionDy(attFileBaseBoId, rosterDate, rosterDate, false);
                Set<Long> shiftIds = attFileVersionDy == null ?
                        null : shiftIdOfHasRightMap.get(WTCDynamicObjectUtils
                        .getBaseDataId(attFileVersionDy, "affiliateadminorg"));
                if (shiftIds == null || !shiftIds.contains(shiftBoId)) {
                    FailMsgVo failMsgVo = getFailMsgVo(attPersonId, attFileBaseBoId, rosterDateStr, rosterType, shiftBoId);

                    failMsgVo.setValidateType(RosterValidTypeEnum.SHIFT_GROUP_FILE_PERM_VALID.getValidType());
                    failMsgVos.add(failMsgVo);
                    iterator.remove();
                }
            }
        }

        // As in the untyped form, shift numbers and names are fetched in one query before the
        // messages are formatted.
        if (!failMsgVos.isEmpty()) {
            Set<Long> shiftBoIdSet = failMsgVos.stream().map(FailMsgVo::getShiftBoId).collect(Collectors.toSet());
            Map<Long, Tuple<String, String>> shiftInfoMap = WTCDynamicObjectUtils.queryIdNumberMap("wtbd_shift", shiftBoIdSet);

            for (FailMsgVo failMsgVo : failMsgVos) {
                Tuple<String, String> shiftInfo = shiftInfoMap.get(failMsgVo.getShiftBoId());
                if (RosterValidTypeEnum.SHIFT_GROUP_PERM_VALID.getValidType().equals(failMsgVo.getValidateType())) {
                    failMsgVo.setFailMsg(String.format(ResManager.loadKDString("%1$s: 您未有该班次使用权限，不可%2$s。",
                                    "RosterValidateService_05", SUBSYS_BUSINESS),
                            shiftInfo == null ? "" : String.format("%s %s", shiftInfo.getKey(), shiftInfo.getValue()),
                            addLogParam.operateType.getOperateName().loadKDString()));
                } else {
                    failMsgVo.setFailMsg(ResManager.loadKDString("%1$s: 被排班人未有该班次使用权限，请先将该班次添加至班次组并分配给该人员所属挂靠行政组织后再重新操作。",
                            "RosterValidateService_18", SUBSYS_BUSINESS,
                            shiftInfo == null ? "" : String.format("%s %s", shiftInfo.getKey(), shiftInfo.getValue())));
                }
            }
        }
        result.getFailList().addAll(failMsgVos);
    }

    /**
     * A null set turns on every typed check.
     */
    private boolean isValidate(Set<String> validTypes, String validateType) {
        return validTypes == null || validTypes.contains(validateType);
    }

    /**
     * 按指定的校验类型校验排班数据
     * @param rosterDyList 待校验的排班数据
     * @param addLogParam 操作参数
     * @param validTypes 需要校验的类型    null 全校验，不为null 校验相应类型
     * @return 校验结果
     */
    public RosterValidateResult validateInTypes(List<DynamicObject> rosterDyList, RosterAddLogParam addLogParam,
                                                Set<String> validTypes) {
        if (CollectionUtils.isEmpty(rosterDyList)) {
            LOGGER.info("RosterValidateService.validateInTypes dynamicObjectList is empty");
            return new RosterValidateResult();
        }
        LOGGER.info("RosterValidateService.validateInTypes.start:{}", addLogParam.operateType);

        RosterValidateResult result;
        // 排班日期落在档案冻结期内不可排班
        if (isValidate(validTypes, RosterValidTypeEnum.FROZEN_VALID.getValidType())) {
            Set<Long> attFileBaseBoIdSet = getAttFileBoIds(rosterDyList);
            result = validRosterDateFrozenStatus(rosterDyList, attFileBaseBoIdSet, addLogParam.operateType);
        } else {
            result = new RosterValidateResult(rosterDyList, new ArrayList<>(10));
        }
        // 人员档案状态，生效日期范围
        validAttFileForRosterDate(result, addLogParam, validTypes);
        //是否关联工作日程，日期属性与日期类型
        validIsRelateWorkSch(result, addLogParam, validTypes);
        // 排班时间是否完成或者锁定排班
        if (isValidate(validTypes, RosterValidTypeEnum.COMPLETE_STATUS_VALID.getValidType())) {
            validRosterComplete(result, addLogParam.operateType);
        }
        if (isValidate(validTypes, RosterValidTypeEnum.LOCK_STATUS_VALID.getValidType())) {
            validRosterLock(result, addLogParam);
        }
        //班次最早生效日期校验
        if (isValidate(validTypes, RosterValidTypeEnum.SHIFT_FIRST_BSED_VALID.getValidType())) {
            validShiftEarliestEffDate(result);
        }
        //校验被排班的人员是否存在班次对应的班次组的权限
        validShiftPerm(result, addLogParam, validTypes);
        //第三方校验班次
        if (isValidate(validTypes, RosterValidTypeEnum.VALIDATE_EXT.getValidType())) {
            validateRosterForExt(result, addLogParam);
        }
        //交叉班次校验
        if (isValidate(validTypes, RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType())) {
            // Saved rows with a shift from the whole context range serve as the existing data for
            // the overlap check.
            Map<Long, Map<Date, DynamicObject[]>> rosterDyMap = RosterContext.get().getRosterDyMap();
            DynamicObject[] oldRosterDys = rosterDyMap.values()
                    .stream().flatMap(map -> map.values().stream())
                    .flatMap(Arrays::stream)
                    .filter(Objects::nonNull)
                    .filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") != 0)
                    .toArray(DynamicObject[]::new);
            // An empty set-aside list, so no extra days count as cleared.
            validShiftIntersection(result, oldRosterDys, new ArrayList<>(0));
        }

        return result;
    }


    /**
     * SW_SHIFT_BILL操作专用校验
     * 校验措施
     *-冻结期校验
     *-人档相关校验
     *-完结|锁定|交叉班次校验
     *-班次权限校验
     *-第三方校验
     *
     * @param rosterDyList
     * @param addLogParam
     * @return
     */
    private RosterValidateResult validateForSws(List<DynamicObject> rosterDyList, RosterAddLogParam addLogParam) {
        RosterValidTypeEnum[] validTypeEnums = {
                RosterValidTypeEnum.FROZEN_VALID,
                RosterValidTypeEnum.ATTFILE_USE_STATUTS_DISCARD,
                RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID,
                RosterValidTypeEnum.ATTFILE_STATUS_VALID,
                RosterValidTypeEnum.DATETYPE_AND_DATEATTR_VALID,
                RosterValidTypeEnum.HOLIDAY_VALID,
                RosterValidTypeEnum.COMPLETE_STATUS_VALID,
                RosterValidTypeEnum.LOCK_STATUS_VALID,
                RosterValidTypeEnum.SHIFT_FIRST_BSED_VALID,
                RosterValidTypeEnum.SHIFT_GROUP_FILE_PERM_VALID,
                RosterValidTypeEnum.VALIDATE_EXT,
                RosterValidTypeEnum.SHIFT_OVERLAP_VALID
        };
        Set<String> validTypes = Arrays.stream(validTypeEnums).map(RosterValidTypeEnum::getValidType).collect(Collectors.toSet());
        // Identities are copied before validation, so the rows already carry the saved rosters'
        // ids while they are checked.
        setBoId(rosterDyList);
        return validateInTypes(rosterDyList, addLogParam, validTypes);
    }

}
