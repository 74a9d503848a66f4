/*
 * Serves three open-API POST endpoints: two return roster days per attendance file, and one
 * returns shift definitions as API model objects. Both roster endpoints take the same path.
 * checkParam validates the date range, and queryAttFileDys loads current attendance files by boid
 * and enforces a count cap. An evaluation helper then returns duty shifts, and makeupResult turns
 * them into person models plus optional shift details. The shift endpoint builds a filter from ids
 * or numbers and reuses the same shift conversion. Each public method catches any exception and
 * returns code wts.100002 with its message, while rejected parameters return wts.100001.
 */
package kd.wtc.wts.mservice.openapi.roster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.mservice.openapi.roster.model.RosterDayModel;
import kd.wtc.wts.mservice.openapi.roster.model.RosterQueryPersonModel;
import kd.wtc.wts.mservice.openapi.roster.model.RosterQueryReq;
import kd.wtc.wts.mservice.openapi.roster.model.RosterQueryResult;
import kd.wtc.wts.mservice.openapi.roster.model.ShiftDetailModel;
import kd.wtc.wts.mservice.openapi.roster.model.ShiftModel;

/**
 * @description：排班数据对外接口
 **/
@ApiController(desc = "排班查询OpenApi", value = "wts")
@ApiMapping(value = "/roster")
@ApiErrorCodes({@ApiErrorCode(code = "0-999", desc = "api system error"),
        @ApiErrorCode(code = "10000-99999", desc = "BOS平台异常"),
        @ApiErrorCode(code = "wts.100001", desc = "参数格式错误"),
        @ApiErrorCode(code = "wts.100002", desc = "查询异常，请联系管理员处理")
})
public class RosterOpenApi implements Serializable {

    private static final long serialVersionUID = -866093273307444474L;
    private static final Log LOG = LogFactory.getLog(RosterOpenApi.class);

    /**
     * 如果为0则不限制条数
     */
    private static final int API_QUERY_MAX_FILE_SIZE =
            WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.openapi.query.maxFileSize", 5000);

    /**
     * 最大天数 如果为0则不限制
     */
    private static final int API_QUERY_MAX_DAYS = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.openapi.query.maxDays", 366);

    /**
     * @param rosterQueryReq 查询条件
     */
    @ApiPostMapping(value = "/getRosterData", desc = "调用本接口查询某人/某些人在某日期范围内（或某天）的实际使用的排班信息（有实际则是实际排班，没有实际则是计划排班）")
    public CustomApiResult<RosterQueryResult> getRosterData(
            @ApiParam(value = "排班查询请求参数，开始日期、结束日期、是否获取班次详情 为必填，其它参数必填一个", required = true, example = "")
            @Valid RosterQueryReq rosterQueryReq) {
        // Wrapping the call turns any runtime failure into a wts.100002 failure result carrying
        // the exception message. That includes the KDBizException raised when too many files
        // match. Nothing propagates to the API layer.
        try {
            return getRosterDataInvoke(rosterQueryReq);
        } catch (Exception ex) {
            LOG.warn("getRosterData.warn", ex);
            return CustomApiResult.fail("wts.100002", ex.getMessage());
        }
    }

    // Follows the same flow as getRosterData, except that the duty shifts come from the plan-only
    // evaluation call. Failures are mapped to wts.100002 in the same way.
    @ApiPostMapping(value = "/getPlanRosterData", desc = "调用本接口查询某人/某些人在某日期范围内（或某天）的计划排班信息")
    public CustomApiResult<RosterQueryResult> getPlanRosterData(
            @ApiParam(value = "排班查询请求参数，开始日期、结束日期、是否获取班次详情 为必填，其它参数必填一个", required = true, example = "")
            @Valid RosterQueryReq rosterQueryReq) {
        try {
            return getPlanRosterDataInvoke(rosterQueryReq);
        } catch (Exception ex) {
            LOG.warn("getRosterData.warn", ex);
            return CustomApiResult.fail("wts.100002", ex.getMessage());
        }
    }

    // Either list may be omitted, but not both. The result is keyed by the keys of the map that
    // the shift service returns.
    @ApiPostMapping(value = "/getShiftData", desc = "调用本接口查询班次的详细信息")
    public CustomApiResult<@ApiResponseBody("班次信息（key-班次id，value-班次信息）") Map<Long, ShiftModel>>
    getShiftData(@ApiParam(value = "班次id集合(id和编码选填其一)", example = "['1010']") List<Long> shiftIds,
                 @ApiParam(value = "班次编码集合(返回Bo对象)", example = "['1010_S']") List<String> shiftNumbers) {
        try {
            return getShiftDataInvoke(shiftIds, shiftNumbers);
        } catch (Exception ex) {
            LOG.warn("getRosterData.warn", ex);
            return CustomApiResult.fail("wts.100002", ex.getMessage());
        }
    }

    private CustomApiResult<Map<Long, ShiftModel>> getShiftDataInvoke(List<Long> shiftIds, List<String> shiftNumbers) {
        // Both lists null or empty is rejected with wts.100001 before any query runs.
        if (WTCCollections.isEmpty(shiftIds) && WTCCollections.isEmpty(shiftNumbers)) {
            return CustomApiResult.fail("wts.100001", ResManager.loadKDString("参数错误。(班次对象ID和班次编码两者必填一个)", "RosterOpenApi_2", "wtc-wts-mservice"));
        }
        // Starting from the always-true 1=1 condition lets each optional criterion be appended
        // with and(). When both lists are given, the conditions combine, so a shift must match an
        // id and a number.
        QFilter qFilter = new QFilter("1", "=", 1);
        if (WTCCollections.isNotEmpty(shiftIds)) {
            qFilter.and(new QFilter("id", "in", shiftIds));
        }
        if (WTCCollections.isNotEmpty(shiftNumbers)) {
            // Only the number lookup adds the current-version condition. An id-only lookup adds no
            // version condition.
            qFilter.and(new QFilter("number", "in", shiftNumbers));
            // 此种方式只查询当前版本的班次信息
            qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        }
        Map<Long, Shift> shiftInfoMap = ShiftService.getInstance().getShiftEvalVoMapByQFilter(qFilter);
        Map<Long, ShiftModel> shiftModelMap = convertShiftInfoMap(shiftInfoMap);
        return CustomApiResult.success(shiftModelMap);
    }

    // Converts each Shift with convertShiftModel and keeps its original map key. An empty input
    // gives an empty map.
    private Map<Long, ShiftModel> convertShiftInfoMap(Map<Long, Shift> shiftInfoMap) {
        Map<Long, ShiftModel> shiftModelMap = Maps.newHashMapWithExpectedSize(shiftInfoMap.size());
        for (Map.Entry<Long, Shift> shiftEntry : shiftInfoMap.entrySet()) {
            shiftModelMap.put(shiftEntry.getKey(), convertShiftModel(shiftEntry.getValue()));
        }
        return shiftModelMap;
    }


    private CustomApiResult<RosterQueryResult> getPlanRosterDataInvoke(RosterQueryReq rosterQueryReq) {
        // The tuple's key says whether the request passed. Its value is the message used for the
        // wts.100001 failure.
        Tuple<Boolean, String> validateRes = checkParam(rosterQueryReq);
        if (validateRes.getKey()) {
            RosterQueryResult rosterQueryResult = new RosterQueryResult();
            // This may throw when more files match than the configured cap. The person list is
            // presized to the file count because makeupResult adds exactly one model per file.
            List<DynamicObject> fileDys = queryAttFileDys(rosterQueryReq);
            rosterQueryResult.setPersonModels(new ArrayList<>(fileDys.size()));
            // Collects each file's id field for the evaluation call. makeupResult later reads the
            // response per file by the file's boid field.
            List<Long> fileBoIds = fileDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // Plan variant: asks for planned duty shifts of these files between the request's
            // start and end dates.
            DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getPlanDutyShiftsByAttFileBoId(fileBoIds, rosterQueryReq.getStartCDate(),
                    rosterQueryReq.getEndCDate());
            dutyShiftResponse.getAllTakeCardRuleIds();
            makeupResult(rosterQueryReq, rosterQueryResult, fileDys, dutyShiftResponse);
            return CustomApiResult.success(rosterQueryResult);
        } else {
            return CustomApiResult.fail("wts.100001", validateRes.getValue());
        }
    }

    private CustomApiResult<RosterQueryResult> getRosterDataInvoke(RosterQueryReq rosterQueryReq) {
        Tuple<Boolean, String> validateRes = checkParam(rosterQueryReq);
        if (validateRes.getKey()) {
            RosterQueryResult rosterQueryResult = new RosterQueryResult();
            List<DynamicObject> fileDys = queryAttFileDys(rosterQueryReq);
            rosterQueryResult.setPersonModels(new ArrayList<>(fileDys.size()));
            List<Long> fileBoIds = fileDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

            // Unlike the plan endpoint, this calls the general duty-shift lookup for the same
            // files and dates.
            DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(fileBoIds, rosterQueryReq.getStartCDate(),
                    rosterQueryReq.getEndCDate());
            dutyShiftResponse.getAllTakeCardRuleIds();
            makeupResult(rosterQueryReq, rosterQueryResult, fileDys, dutyShiftResponse);
            return CustomApiResult.success(rosterQueryResult);
        } else {
            return CustomApiResult.fail("wts.100001", validateRes.getValue());
        }
    }

    // Fills rosterQueryResult in place. It makes one person model per file, with its days
    // converted and sorted, and attaches a shift-model map only when the request asks for shift
    // details.
    private void makeupResult(RosterQueryReq rosterQueryReq, RosterQueryResult rosterQueryResult, List<DynamicObject> fileDys,
                              DutyShiftResponse dutyShiftResponse) {
        Map<Long, Map<Long, DutyShift>> dutyShiftOfFileMap = dutyShiftResponse.getDutyShiftOfFileMap();
        //查询节假日对应的名称
        Set<Long> holidayIds = new HashSet<>();
        // Holiday ids are gathered only from days whose holiday string is non-empty. This lets all
        // names be fetched in one batch call instead of one call per day.
        for (Map<Long, DutyShift> value : dutyShiftOfFileMap.values()) {
            for (DutyShift dutyShift : value.values()) {
                if (WTCStringUtils.isEmpty(dutyShift.getHoliday())) {
                    continue;
                }
                holidayIds.addAll(dutyShift.getHolidayIds());
            }
        }
        Map<Long, String> holidayNameMap = RosterDataService.getInstance().queryHolidayNameMap(holidayIds);
        // Every queried file yields a person model, in the order of fileDys, even if the file has
        // no duty shifts.
        for (DynamicObject fileDy : fileDys) {
            RosterQueryPersonModel personModel = new RosterQueryPersonModel();
            rosterQueryResult.getPersonModels().add(personModel);
            long boid = fileDy.getLong("boid");
            personModel.setAttFileBoId(boid);
            personModel.setFileNumber(fileDy.getString("number"));
            personModel.setPersonId(fileDy.getLong("attperson.id"));
            personModel.setPersonNumber(fileDy.getString("attperson.number"));
            // The response map is read by the file's boid. A missing entry gives an empty day list
            // rather than null.
            Map<Long, DutyShift> dutyShiftMap = dutyShiftOfFileMap.get(boid);
            if (dutyShiftMap == null) {
                personModel.setRosterDayModels(new ArrayList<>(0));
                continue;
            }
            personModel.setRosterDayModels(new ArrayList<>(dutyShiftMap.size()));
            for (DutyShift dutyShift : dutyShiftMap.values()) {
                personModel.getRosterDayModels().add(convertRosterDayModel(dutyShift, holidayNameMap));
            }
            // Sorting by roster date puts days in date order, whatever order the map yields them.
            personModel.getRosterDayModels().sort(Comparator.comparing(RosterDayModel::getRosterDate));
        }

        // Shift details are built only when requested and when the history-version map is
        // non-null. Current detail entries go in first and history-version entries second, so for
        // a key present in both, the history-version model wins.
        if (rosterQueryReq.isGetShiftDetail() && dutyShiftResponse.getAllShiftHisVersionMap() != null) {
            Map<Long, ShiftModel> shiftInfoMap = new HashMap<>(0);
            shiftInfoMap.putAll(convertShiftInfoMap(dutyShiftResponse.getShiftDetailMap()));
            shiftInfoMap.putAll(convertShiftInfoMap(dutyShiftResponse.getAllShiftHisVersionMap()));
            rosterQueryResult.setShiftModelMap(shiftInfoMap);
        }
    }

    private List<DynamicObject> queryAttFileDys(RosterQueryReq rosterQueryReq) {
        // Loads current-version attendance files by boid, with no status filter and no permission
        // check. It adds the person id and number fields that makeupResult reads.
        AttFileQueryParam fileQueryParam = new AttFileQueryParam();
        fileQueryParam.setAttStatus(null);
        fileQueryParam.setAuthCheck(Boolean.FALSE);
        fileQueryParam.setBeCurrent(Boolean.TRUE);
        fileQueryParam.setProperties(AttFileQueryParam.baseProperties + "," + "attperson.id" + ","
                + "attperson.number");
        QFilter qFilter = new QFilter("boid", "in", rosterQueryReq.getAttFileBoIds());
        fileQueryParam.setqFilter(qFilter);
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(fileQueryParam);
        // The cap is checked after loading, and a cap of 0 disables it. With the default of 5000,
        // a request matching 5001 files throws KDBizException, which the public endpoint turns
        // into wts.100002.
        if (fileDys.size() > API_QUERY_MAX_FILE_SIZE && API_QUERY_MAX_FILE_SIZE > 0) {
            throw new KDBizException(ResManager.loadKDString("超过最大查询数据量，请调整查询参数缩小范围后再试。", "RosterOpenApi_3", "wtc-wts-mservice"));
        }
        return fileDys;
    }

    // Checks run in a fixed order: missing dates, then start after end, then span. The first
    // failure returns false with its message, and success returns true with a null message.
    private Tuple<Boolean, String> checkParam(RosterQueryReq rosterQueryReq) {
        if (rosterQueryReq.getStartCDate() == null || rosterQueryReq.getEndCDate() == null) {
            return Tuple.of(false, ResManager.loadKDString("请正确填写“开始日期、结束日期”。", "RosterOpenApi_1", "wtc-wts-mservice"));
        }
        if (rosterQueryReq.getStartCDate().compareTo(rosterQueryReq.getEndCDate()) > 0) {
            return Tuple.of(false, ResManager.loadKDString("开始日期不得晚于结束日期。", "RosterOpenApi_4", "wtc-wts-mservice"));
        }
        // Span example: with the default limit of 366, a daysBetween result of 367 fails and the
        // message shows 366. A limit of 0 skips this check.
        int days = WTCDateUtils.daysBetween(rosterQueryReq.getStartCDate(), rosterQueryReq.getEndCDate());
        if (API_QUERY_MAX_DAYS > 0 && days > API_QUERY_MAX_DAYS) {
            return Tuple.of(false, String.format(ResManager.loadKDString("查询日期范围不得超过%s天。", "RosterOpenApi_5", "wtc-wts-mservice"), API_QUERY_MAX_DAYS));
        }
        return Tuple.of(true, null);
    }

    // Builds one day model. Date attribute and date type are copied only when present; otherwise
    // those fields stay unset.
    private RosterDayModel convertRosterDayModel(DutyShift dutyShift, Map<Long, String> holidayNameMap) {
        RosterDayModel rosterDayModel = new RosterDayModel();
        rosterDayModel.setRosterDate(dutyShift.getRosterDate());
        if (dutyShift.getDateAttribute() != null) {
            rosterDayModel.setDatePropId(dutyShift.getDateAttribute().getId());
            rosterDayModel.setDatePropName(dutyShift.getDateAttribute().getName());
        }
        if (dutyShift.getDateTypeModel() != null) {
            rosterDayModel.setDateTypeId(dutyShift.getDateTypeModel().getId());
            rosterDayModel.setDateTypeName(dutyShift.getDateTypeModel().getName());
        }

        // The date is also given as a yyyy-MM-dd string next to the Date value.
        rosterDayModel.setRosterDateStr(WTCDateUtils.date2Str(dutyShift.getRosterDate(),"yyyy-MM-dd"));

        if (WTCStringUtils.isNotEmpty(dutyShift.getHoliday())) {
            rosterDayModel.setHolidayIds(dutyShift.getHolidayIds());
            // Names are mapped in the same order as the ids. An id with no entry in holidayNameMap
            // yields null at that position.
            rosterDayModel.setHolidayNames(dutyShift.getHolidayIds().stream().map(holidayNameMap::get).collect(Collectors.toList()));
        }
        rosterDayModel.setRosterType(dutyShift.getRosterType());
        rosterDayModel.setShiftBoId(dutyShift.getShiftId());
        rosterDayModel.setShiftVid(dutyShift.getShiftVid());
        rosterDayModel.setTakeRuleId(dutyShift.getTakeCardRuleId());
        rosterDayModel.setTakeRuleVId(dutyShift.getTakeCardRuleVId());
        return rosterDayModel;
    }

    // Copies the scalar shift fields into the API model. When the middle rule is absent, its four
    // derived fields stay unset. The reference middle point is exported as the enum's code.
    private ShiftModel convertShiftModel(Shift shift) {
        ShiftModel shiftModel = new ShiftModel();
        shiftModel.setId(shift.getId());
        shiftModel.setBoid(shift.getBoId());
        shiftModel.setName(shift.getName());
        shiftModel.setOff(shift.isOff());
        shiftModel.setOffNoPlan(shift.getOffNonPlan());
        shiftModel.setStandDuration(shift.getStandardTime());
        if (shift.getShiftMiddleRule() != null) {
            if (shift.getShiftMiddleRule().getMiddleRefDate() != null) {
                shiftModel.setRefMiddlePoint(shift.getShiftMiddleRule().getMiddleRefDate().code);
            }
            shiftModel.setMiddlePoint(shift.getShiftMiddleRule().getMiddlepoint());
            shiftModel.setAllDayHour(shift.getShiftMiddleRule().getAlldayhour());
            shiftModel.setAllDay(shift.getShiftMiddleRule().getAllday());
        }
        shiftModel.setTakeRuleId(shift.getClockRuleId());
        shiftModel.setRefStartDay(shift.getLastRefStartDay());
        shiftModel.setRefEndDay(shift.getLastRefEndDay());
        shiftModel.setShiftStart(shift.getLastShiftStartDate());
        shiftModel.setShiftEnd(shift.getLastShiftEndDate());
        shiftModel.setBsed(shift.getBsed());
        shiftModel.setBlsed(shift.getBsled());
        // The detail list is set only when the source list is non-null. Each detail's period id
        // and number are copied only when a period is present.
        if (shift.getShiftDetailList() != null) {
            List<ShiftDetailModel> shiftDetailModels = Lists.newArrayListWithCapacity(shift.getShiftDetailList().size());
            for (ShiftDetail shiftDetail : shift.getShiftDetailList()) {
                ShiftDetailModel shiftDetailModel = new ShiftDetailModel();
                if (shiftDetail.getShiftPeriod() != null) {
                    shiftDetailModel.setShiftPeriodId(shiftDetail.getShiftPeriod().getId());
                    shiftDetailModel.setShiftPeriodNumber(shiftDetail.getShiftPeriod().getNumber());
                }
                shiftDetailModel.setOutWorkType(shiftDetail.getOutWorkType());
                shiftDetailModel.setRefStartTime(shiftDetail.getRefStartDay());
                shiftDetailModel.setRefEndTime(shiftDetail.getRefEndDay());
                shiftDetailModel.setStartTime(shiftDetail.getShiftStartDate());
                shiftDetailModel.setEndTime(shiftDetail.getShiftEndDate());
                shiftDetailModel.setSignOnCard(shiftDetail.isWorkTimeStart());
                shiftDetailModel.setSignOffCard(shiftDetail.isWorkTimeEnd());
                shiftDetailModel.setWorkTime(shiftDetail.getWorkTime());
                shiftDetailModels.add(shiftDetailModel);
            }
            shiftModel.setShiftDetailModels(shiftDetailModels);
        }
        return shiftModel;
    }

}
