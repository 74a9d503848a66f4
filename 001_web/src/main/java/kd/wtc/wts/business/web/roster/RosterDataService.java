/*
 * Reads and writes personal and admin-org roster data for the scheduling pages. It loads current
 * roster rows, shift versions, work-schedule day entries and attendance-file versions, and turns
 * them into keyed maps and view models, mostly fileBoId → date → a two-slot plan/actual array or
 * VO. Saving runs through the private saveRosterData: a log record is added, RosterValidateService
 * splits the rows, and then, inside one transaction, beforeSaveRosterData adjusts date types, the
 * valid rows are saved, and afterSaveRosterData copies date types onto each row's counterpart.
 * Several readers take their input from RosterContext when it is initialised instead of querying,
 * and the date-type steps read the pre-save rows from it. Other methods resolve permission
 * filters, the default org, frozen periods, and lookups such as holiday names or person images.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.RosterBO;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.ShiftInfoVo;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.AttFileRosterVO;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班数据服务
 *
 */
public class RosterDataService {

    private static final Log LOG = LogFactory.getLog(RosterDataService.class);

    /**
     * Columns read from the work-schedule day entries in getWorkSchInfoMap. fid is the schedule
     * id, and the day entries are grouped under it.
     */
    private static final String WORK_SCH_SELECT_PROPS = "fid,etimezoneid,shiftid,holidayid,workdate,datetype,oridatetype,datepropertyid,oridatepropertyid";

    /**
     * Columns for queryOrgRosterData. adminorg.id and shift.id are aliased to adminorg and shift,
     * so the rows are read with getLong("adminorg"). modifytime is used there to pick the newer
     * row when one org has two rows for the same date.
     */
    private static final String ORG_ROSTER_SELECT_PROPERTY = "id,boid,adminorg.id adminorg,adminorg.name adminorgname,ischange," +
            "rosterdate,islock,plancomplete,shift.id shift, createtime,modifytime";

    /**
     * 班次查询获取最早生效日期
     */
    private static final String  QUERY_SHIFT_EARLIEST_EFF_DATE = "id,boid,name,firstbsed";
    /**
     * Entity helper for personal roster rows (wts_personroster), shared by every query and update
     * on those rows in this class.
     */
    private static final HRBaseServiceHelper ROSTER_HELPER = new HRBaseServiceHelper("wts_personroster");
    /**
     * Entity helper for admin-org roster rows (wts_orgroster), used only by queryOrgRosterData.
     */
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("wts_orgroster");
    /**
     * The instance is taken from the application context, so getInstance returns that bean.
     * Methods below that call RosterDataService.getInstance() go through this bean rather than
     * through this.
     */
    private static final RosterDataService INS = WTCAppContextHelper.getBean(RosterDataService.class);

    public static RosterDataService getInstance() {
        return INS;
    }

    // 获取员工排班关联的班次信息
    public Map<Long, ShiftModel> getRosterShiftBOMap(Collection<Long> shiftIdSet) {
        // Loads shift rows by primary key and keys them by id. Ids with no row get no entry, and
        // an empty collection gives an empty map. Each row is converted with
        // ShiftModel.dyoConvertModel, so the map holds exactly the version that each requested id
        // names.
        Map<Long, ShiftModel> shiftBOMap = Maps.newHashMapWithExpectedSize(shiftIdSet.size());
        HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject[] shiftDyArr = shiftHelper.loadDynamicObjectArray(shiftIdSet.toArray());
        for (DynamicObject shiftDy : shiftDyArr) {
            ShiftModel shiftModel = ShiftModel.dyoConvertModel(shiftDy);
            shiftBOMap.put(shiftDy.getLong("id"), shiftModel);
        }
        return shiftBOMap;
    }

    /**
     * Gathers every shift version valid for the given business-object ids whose period overlaps
     * startDate to endDate, grouped by boId. The first version seen for a boId creates its
     * ShiftHisModel through the boId constructor, and every version, including that first one, is
     * then added with addShiftVersion in load order. A boId with no overlapping version does not
     * appear in the map.
     */
    public Map<Long, ShiftHisModel> getRosterShiftBOHisVersionMap(Collection<Long> shiftBoIds, Date startDate,
                                                                  Date endDate) {
        Map<Long, ShiftHisModel> shiftBOMap = Maps.newHashMapWithExpectedSize(shiftBoIds.size());
        HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
        QFilter hisQFilter = WTCHisServiceHelper.validQFilterByBoNoStatus(shiftBoIds);
        // The date overlap is and-ed onto the same QFilter object as the boid condition, so both
        // conditions go into the single filter array passed to the load.
        hisQFilter.and(WTCHisServiceHelper.getDateQFilter(startDate, endDate));
        DynamicObject[] shiftDyArr =
                shiftHelper.loadDynamicObjectArray(hisQFilter.toArray());
        for (DynamicObject shiftDy : shiftDyArr) {
            ShiftModel shiftModel = ShiftModel.dyoConvertModel(shiftDy);
            ShiftHisModel shiftHisModel =
                    shiftBOMap.computeIfAbsent(Long.parseLong(shiftModel.getBoId()), ShiftHisModel::new);
            shiftHisModel.addShiftVersion(shiftModel);
        }
        return shiftBOMap;
    }

    /**
     * 获取员工排班数据
     */
    public Map<Long, Map<LocalDate, AttFileRosterVO>> getCurrRosterInfoMap(Collection<Long> attFileBoIds,
                                                                           LocalDate startDate, LocalDate endDate, QFilter qFilter) {
        LOG.info("getCurrRosterInfoMap.params:{},{},{},{}", attFileBoIds, startDate, endDate, qFilter);
        Map<Long, Map<LocalDate, AttFileRosterVO>> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        // Returns fileBoId → (date → AttFileRosterVO), with at most one plan and one actual
        // RosterBO per day. The caller's qFilter is added as a fourth condition next to current
        // version, inclusive date range and file ids; handleRosterWorkSchInfoData, for example,
        // passes a rostertype filter so that only plan rows come back.
        QFilter currentVersionQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        QFilter dateRangeQFilter = new QFilter("rosterdate", ">=", WTCDateUtils.toDate(startDate));
        dateRangeQFilter.and(new QFilter("rosterdate", "<=", WTCDateUtils.toDate(endDate)));
        QFilter attFileQFilter = new QFilter("attfilebase", "in", attFileBoIds);
        // Rows are read in attfilebase, rosterdate order and passed through getDistinctDys. The
        // order matters because each file's inner map is a LinkedHashMap, so its days iterate in
        // ascending date order.
        DynamicObject[] rosterDyArr = WTCRosterService
                .getDistinctDys(ROSTER_HELPER.queryOriginalArray(RosterConst.SELECT_PROPS, new QFilter[]{
                        currentVersionQFilter, dateRangeQFilter, attFileQFilter, qFilter}, "attfilebase,rosterdate"));
        // This first pass only gathers the current and original date-type ids, two per row, so
        // that DateTypeService is called once for the whole batch instead of once per row.
        List<Long> dateTypeIds = Lists.newArrayListWithExpectedSize(rosterDyArr.length * 2);
        for (DynamicObject rosterDy : rosterDyArr) {
            dateTypeIds.add(rosterDy.getLong("datetype"));
            dateTypeIds.add(rosterDy.getLong("orgindatetype"));
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
        for (DynamicObject rosterDy : rosterDyArr) {
            // Each raw row becomes a RosterBO. Date types are resolved from the batch map, so an
            // id absent from that map leaves the date type null. Date attributes are converted
            // with DateAttribute.fromById.
            RosterBO rosterBO = RosterBO.Builder.create()
                    .setId(rosterDy.getLong("id"))
                    .setLock(rosterDy.getBoolean("islock"))
                    .setChanging(rosterDy.getBoolean("ischange"))
                    .setHoliday(rosterDy.getString("holiday"))
                    .setBoid(rosterDy.getLong("boid"))
                    .setCurrentVersion(rosterDy.getBoolean("iscurrentversion"))
                    .setPlanComplete(rosterDy.getBoolean("plancomplete"))
                    .setShiftBoId(rosterDy.getLong("shift"))
                    .setRosterDate(WTCDateUtils.toLocalDate(rosterDy.getDate("rosterdate")))
                    .setWorkSchId(rosterDy.getLong("workschedule"))
                    .setRosterSource(rosterDy.getString("rostersource"))
                    .setRosterType(rosterDy.getString("rostertype"))
                    .setAttFileBaseBoId(rosterDy.getLong("attfilebase"))
                    .setDateType(dateTypeMap.get(rosterDy.getLong("datetype")))
                    .setDateProp(DateAttribute.fromById(rosterDy.getLong("dateproperty")))
                    .setOriginDateProp(DateAttribute.fromById(rosterDy.getLong("orgindateproperty")))
                    .setOriginDateType(dateTypeMap.get(rosterDy.getLong("orgindatetype")))
                    .build();
            // One AttFileRosterVO per file and day holds both roster types. It is created the
            // first time either type is met for that day.
            Map<LocalDate, AttFileRosterVO> rosterBOMap =
                    retMap.computeIfAbsent(rosterBO.getAttFileBaseBoId(), key -> Maps.newLinkedHashMap());
            AttFileRosterVO attFileRosterVO = rosterBOMap.get(rosterBO.getRosterLocalDate());
            if (attFileRosterVO == null) {
                attFileRosterVO = new AttFileRosterVO();
                rosterBOMap.put(rosterBO.getRosterLocalDate(), attFileRosterVO);
            }
            // Roster type "1" fills the actual slot and "0" fills the plan slot. Any other value
            // leaves the VO created but empty. If two rows of the same type exist for one day, the
            // later one in query order replaces the earlier.
            if ("1".equals(rosterBO.getRosterType())) {
                attFileRosterVO.setActualRosterData(rosterBO);
            } else if ("0".equals(rosterBO.getRosterType())) {
                attFileRosterVO.setPlanRosterData(rosterBO);
            }
        }
        return retMap;
    }

    /**
     * 获取员工数据
     */
    public Map<Long, RosterPersonModel> getRosterPersonMap(Collection<Long> attFileBoIds) {
        LOG.info("getRosterPersonMap.params:{}", attFileBoIds.size());
        Map<Long, RosterPersonModel> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        // An empty id collection returns the empty map before any context access or query.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return retMap;
        }
        // With an initialised RosterContext, the person models are built from its cached
        // attendance-file map, and every file held there is returned, not only the requested ids.
        // Without a context, the current file versions are queried for exactly these ids.
        Map<Long, DynamicObject> attFileDyMap = RosterContext.isInit() ?
                RosterContext.get().getAttFileDyMap() :
                getAttFileDys(attFileBoIds);
        for (Map.Entry<Long, DynamicObject> attFileDyEntry : attFileDyMap.entrySet()) {
            retMap.put(attFileDyEntry.getKey(), RosterPersonModel.convertDy2PersonModel(attFileDyEntry.getValue()));
        }
        return retMap;
    }

    /**
     * Queries the current version of each attendance file with a wide property list covering the
     * attperson, empposorgrel, cmpemp, employee, depemp, org, dependency and assignment
     * references. getRosterPersonMap turns these rows into person models. The result is keyed by
     * boid with Collectors.toMap, which throws IllegalStateException if one boid comes back twice,
     * so the query is expected to yield a single current row per file.
     */
    public Map<Long, DynamicObject> getAttFileDys(Collection<Long> attFileBoIds) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties(
                AttFileQueryParam.baseProperties + ","
                        + "sourcevid" + ","
                        + "attperson.id,"
                        + "attperson.number,"
                        + "attperson.name,"
                        + "attperson.laborrelstatus.id,"
                        + "attperson.laborrelstatus.number,"
                        + "attperson.laborrelstatus.name,"
                        + "attperson.gender.id,"
                        + "attperson.gender.number,"
                        + "attperson.gender.name,"
                        + "attperson.laborreltype.id,"
                        + "attperson.laborreltype.number,"
                        + "attperson.laborreltype.name,"
                        + "attperson.agreedlocation.id,"
                        + "attperson.agreedlocation.number,"
                        + "attperson.agreedlocation.name" + ','
                        + "empposorgrel,"
                        + "empposorgrel.id,"
                        + "empposorgrel.startdate,"
                        + "empposorgrel.sysenddate,"
                        + "empposorgrel.isprimary,"
                        + "empposorgrel.company.id,"
                        + "empposorgrel.company.number,"
                        + "empposorgrel.company.name,"
                        + "empposorgrel.adminorg.id,"
                        + "empposorgrel.adminorg.number,"
                        + "empposorgrel.adminorg.name,"
                        + "empposorgrel.position.id,"
                        + "empposorgrel.position.number,"
                        + "empposorgrel.position.name,"
                        + "empposorgrel.job.id,"
                        + "empposorgrel.job.number,"
                        + "empposorgrel.job.name,"
                        + "empposorgrel.posstatus.id,"
                        + "empposorgrel.posstatus.number,"
                        + "empposorgrel.posstatus.name,"
                        + "empposorgrel.postype.id,"
                        + "empposorgrel.postype.number,"
                        + "empposorgrel.postype.name,"
                        + "empposorgrel.workplace,"
                        + "empposorgrel.workplace.id,"
                        + "empposorgrel.workplace.number,"
                        + "empposorgrel.workplace.name,"
                        + "empposorgrel.contractworkplace.id,"
                        + "empposorgrel.contractworkplace.number,"
                        + "empposorgrel.contractworkplace.name"
                        + ","
                        + "cmpemp,"
                        + "cmpemp.id,"
                        + "cmpemp.startdate,"
                        + "cmpemp.enddate,"
                        + "cmpemp.sysenddate,"
                        + "cmpemp.managingscope,"
                        + "employee,"
                        + "employee.id,"
                        + "employee.empnumber,"
                        + "employee.startdate,"
                        + "employee.enddate,"
                        + "employee.sysenddate,"
                        + "depemp,"
                        + "depemp.id,"
                        + "depemp.number,"
                        + "depemp.bsed,"
                        + "depemp.startdate,"
                        + "depemp.enddate"
                        + ","
                        + "org,"
                        + "org.id,"
                        + "org.name,"
                        + "org.number,"
                        + "affiliateadminorg,"
                        + "affiliateadminorg.id,"
                        + "affiliateadminorg.number,"
                        + "affiliateadminorg.name,"
                        + "empgroup,"
                        + "empgroup.id,"
                        + "empgroup.number,"
                        + "empgroup.name,"
                        + "dependency,"
                        + "dependency.id,"
                        + "dependency.number,"
                        + "dependency.name,"
                        + "dependencytype,"
                        + "dependencytype.id,"
                        + "dependencytype.number,"
                        + "dependencytype.name,"
                        + "workplace,"
                        + "workplace.id,"
                        + "workplace.number,"
                        + "workplace.name,"
                        + "atttag.id,"
                        + "atttag.number,"
                        + "atttag.name"
                        + ","
                        + "usablestatus"
        );
        // Only current versions are read, without an authorisation check and with any attendance
        // status. Usable status is limited to "0" and "-1", the same pair used by
        // queryAttPersonIds and queryAttFileVersionMap.
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(Sets.newHashSet(attFileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity()));
    }

    /**
     * 获取工作日历工作日信息
     *
     * @param workSchIdColl 工作日程idList
     */
    public Map<Long, Map<LocalDate, RosterWorkSchVO>> getWorkSchInfoMap(Collection<Long> workSchIdColl,
                                                                        LocalDate startDate, LocalDate endDate) {
        LOG.info("getWorkSchInfoMap.params:{}", workSchIdColl);
        HRBaseServiceHelper workSchHelper = new HRBaseServiceHelper("wtbd_workscheduleentryq");
        Map<Long, Map<LocalDate, RosterWorkSchVO>> retMap = Maps.newHashMapWithExpectedSize(workSchIdColl.size());
        // days is the exclusive day count between the dates; for example, consecutive dates give
        // 1. It is only used as the initial capacity of each schedule's inner map and does not
        // limit the result.
        int days = (int) startDate.until(endDate, ChronoUnit.DAYS);
        // Both workdate bounds are inclusive, and LocalDate values are passed into the filter
        // directly.
        QFilter qFilter = new QFilter("fid", "in", workSchIdColl);
        qFilter.and(new QFilter("workdate", ">=", startDate));
        qFilter.and(new QFilter("workdate", "<=", endDate));
        // Ordered by workdate, so each schedule's LinkedHashMap iterates in ascending date order.
        DynamicObjectCollection workSchEntries = workSchHelper
                .queryOriginalCollection(WORK_SCH_SELECT_PROPS, qFilter.toArray(), "workdate");
        // Same batching as in getCurrRosterInfoMap: all current and original date-type ids are
        // collected first so that one DateTypeService lookup serves every entry.
        List<Long> dateTypeIds = Lists.newArrayListWithExpectedSize(workSchEntries.size() * 2);
        for (DynamicObject workSchEntry : workSchEntries) {
            dateTypeIds.add(workSchEntry.getLong("datetype"));
            dateTypeIds.add(workSchEntry.getLong("oridatetype"));
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
        // Each day entry becomes a RosterWorkSchVO carrying current and original date type and
        // attribute, holiday, shift and time zone. A second entry for the same schedule and date
        // overwrites the first in the inner map.
        for (DynamicObject workSchEntry : workSchEntries) {
            LocalDate workDate = WTCDateUtils.toLocalDate(workSchEntry.getDate("workdate"));
            long fid = workSchEntry.getLong("fid");
            long dateTypeId = workSchEntry.getLong("datetype");
            long oriDateTypeId = workSchEntry.getLong("oridatetype");
            long datePropId = workSchEntry.getLong("datepropertyid");
            long oriDatePropId = workSchEntry.getLong("oridatepropertyid");
            // 节假日
            String holidayId = workSchEntry.getString("holidayid");
            // 班次
            long shiftId = workSchEntry.getLong("shiftid");
            RosterWorkSchVO workSchVo = new RosterWorkSchVO();
            workSchVo.setWorkSchId(fid);
            workSchVo.setDateType(dateTypeMap.get(dateTypeId));
            workSchVo.setOriginDateType(dateTypeMap.get(oriDateTypeId));
            workSchVo.setDateProp(DateAttribute.fromById(datePropId));
            workSchVo.setOriginDateProp(DateAttribute.fromById(oriDatePropId));
            workSchVo.setHoliday(holidayId);
            workSchVo.setShiftId(shiftId);
            workSchVo.setWorkDate(workDate);
            workSchVo.setTimeZoneId(workSchEntry.getLong("etimezoneid"));
            Map<LocalDate, RosterWorkSchVO> workSchVoMap =
                    retMap.computeIfAbsent(fid, key -> Maps.newLinkedHashMapWithExpectedSize(days));
            workSchVoMap.put(workDate, workSchVo);
        }
        return retMap;
    }

    /**
     * 获取考勤档案在起止日期内的工作日程信息，key为档案boId
     */
    public Map<Long, Map<LocalDate, RosterWorkSchVO>> getRosterWorkSchInfo(Collection<Long> attFileBoIds,
                                                                           LocalDate startDate, LocalDate endDate) {
        LOG.info("getRosterWorkSchInfo:params:{},{},{}", attFileBoIds, startDate, endDate);
        Map<Long, Map<LocalDate, RosterWorkSchVO>> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        // 获取考勤档案的工作日程关联信息
        Map<Long, List<DynamicObject>> attFileSchMap =
                RosterContext.isInit() ? RosterContext.get().getAttFileWsDyMap() :
                        getAttFileWsDyMap(attFileBoIds, startDate, endDate);
        // Distinct schedule ids across all files' assignment rows, read from the ws.id column.
        // Each schedule's day entries are therefore loaded once even when many files share the
        // schedule.
        Set<Long> workSchIdColl = attFileSchMap.values().stream()
                .flatMap(Collection::stream)
                .map(dy -> dy.getLong(AttFileScheduleEnum.WS.getKey() + ".id"))
                .collect(Collectors.toSet());
        // 获取工作日历工作日信息
        Map<Long, Map<LocalDate, RosterWorkSchVO>> workSchInfoMap =
                getWorkSchInfoMap(workSchIdColl, startDate, endDate);
        // 根据考勤档案获取对应起止日期下工作日排班的相关信息
        for (Map.Entry<Long, List<DynamicObject>> attFileSchEntry : attFileSchMap.entrySet()) {
            // For each file, every assignment row adds the schedule days inside its own validity
            // window to this list. A file whose assignments yield no days still ends up with an
            // empty map.
            List<RosterWorkSchVO> workSchVoList = Lists.newLinkedList();
            List<DynamicObject> workSchList = attFileSchEntry.getValue();
            for (DynamicObject workSch : workSchList) {
                // 获取考勤档案-工作日历排班关联起始日期 && 结束日期
                getAttFileWorkSchInfo(startDate, endDate, workSchInfoMap, workSchVoList, workSch);
            }
            // Folds the list into a date map. When two assignments both cover a day, the merge
            // function keeps v2, so the one later in the file's assignment list wins.
            retMap.put(attFileSchEntry.getKey(), workSchVoList.stream()
                    .collect(Collectors.toMap(RosterWorkSchVO::getWorkDate, Function.identity(), (v1, v2) -> v2)));
        }
        return retMap;
    }

    /**
     * Loads the work-schedule assignment rows of the given files for the date range through the
     * schedule service. Besides the standard WS fields, it asks for ws.shiftmode.datetypeadj. The
     * map keys are used by getRosterWorkSchInfo as file boIds.
     */
    public Map<Long, List<DynamicObject>> getAttFileWsDyMap(Collection<Long> attFileBoIds, LocalDate startDate,
                                                            LocalDate endDate) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setStartDate(WTCDateUtils.toDate(startDate));
        queryParam.setEndDate(WTCDateUtils.toDate(endDate));
        queryParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
        queryParam.setProperties(AttFileQueryHelper.getQueryField(AttFileScheduleEnum.WS) + ","
                + "ws.shiftmode.datetypeadj");
        return AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleEnum.WS, queryParam);
    }

    /**
     * 获取考勤档案-工作日历排班关联起始日期 && 结束日期
     */
    private void getAttFileWorkSchInfo(LocalDate startDate, LocalDate endDate,
                                       Map<Long, Map<LocalDate, RosterWorkSchVO>> workSchInfoMap,
                                       List<RosterWorkSchVO> workSchVoList, DynamicObject workSch) {
        // Clips the requested window to the assignment's validity from bsed to bsled. It then
        // copies the schedule's day entries inside that window into workSchVoList, in date order.
        long schId = workSch.getLong(AttFileScheduleEnum.WS.getKey() + ".id");
        LocalDate bsed = WTCDateUtils.toLocalDate(workSch.getDate("bsed"));
        LocalDate bsled = WTCDateUtils.toLocalDate(workSch.getDate("bsled"));
        Map<LocalDate, RosterWorkSchVO> workSchVoMap = workSchInfoMap.get(schId);
        // A schedule id with no day entry in the queried range has no inner map, so this
        // assignment contributes nothing.
        if (workSchVoMap == null) {
            return;
        }
        // 获取起始日期
        LocalDate currStartDate = startDate.isAfter(bsed) ? startDate : bsed;
        // 获取结束日期
        LocalDate currEndDate = endDate.isBefore(bsled) ? endDate : bsled;
        // Walks day by day over the clipped window, inclusive at both ends. For example, a request
        // for days 1–31 with an assignment ending on day 10 visits days 1–10 only. An assignment
        // starting after the request ends makes the loop run zero times. Days without a schedule
        // entry are skipped.
        for (LocalDate currDate = currStartDate; !currDate.isAfter(currEndDate); currDate = currDate.plusDays(1)) {
            RosterWorkSchVO workSchVo = workSchVoMap.get(currDate);
            if (workSchVo != null) {
                workSchVoList.add(workSchVo);
            }
        }
    }

    /**
     * 发起排班数据校验、保存异步任务
     *
     * @param rosterLogParam 日志参数
     * @param view           表单视图
     * @param closeCallBack  关闭回调
     * @param jobName        任务名称
     */
    public void saveRosterDataWithTask(RosterAddLogParam rosterLogParam, IFormView view,
                                       CloseCallBack closeCallBack, String jobName,
                                       DynamicObject rosterLogDy, String taskType) {
        LOG.info("saveRosterDataWithTask.param:{}, currTimeMills:{},jobName:{},jobId:{},taskType:{}",
                rosterLogParam, System.currentTimeMillis(), jobName, rosterLogDy.getPkValue(), taskType);
        // The task form is built by getWtcTaskForm. showProgress then opens the progress view
        // under the same "wts_roster" category that the request carries.
        WTCTaskForm taskForm = getWtcTaskForm(rosterLogParam, closeCallBack, jobName, rosterLogDy, taskType);
        WTCDistributeTaskHelper.showProgress(view, closeCallBack, jobName, "wts_roster", taskForm);
    }

    /**
     * Builds the asynchronous task form. The roster log record's primary key becomes the task id
     * and its billno the version; the date range and description come from rosterLogParam. The
     * whole parameter object is serialised to Base64 under "rosterLogParam" so that the background
     * side can rebuild it, with "jobId" and "taskType" carried alongside. The form can be stopped
     * or sent to the background, and clicks on it are handled by the class named in
     * setClickClassName.
     */
    public WTCTaskForm getWtcTaskForm(RosterAddLogParam rosterLogParam, CloseCallBack closeCallBack, String jobName, DynamicObject rosterLogDy, String taskType) {
        // 创建异步任务基础参数
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        // The cast requires the log record's primary key to be a Long; any other key type throws
        // ClassCastException here.
        request.setTaskId((Long) rosterLogDy.getPkValue());
        request.setVersion(rosterLogDy.getString("billno"));
        request.setCategory("wts_roster");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setSource(WTCSource.MANUAL.code);
        request.setTrial(false);
        // 开始日期、结束日期（告知后台需要进行处理的日期范围）
        request.setStartDate(rosterLogParam.startDate);
        request.setDesc(rosterLogParam.desc);
        request.setEndDate(rosterLogParam.endDate);
        request.setAppId("wts");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        String paramStr = SerializationUtils.serializeToBase64(rosterLogParam);
        // An empty detail list is set; the work to do travels only through the serialised
        // parameters in params.
        request.setDetail(new ArrayList<>(0));
        params.put("rosterLogParam", paramStr);
        params.put("jobId", rosterLogDy.getString("id"));
        params.put("taskType", taskType);
        request.setParams(params);
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(jobName);
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(request);
        taskForm.setClickClassName("kd.wtc.wts.formplugin.web.roster.task.RosterTaskClick");
        return taskForm;
    }

    /**
     * 前端提交排班记录日志保存
     */
    public RosterValidateResult saveRosterData(List<RosterShiftModel> allDataList,
                                               RosterAddLogParam rosterLogParam) {
        LOG.info("saveRosterData.param:{}, currTimeMills:{}", rosterLogParam, System.currentTimeMillis());
        // 保存前赋值校验数据
        this.beforeValidateData(allDataList);
        List<DynamicObject> allRosterDys = this.convertRosterModel2Dys(allDataList);
        RosterValidateResult rosterValidateResult = saveRosterData(rosterLogParam, allRosterDys);
        // The log is updated after the save, using the validation result, the original models and
        // the log id that the private saveRosterData stored on the result.
        RosterLogService.getInstance()
                .modRosterLogAndNotice(rosterValidateResult.getLogBillId(), rosterValidateResult, false, allDataList,
                        rosterLogParam);
        return rosterValidateResult;
    }

    /**
     * 考勤同步保存日志保存
     */
    public RosterValidateResult saveRosterDataInOrigin(RosterAddLogParam rosterLogParam,
                                                       List<DynamicObject> allRosterDys) {
        // Same save path as the model-based entry, for callers that already hold dynamic objects.
        // The log update goes through modRosterLogInOrigin with those objects instead of models.
        RosterValidateResult rosterValidateResult = saveRosterData(rosterLogParam, allRosterDys);
        RosterLogService.getInstance()
                .modRosterLogInOrigin(rosterValidateResult.getLogBillId(), rosterValidateResult, false, allRosterDys,
                        rosterLogParam);
        return rosterValidateResult;
    }

    /**
     * 保存排班数据，并且执行人员数据同步
     *
     * @param rosterLogParam 请求参数
     * @param allRosterDys   排班数据
     * @return RosterValidateResult 处理结果
     */
    private RosterValidateResult saveRosterData(RosterAddLogParam rosterLogParam, List<DynamicObject> allRosterDys) {
        LOG.info("rosterValidateService.start:{}", System.currentTimeMillis());
        // The log record is created and validation is run before the transaction handle below is
        // opened, so neither step is inside the try block whose failure marks the rollback.
        DynamicObject rosterLogDy = RosterLogService.getInstance().addRosterLog(rosterLogParam, false);
        long logBillId = rosterLogDy.getLong("id");
        RosterValidateResult rosterValidateResult = RosterValidateService.getInstance()
                .validRosterDy(allRosterDys, rosterLogParam.startDate, rosterLogParam.endDate, rosterLogParam, logBillId);
        rosterValidateResult.setLogBillId(logBillId);
        // From here to close, everything runs under one TX.required handle. The date-type
        // adjustment, the save of the successful rows and the date-type sync therefore commit
        // together or are marked for rollback together.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("rosterValidateService.end:{}", System.currentTimeMillis());
            // When no row passed validation, nothing is adjusted, saved or synced, but the result
            // is still returned with its log id.
            if (rosterValidateResult.getSuccessList() != null && !rosterValidateResult.getSuccessList().isEmpty()) {
                LOG.info("rosterDataService.saveDataSize:{}", rosterValidateResult.getSuccessList().size());
                // beforeSaveRosterData must precede the save, because it writes date type, date
                // property and holiday directly onto the success-list objects that are saved next.
                this.beforeSaveRosterData(rosterValidateResult, rosterLogParam);
                DynamicObject[] saveRosterDys = rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]);
                WTCRosterService.saveRosterData(saveRosterDys);
                // The after-save step is called through the container bean rather than this. It
                // updates the counterpart plan or actual rows of the rows just saved.
                RosterDataService.getInstance()
                        .afterSaveRosterData(rosterValidateResult, rosterLogParam);
            }
            LOG.info("saveRosterData.end:{}", System.currentTimeMillis());
        } catch (Exception ex) {
            LOG.warn("saveRosterData.error", ex);
            txHandle.markRollback();
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            // The handle is closed on every path, including after a rollback.
            txHandle.close();
        }
        return rosterValidateResult;
    }

    /**
     * 将需要保存的排班模型转换为排班数据
     */
    public List<DynamicObject> convertRosterModel2Dys(List<RosterShiftModel> allDataList) {
        // This pass only counts the rows flagged isNeedSave, so the result list can be sized
        // exactly.
        List<RosterInfoModel> rosterInfoModels = allDataList.stream().flatMap(rsm ->
                Stream.concat(rsm.getPlanRosterList().stream(), rsm.getRealRosterList().stream()))
                .filter(RosterInfoModel::isNeedSave).collect(Collectors.toList());
        List<DynamicObject> allRosterDys = Lists.newArrayListWithCapacity(rosterInfoModels.size());
        // Rows are emitted person by person, plan rows before actual rows, each converted together
        // with the person it belongs to. Rows not flagged for saving are skipped.
        for (RosterShiftModel rosterShiftModel : allDataList) {
            RosterPersonModel rosterPerson = rosterShiftModel.getRosterPerson();
            for (RosterInfoModel rosterInfoModel : rosterShiftModel.getPlanRosterList()) {
                if (!rosterInfoModel.isNeedSave()) {
                    continue;
                }
                allRosterDys.add(rosterInfoModel.convertModel2PersonDy(rosterPerson));
            }
            for (RosterInfoModel rosterInfoModel : rosterShiftModel.getRealRosterList()) {
                if (!rosterInfoModel.isNeedSave()) {
                    continue;
                }
                allRosterDys.add(rosterInfoModel.convertModel2PersonDy(rosterPerson));
            }
        }
        return allRosterDys;
    }

    /**
     * 保存前特殊逻辑数据处理
     */
    public void beforeSaveRosterData(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterLogParam) {
        // 班次日期类型的更新
        handleDateTypeAdj(rosterValidateResult, rosterLogParam);
    }

    /**
     * 特殊逻辑数据同步
     */
    public void afterSaveRosterData(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterLogParam) {
        // 考勤信息同步时候，这里对于部分值进行更新操作
        handleDateTypeSync(rosterValidateResult, rosterLogParam);
    }


    private void handleDateTypeSync(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterLogParam) {
        // The four operation codes skipped here all appear in the list that handleDateTypeAdj
        // processes. Every other operation copies the saved row's date type onto its unsaved
        // counterpart.
        if (StringUtils.equalsAny(rosterLogParam.operateType.getDetailCode(),
                RosterOpTypeEnum.BATCH_ROSTER_PERSON.getDetailCode(),
                RosterOpTypeEnum.BATCH_ROSTER_ADMINORG.getDetailCode(),
                RosterOpTypeEnum.COPY_ROSTER_PERSON.getDetailCode(),
                RosterOpTypeEnum.CYCLE_ROSTER_PERSON.getDetailCode())) {
            return;
        }
        this.syncRosterDateType(rosterValidateResult.getSuccessList());
    }

    /**
     * Groups the saved rows by file and date into a two-slot array indexed by rostertype (0 plan,
     * 1 actual). Where only one type was saved for a day, the other type's pre-save row is taken
     * from RosterContext. If its date type id differs, it receives the saved row's date type, date
     * property and holiday, and all such rows are saved in one call. Example: only the actual row
     * is saved, with date type 5, and the old plan row has 3, so the plan row is rewritten to 5.
     */
    public void syncRosterDateType(List<DynamicObject> rosterDyList) {
        Map<Long, List<DynamicObject>> fileMap =
                rosterDyList.stream().collect(Collectors.groupingBy(dy ->
                        WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")));
        Map<Long, Map<Date, DynamicObject[]>> fileRosterDyMap =
                Maps.newHashMapWithExpectedSize(fileMap.size());
        for (Map.Entry<Long, List<DynamicObject>> fileEntry : fileMap.entrySet()) {
            Map<Date, DynamicObject[]> rosterDyMap =
                    Maps.newHashMapWithExpectedSize(fileEntry.getValue().size());
            for (DynamicObject rosterDy : fileEntry.getValue()) {
                DynamicObject[] rosterDys = rosterDyMap.computeIfAbsent(rosterDy.getDate("rosterdate"),
                        key -> new DynamicObject[2]);
                // rostertype is used as the array index, so it must be 0 or 1; any other value
                // throws ArrayIndexOutOfBoundsException.
                rosterDys[rosterDy.getInt("rostertype")] = rosterDy;
            }
            fileRosterDyMap.put(fileEntry.getKey(), rosterDyMap);
        }
        List<DynamicObject> needUpdateDateTypeRosterDys = Lists.newLinkedList();
        for (Map.Entry<Long, Map<Date, DynamicObject[]>> fileRosterDyEntry : fileRosterDyMap.entrySet()) {
            for (Map.Entry<Date, DynamicObject[]> rosterDyEntry : fileRosterDyEntry.getValue().entrySet()) {
                // RosterContext.get() is used here without the isInit check made elsewhere, so
                // callers need an initialised context that holds the rows as they were before this
                // save.
                DynamicObject[] originRosterDys = RosterContext.get().getRosterDys(
                        fileRosterDyEntry.getKey(), rosterDyEntry.getKey());
                DynamicObject newRosterDy, oldRosterDy;
                if (rosterDyEntry.getValue()[0] != null && rosterDyEntry.getValue()[1] != null) {
                    continue;
                }
                // With slot 0 empty, the saved row is the actual one and its counterpart is the
                // old plan row. Otherwise, the saved plan row is paired with the old actual row.
                if (rosterDyEntry.getValue()[0] == null) {
                    newRosterDy = rosterDyEntry.getValue()[1];
                    oldRosterDy = originRosterDys[0];
                } else {
                    newRosterDy = rosterDyEntry.getValue()[0];
                    oldRosterDy = originRosterDys[1];
                }
                // Date type ids are compared as primitive longs. Equal ids, including both being
                // 0, mean no update, and a missing counterpart is skipped as well.
                if (oldRosterDy == null || WTCDynamicObjectUtils.getBaseDataId(oldRosterDy, "datetype") ==
                        WTCDynamicObjectUtils.getBaseDataId(newRosterDy, "datetype")) {
                    continue;
                }
                oldRosterDy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(newRosterDy, "datetype"));
                oldRosterDy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(newRosterDy, "dateproperty"));
                oldRosterDy.set("holiday", newRosterDy.getString("holiday"));
                needUpdateDateTypeRosterDys.add(oldRosterDy);
            }
        }
        if (!needUpdateDateTypeRosterDys.isEmpty()) {
            WTCRosterService.saveRosterData(needUpdateDateTypeRosterDys.toArray(new DynamicObject[0]));
        }
    }


    private void handleDateTypeAdj(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterLogParam) {
        // Runs only for the batch, copy and cycle operations and the three sync operations; any
        // other operation returns at once without touching the rows.
        if (!StringUtils.equalsAny(rosterLogParam.operateType.getDetailCode(),
                RosterOpTypeEnum.BATCH_ROSTER_PERSON.getDetailCode(),
                RosterOpTypeEnum.BATCH_ROSTER_ADMINORG.getDetailCode(),
                RosterOpTypeEnum.COPY_ROSTER_PERSON.getDetailCode(),
                RosterOpTypeEnum.CYCLE_ROSTER_PERSON.getDetailCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ROSTERVIEW.getDetailCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH.getDetailCode(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ATTFILE_AUTO.getDetailCode())
        ) {
            return;
        }
        DateTypeAdj signDateTypeAdj = null;
        // A date-type adjustment chosen explicitly for a cycle roster is loaded once and applied
        // to every day. An id of 0 means none was chosen, and dateTypeAdj later falls back to the
        // per-file adjustment from the context. The cast needs operateInfo to be a CycleRosterBO
        // for this operation.
        if (rosterLogParam.operateType == RosterOpTypeEnum.CYCLE_ROSTER_PERSON
                && ((CycleRosterBO) rosterLogParam.operateInfo).getDateTypeAdjId() != 0) {
            signDateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(
                    ((CycleRosterBO) rosterLogParam.operateInfo).getDateTypeAdjId());
        }
        // Collects every shift boId involved: the nonzero shifts of the saved rows plus the shifts
        // of both pre-save rows for the same file and date. One history query then covers all
        // shifts that the adjustment may consult.
        Set<Long> shiftBoIdSet = Sets.newHashSet();
        Map<Long, List<DynamicObject>> fileMap = rosterValidateResult.getSuccessList().stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")));
        Map<Long, Map<Date, DynamicObject[]>> fileRosterDyMap = Maps.newHashMapWithExpectedSize(fileMap.size());
        for (Map.Entry<Long, List<DynamicObject>> fileEntry : fileMap.entrySet()) {
            Map<Date, DynamicObject[]> rosterDyMap = Maps.newHashMapWithExpectedSize(fileEntry.getValue().size());
            for (DynamicObject rosterDy : fileEntry.getValue()) {
                DynamicObject[] rosterDys = rosterDyMap.computeIfAbsent(rosterDy.getDate("rosterdate"),
                        key -> new DynamicObject[2]);
                // The same slot rule applies as in syncRosterDateType: rostertype must be 0 or 1
                // to serve as the index.
                rosterDys[rosterDy.getInt("rostertype")] = rosterDy;

                long shiftId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "shift");
                if (shiftId != 0) {
                    shiftBoIdSet.add(shiftId);
                }
                DynamicObject[] oldRosterDys = RosterContext.get().getRosterDys(fileEntry.getKey(),
                        rosterDy.getDate("rosterdate"));
                if (oldRosterDys[0] != null) {
                    shiftBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[0], "shift"));
                }
                if (oldRosterDys[1] != null) {
                    shiftBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift"));
                }
            }
            fileRosterDyMap.put(fileEntry.getKey(), rosterDyMap);
        }
        // Loads the shift versions overlapping the operation's date range together with their
        // isoff flag, keyed by shift boId. getCurrVersionDy later picks the version valid on each
        // roster date.
        Map<Long, List<DynamicObject>> shiftHisMap = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift",
                shiftBoIdSet, rosterLogParam.startDate, rosterLogParam.endDate, "isoff");
        // A single Calendar is reused for every day to work out the weekday passed to the
        // adjustment.
        Calendar calendar = Calendar.getInstance();
        List<DynamicObject> needUpdateDateTypeRosterDys = Lists.newLinkedList();
        for (Map.Entry<Long, Map<Date, DynamicObject[]>> rosterDyMapEntry : fileRosterDyMap.entrySet()) {
            Map<Date, DynamicObject[]> rosterDyMap = rosterDyMapEntry.getValue();
            for (Map.Entry<Date, DynamicObject[]> rosterEntry : rosterDyMap.entrySet()) {
                // Only the roster-view sync goes through syncRosterDateTypeAdj, and this branch
                // compares the general code rather than the detail code. Every other allowed
                // operation uses dateTypeAdj.
                if (StringUtils.equalsAny(rosterLogParam.operateType.getCode(),
                        RosterOpTypeEnum.SYNC_ROSTER_FROM_ROSTERVIEW.getCode())) {
                    syncRosterDateTypeAdj(shiftHisMap, calendar, needUpdateDateTypeRosterDys, rosterDyMapEntry, rosterEntry);
                } else {
                    dateTypeAdj(signDateTypeAdj, shiftHisMap, calendar, needUpdateDateTypeRosterDys, rosterDyMapEntry,
                            rosterEntry);
                }
            }
        }
        // The saved rows were changed in place and are written by the main save that follows. Only
        // the pre-save counterparts that are not part of this save are collected and updated
        // directly here.
        if (!needUpdateDateTypeRosterDys.isEmpty()) {
            ROSTER_HELPER.update(needUpdateDateTypeRosterDys.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 直接进行对应的数据同步操作
     * 仅支持排班视图来同步
     */
    private void syncRosterDateTypeAdj(Map<Long, List<DynamicObject>> shiftHisMap, Calendar calendar,
                                       List<DynamicObject> needUpdateDateTypeRosterDys,
                                       Map.Entry<Long, Map<Date, DynamicObject[]>> rosterDyMapEntry,
                                       Map.Entry<Date, DynamicObject[]> rosterEntry) {
        DynamicObject[] savedRosterDys = rosterEntry.getValue();
        // A saved plan row is required for the day; days where only the actual row was saved are
        // skipped.
        if (savedRosterDys[0] == null) {
            return;
        }
        // The base date type is the saved plan row's own. The shift comes from the saved plan row
        // unless the pre-save actual row has a nonzero shift, which then takes priority.
        long shiftBoId = WTCDynamicObjectUtils.getBaseDataId(savedRosterDys[0], "shift");
        long dateTypeId = WTCDynamicObjectUtils.getBaseDataId(savedRosterDys[0], "datetype");

        DynamicObject[] oldRosterDys = RosterContext.get().getRosterDys(rosterDyMapEntry.getKey(), rosterEntry.getKey());
        if (oldRosterDys[1] != null && WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift") != 0) {
            shiftBoId = WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift");
        }
        // When the context defines no adjustment for this file and date, nothing changes.
        DateTypeAdj dateTypeAdj = RosterContext.get().getDateTypeAdj(rosterDyMapEntry.getKey(), rosterEntry.getKey(), false);
        if(dateTypeAdj == null) {
            return;
        }
        DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterEntry.getKey());
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7
        // gives Monday=1 through Sunday=7; for example, Sunday 1→0→7 and Wednesday 4→3.
        calendar.setTime(rosterEntry.getKey());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
        Tuple<Long, Long> dateTypeTuple =
                dateTypeAdj.adjustDateType(rosterEntry.getKey(), dayOfWeek, 0L, dateTypeId,
                        shiftHisDy != null && shiftHisDy.getBoolean("isoff"));
        this.setDateTypeAdjResult(needUpdateDateTypeRosterDys, savedRosterDys, oldRosterDys, dateTypeTuple);
    }

    /**
     * Applies an adjustment result to both slots. For each index, the saved row, or failing that
     * the pre-save row, gets item1 as date type and item2 as date property, and its holiday is
     * cleared. Pre-save rows whose slot was not part of this save are added to
     * needUpdateDateTypeRosterDys, because the main save writes only the success list. A null
     * tuple changes nothing.
     */
    private void setDateTypeAdjResult(List<DynamicObject> needUpdateDateTypeRosterDys, DynamicObject[] savedRosterDys,
                                      DynamicObject[] oldRosterDys, Tuple<Long, Long> dateTypeTuple) {
        // 未在本次保存中的原排班数据同样更新日期类型，并加入待更新列表
        if (dateTypeTuple != null) {
            for (int i = 0; i < savedRosterDys.length; i++) {
                DynamicObject savedRosterDy = savedRosterDys[i] != null ? savedRosterDys[i] : oldRosterDys[i];
                if (savedRosterDy != null) {
                    savedRosterDy.set("dateproperty", dateTypeTuple.item2);
                    savedRosterDy.set("datetype", dateTypeTuple.item1);
                    savedRosterDy.set("holiday", "");
                }
                if (savedRosterDys[i] == null && oldRosterDys[i] != null) {
                    needUpdateDateTypeRosterDys.add(oldRosterDys[i]);
                }
            }
        }
    }

    /**
     * 进行日期类型调整
     */
    private void dateTypeAdj(DateTypeAdj signDateTypeAdj, Map<Long, List<DynamicObject>> shiftHisMap, Calendar calendar,
                             List<DynamicObject> needUpdateDateTypeRosterDys,
                             Map.Entry<Long, Map<Date, DynamicObject[]>> rosterDyMapEntry,
                             Map.Entry<Date, DynamicObject[]> rosterEntry) {
        DynamicObject[] savedRosterDys = rosterEntry.getValue();
        // isShiftChange starts true and becomes false only when the day's shift is found to match
        // the one the pre-save actual row already had.
        boolean isShiftChange = true;
        DynamicObject[] oldRosterDys = RosterContext.get().getRosterDys(rosterDyMapEntry.getKey(), rosterEntry.getKey());
        DateTypeAdj dateTypeAdj = signDateTypeAdj;
        long shiftBoId;
        // When an actual row is saved, its shift is used, falling back to the saved plan shift and
        // then the pre-save plan shift while the value is 0. The shift counts as changed if there
        // was no pre-save actual row or its shift differs. Example: old actual shift 10, new
        // actual shift 0, saved plan shift 12 → shiftBoId 12, changed.
        if (savedRosterDys[1] != null) {
            shiftBoId = WTCDynamicObjectUtils.getBaseDataId(savedRosterDys[1], "shift");
            if (shiftBoId == 0) {
                shiftBoId = savedRosterDys[0] != null ? WTCDynamicObjectUtils.getBaseDataId(savedRosterDys[0], "shift") : 0;
                if (shiftBoId == 0) {
                    shiftBoId = oldRosterDys[0] != null ? WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[0], "shift") : 0;
                }
            }
            isShiftChange = oldRosterDys[1] == null ||
                    WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift") != shiftBoId;
        } else {
            // Only the plan row was saved. Its shift is used unless a pre-save actual row with a
            // nonzero shift exists; that shift then wins and the day counts as unchanged, so only
            // a manually chosen adjustment still applies.
            shiftBoId = WTCDynamicObjectUtils.getBaseDataId(savedRosterDys[0], "shift");
            if (oldRosterDys[1] != null && WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift") != 0) {
                shiftBoId = WTCDynamicObjectUtils.getBaseDataId(oldRosterDys[1], "shift");
                isShiftChange = false;
            }
        }
        // 班次未变化且未手动选择日期类型调整时不处理
        if (!isShiftChange && signDateTypeAdj == null) {
            return;
        }
        // Without a manual adjustment, the per-file, per-date adjustment from the context is used.
        // If that is also absent, the day is left as it is.
        if (dateTypeAdj == null) {
            dateTypeAdj = RosterContext.get().getDateTypeAdj(rosterDyMapEntry.getKey(), rosterEntry.getKey(), false);
        }
        if (dateTypeAdj == null) {
            return;
        }
        DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterEntry.getKey());
        calendar.setTime(rosterEntry.getKey());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
        // The base date type here comes from RosterContext.getDateTypeId for the file and date,
        // not from the saved rows as in syncRosterDateTypeAdj.
        Tuple<Long, Long> dateTypeTuple =
                dateTypeAdj.adjustDateType(rosterEntry.getKey(), dayOfWeek, 0L,
                        RosterContext.get().getDateTypeId(rosterDyMapEntry.getKey(), rosterEntry.getKey()),
                        shiftHisDy != null && shiftHisDy.getBoolean("isoff"));
        this.setDateTypeAdjResult(needUpdateDateTypeRosterDys, savedRosterDys, oldRosterDys, dateTypeTuple);
    }

    /**
     * Marks every customer-sourced plan row as changing unless its save type is "-2"; actual rows
     * are not touched. Null plan lists are skipped, but getSaveType() must be non-null on customer
     * plan rows because equals is called on it.
     */
    public void beforeValidateData(List<RosterShiftModel> allDataList) {
        allDataList.stream().map(RosterShiftModel::getPlanRosterList)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .filter(rim -> RosterSourceEnum.CUSTOMER.getCode().equals(rim.getRosterSource()))
                .filter(rim -> !rim.getSaveType().equals("-2"))
                .forEach(rim -> rim.setChanging(true));
    }

    /**
     * 获取所有人某段时间内的所有排班数据
     *
     * @param attFileBoIds 档案b id
     * @param startDate    开始日期
     * @param endDate      结束日期
     * @return 返回结果数据
     */
    public Map<Long, Map<Date, DynamicObject[]>>
    queryRosterDataMap(Collection<Long> attFileBoIds, Date startDate, Date endDate, QFilter qFilter) {
        // Builds fileId → date → [plan, actual] for current-version rows in the inclusive range,
        // with the caller's extra filter added. days is the inclusive count (same start and end
        // gives 1) and only sizes the inner maps.
        QFilter attFileQFilter = new QFilter("attfilebase", "in", attFileBoIds);
        int days = WTCDateUtils.daysBetween(startDate, endDate) + 1;
        QFilter dateRangeQFilter = new QFilter("rosterdate", ">=", startDate)
                .and("rosterdate", "<=", endDate);
        QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter[] qFilters = {attFileQFilter, dateRangeQFilter, isCurrentVersionQFilter, qFilter};
        // getDistinctDys is applied to the queried rows before grouping, so each distinct row
        // fills its slot once.
        DynamicObject[] rosterDys =
                WTCRosterService.getDistinctDys(ROSTER_HELPER.query(RosterConst.SELECT_PROPS, qFilters));
        Map<Long, Map<Date, DynamicObject[]>> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (DynamicObject rosterDy : rosterDys) {
            // 日期进行处理,防止有时分秒等的干扰
            Date rosterDate = rosterDy.getDate("rosterdate");
            // Timestamp.equals returns false for a plain Date. Values arriving as Timestamp are
            // therefore rewrapped as a Date with the same milliseconds, so lookups with ordinary
            // Date keys find them.
            if (rosterDate instanceof Timestamp) {
                rosterDate = new Date(rosterDate.getTime());
            }
            // The outer key is attfilebase.id, and the rostertype value picks the slot; a second
            // row of the same type for one date replaces the first.
            long attFileId = rosterDy.getLong("attfilebase.id");
            Map<Date, DynamicObject[]> dateListMap =
                    retMap.computeIfAbsent(attFileId, key -> Maps.newHashMapWithExpectedSize(days));
            DynamicObject[] rosterDyArr = dateListMap.computeIfAbsent(rosterDate, key -> new DynamicObject[2]);
            // rosterType: 0:计划排班;1:实际排班
            rosterDyArr[rosterDy.getInt("rostertype")] = rosterDy;
        }
        return retMap;
    }

    /**
     * 为未设置日期类型的排班信息补充日程信息，实际排班优先取计划排班
     *
     * @param rosterShiftModels 排班模型
     */
    public void handleRosterWorkSchInfoData(List<RosterShiftModel> rosterShiftModels) {
        // An empty list returns at once. A list in which no model has a start or end date also
        // returns, below, without loading anything.
        if (rosterShiftModels.isEmpty()) {
            return;
        }
        // The query window runs from the earliest start to the latest end over all models, so one
        // schedule load and one plan query serve every person.
        LocalDate startDate = rosterShiftModels.stream().map(RosterShiftModel::getStartDate).filter(Objects::nonNull).min(Date::compareTo).map(WTCDateUtils::toLocalDate).orElse(null);
        LocalDate endDate = rosterShiftModels.stream().map(RosterShiftModel::getEndDate).filter(Objects::nonNull).max(Date::compareTo).map(WTCDateUtils::toLocalDate).orElse(null);
        if (startDate == null || endDate == null) {
            return;
        }
        // Person ids are parsed as file boIds; a non-numeric id throws NumberFormatException.
        List<Long> attFileBaseIds = rosterShiftModels.stream().map(RosterShiftModel::getRosterPerson)
                .map(RosterPersonModel::getId).map(Long::parseLong).collect(Collectors.toList());
        // With an initialised context, its precomputed schedule map is used, and the window
        // computed above is not applied to that map.
        Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfoMap = RosterContext.isInit() ?
                RosterContext.get().getRosterWorkSchInfo() :
                RosterDataService.getInstance().getRosterWorkSchInfo(attFileBaseIds, startDate, endDate);
        // Only current plan rows are loaded here; they are the first source for actual rows that
        // lack a date type.
        QFilter planQFilter = new QFilter("rostertype", "=", RosterTypeEnum.PLAN.getValue());
        Map<Long, Map<LocalDate, AttFileRosterVO>> currPlanRosterInfoMap = RosterDataService.getInstance()
                .getCurrRosterInfoMap(attFileBaseIds, startDate, endDate, planQFilter);
        for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
            long attFileBoId = Long.parseLong(rosterShiftModel.getRosterPerson().getId());
            Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = rosterWorkSchInfoMap.get(attFileBoId);
            if (rosterShiftModel.getPlanRosterList() != null && rosterWorkSchVOMap != null) {
                for (RosterInfoModel rosterInfoModel : rosterShiftModel.getPlanRosterList()) {
                    // A date type counts as missing when it is null, has a null id, or has id 0.
                    // Such plan rows take the schedule day's values, and nothing is done when the
                    // file has no schedule map.
                    if (rosterInfoModel.getDateType() == null || rosterInfoModel.getDateType().getId() == null ||
                            rosterInfoModel.getDateType().getId() == 0) {
                        this.setRosterDateInfoByWorkSch(rosterWorkSchVOMap, rosterInfoModel);
                    }
                }
            }
            if (rosterShiftModel.getRealRosterList() == null) {
                continue;
            }
            // This is null when the file has no plan rows in the window, in which case every
            // actual row falls through to the schedule.
            Map<LocalDate, AttFileRosterVO> attFileRosterVOMap = currPlanRosterInfoMap.get(attFileBoId);

            for (RosterInfoModel rosterInfoModel : rosterShiftModel.getRealRosterList()) {
                if (rosterInfoModel.getDateType() != null && rosterInfoModel.getDateType().getId() != null
                        && rosterInfoModel.getDateType().getId() != 0) {
                    continue;
                }
                LocalDate rosterLocalDate = WTCDateUtils.toLocalDate(rosterInfoModel.getRosterDate());
                AttFileRosterVO attFileRosterVO = attFileRosterVOMap != null ? attFileRosterVOMap.get(rosterLocalDate) : null;
                if (attFileRosterVO != null) {
                    // 如果有计划排班， 则取计划排班的日期类型
                    this.setRosterDateInfoByPlanData(rosterInfoModel, attFileRosterVO);
                }
                // The date type is still missing after the plan lookup, for example because there
                // is no plan row that day or the plan row itself had none, so the schedule is the
                // fallback.
                if (rosterInfoModel.getDateType() != null && rosterInfoModel.getDateType().getId() != null
                        && rosterInfoModel.getDateType().getId() != 0) {
                    continue;
                }
                // 日期设置默认日期
                if (rosterWorkSchVOMap != null) {
                    this.setRosterDateInfoByWorkSch(rosterWorkSchVOMap, rosterInfoModel);
                }
            }
        }
    }

    private void setRosterDateInfoByPlanData(RosterInfoModel rosterInfoModel, AttFileRosterVO attFileRosterVO) {
        // The VO map was built from a plan-only query, so its plan BO is the plan row for that
        // day. Work schedule, date types, attributes and holiday are copied, while the changing
        // flag is left as it was.
        RosterBO rosterBO = attFileRosterVO.getRosterBO(RosterTypeEnum.PLAN.getValue());
        rosterInfoModel.setWorkSchId(String.valueOf(rosterBO.getWorkSchId()));
        rosterInfoModel.setDateType(rosterBO.getDateType());
        rosterInfoModel.setDateAttribute(rosterBO.getDateProp());
        rosterInfoModel.setOriginDateType(rosterBO.getOriginDateType());
        rosterInfoModel.setOriginDateProp(rosterBO.getOriginDateProp());
        rosterInfoModel.setHoliday(rosterBO.getHoliday());
    }

    private void setRosterDateInfoByWorkSch(Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap, RosterInfoModel rosterInfoModel) {
        // Looks up the schedule day by the model's roster date; with no entry the model is
        // unchanged. When filled, changing is set to false as well, unlike the plan-based copy.
        RosterWorkSchVO rosterWorkSchVO = rosterWorkSchVOMap.get(WTCDateUtils.toLocalDate(rosterInfoModel.getRosterDate()));
        if (rosterWorkSchVO != null) {
            rosterInfoModel.setWorkSchId(String.valueOf(rosterWorkSchVO.getWorkSchId()));
            rosterInfoModel.setDateType(rosterWorkSchVO.getDateType());
            rosterInfoModel.setDateAttribute(rosterWorkSchVO.getDateProp());
            rosterInfoModel.setOriginDateType(rosterWorkSchVO.getOriginDateType());
            rosterInfoModel.setOriginDateProp(rosterWorkSchVO.getOriginDateProp());
            rosterInfoModel.setHoliday(rosterWorkSchVO.getHoliday());
            rosterInfoModel.setChanging(false);
        }
    }

    /**
     * 检查是否开启了计划排班
     */
    public boolean isEnablePlanRoster() {
        return  true;
    }

    /**
     * 查询对应的班次关系信息
     */
    public Map<Long, List<RosterShiftModel>> queryRosterShiftModelsOfAdminOrg(Collection<Long> adminOrgIds,
                                                                              Date startDate,
                                                                              Date endDate,
                                                                              Map<Long, List<RosterPersonModel>> rosterPersonOrgMap) {
        // Returns adminOrgId → roster models. Persons with actual rows in the range get models
        // built from those rows, and every listed person without such rows gets an empty model, so
        // each requested org ends up with a list, possibly empty.
        Map<Long, List<RosterShiftModel>> retMap = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
        // Only current versions with datastatus "1" are read.
        QFilter dataValidQFilter = WTCHisServiceHelper.isCurrentVersion(true)
                .and(WTCHisServiceHelper.statusInQFilter("datastatus", new String[]{"1"}));
        QFilter dateRangeQFilter = new QFilter("rosterdate", ">=", startDate);
        dateRangeQFilter.and(new QFilter("rosterdate", "<=", endDate));
        // Rows are limited both to files listed in rosterPersonOrgMap and, further down, to files
        // whose affiliated admin org is among the requested ones.
        QFilter fileIdQFilter = new QFilter("attfilebase", "in",
                rosterPersonOrgMap.values().stream().flatMap(Collection::stream).map(RosterPersonModel::getAttFileBaseBoId).collect(Collectors.toList()));
        // 查询行政组织下的实际排班
        QFilter rosterTypeQFilter = new QFilter("rostertype", "=", RosterTypeEnum.ACTUAL.getValue());
        QFilter adminOrgQFilter = new QFilter("attfilebase.affiliateadminorg.id", "in", adminOrgIds);
        DynamicObject[] rosterPersonDys = WTCRosterService.getDistinctDys(ROSTER_HELPER
                .loadDynamicObjectArray(new QFilter[]{dataValidQFilter, dateRangeQFilter, rosterTypeQFilter, adminOrgQFilter,
                        fileIdQFilter}));
        // Flat lookup of person models by file boId; a person listed under two orgs keeps the last
        // model seen.
        Map<Long, RosterPersonModel> rosterPersonModelMap = rosterPersonOrgMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(RosterPersonModel::getAttFileBaseBoId, Function.identity(), (v1, v2) -> v2));
        Map<Long, RosterShiftModel> rosterShiftModelMap = convertPersonDy2Model(rosterPersonDys, rosterPersonModelMap);
        // 查询排班存在的数据，不存在的则进行新增
        Map<Long, List<DynamicObject>> personDyAdminOrgMap = Arrays.stream(rosterPersonDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("attfilebase.affiliateadminorg.id")));
        for (Map.Entry<Long, List<DynamicObject>> entry : personDyAdminOrgMap.entrySet()) {
            List<RosterShiftModel> rosterShiftModels = retMap.computeIfAbsent(entry.getKey(), key -> Lists.newLinkedList());
            Set<Long> attFileBoIdSet =
                    entry.getValue().stream().map(dy -> dy.getLong("attfilebase.boid")).collect(Collectors.toSet());
            for (Long attFileBoId : attFileBoIdSet) {
                rosterShiftModels.add(rosterShiftModelMap.get(attFileBoId));
            }
        }
        // This second pass covers every requested org, including those with no rows. It appends a
        // new RosterShiftModel for each listed person whose file boId is not yet in that org's
        // list.
        for (Long adminOrgId : adminOrgIds) {
            List<RosterShiftModel> rosterShiftModels = retMap.computeIfAbsent(adminOrgId, key -> Lists.newLinkedList());
            Set<Long> boIdSet = rosterShiftModels.stream()
                    .map(RosterShiftModel::getRosterPerson)
                    .map(RosterPersonModel::getAttFileBaseBoId).collect(Collectors.toSet());
            // 进行该行政组织的新信息添加
            List<RosterPersonModel> rosterPersonModels = rosterPersonOrgMap.get(adminOrgId);
            if (!CollectionUtils.isEmpty(rosterPersonModels)) {
                rosterShiftModels.addAll(rosterPersonModels.stream().filter(rpm -> !boIdSet.contains(rpm.getAttFileBaseBoId()))
                        .map(RosterShiftModel::new).collect(Collectors.toList()));
            }
        }
        LOG.info("RosterDataService.queryRosterShiftModelsOfAdminOrg.retMap.size:{}", retMap.size());
        return retMap;
    }

    /**
     * 将排班数据按考勤档案转换为排班模型
     */
    public Map<Long, RosterShiftModel> convertPersonDy2Model(DynamicObject[] rosterPersonDys, Map<Long, RosterPersonModel> rosterPersonMap) {
        // Date type ids from both columns are gathered first so that DateTypeService is called
        // once. Each row then becomes a RosterInfoModel attached to its file's model, which is
        // created on first sight with the person looked up by attfilebase.id. Plan rows go to the
        // plan list and every other roster type goes to the real list.
        Map<Long, RosterShiftModel> rosterShiftModelMap = Maps.newHashMapWithExpectedSize(rosterPersonMap.size());
        List<Long> dateTypeIds = Lists.newArrayListWithExpectedSize(rosterPersonDys.length * 2);
        for (DynamicObject rosterDy : rosterPersonDys) {
            dateTypeIds.add(rosterDy.getLong("datetype.id"));
            dateTypeIds.add(rosterDy.getLong("orgindatetype.id"));
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds);
        for (DynamicObject rosterPersonDy : rosterPersonDys) {
            RosterInfoModel rosterInfoModel = this.convertPersonDy2Model(dateTypeMap, rosterPersonDy);
            long attFileId = rosterPersonDy.getLong("attfilebase.id");
            String rosterType = rosterPersonDy.getString("rostertype");
            RosterShiftModel rosterShiftModel = rosterShiftModelMap.computeIfAbsent(attFileId,
                    key -> new RosterShiftModel(rosterPersonMap.get(attFileId)));
            if (RosterTypeEnum.PLAN.getValue().equals(rosterType)) {
                rosterShiftModel.getPlanRosterList().add(rosterInfoModel);
            } else {
                rosterShiftModel.getRealRosterList().add(rosterInfoModel);
            }
        }
        return rosterShiftModelMap;
    }

    /**
     * Copies one loaded roster row into a RosterInfoModel. hasRoster is forced to true, the date
     * is also formatted as yyyy-MM-dd into rosterDateStr, the shift id is stored as a string, and
     * both date types resolve through the batch map.
     */
    private RosterInfoModel convertPersonDy2Model(Map<Long, DateType> dateTypeMap, DynamicObject rosterPersonDy) {
        RosterInfoModel rosterInfoModel = new RosterInfoModel();
        rosterInfoModel.setId(rosterPersonDy.getString("id"));
        rosterInfoModel.setBoId(rosterPersonDy.getString("boid"));
        rosterInfoModel.setHasRoster(Boolean.TRUE);
        Date date = rosterPersonDy.getDate("rosterdate");
        rosterInfoModel.setRosterDate(date);
        rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
        rosterInfoModel.setLock(rosterPersonDy.getBoolean("islock"));
        rosterInfoModel.setPlanComplete(rosterPersonDy.getBoolean("plancomplete"));
        rosterInfoModel.setRosterType(rosterPersonDy.getString("rostertype"));
        rosterInfoModel.setRosterSource(rosterPersonDy.getString("rostersource"));
        rosterInfoModel.setHoliday(rosterPersonDy.getString("holiday"));
        rosterInfoModel.setDateType(dateTypeMap.get(rosterPersonDy.getLong("datetype.id")));
        rosterInfoModel.setDateAttribute(DateAttribute.fromById(rosterPersonDy.getLong("dateproperty.id")));
        rosterInfoModel.setShiftBoId(String.valueOf(rosterPersonDy.getLong("shift.id")));
        rosterInfoModel.setChanging(rosterPersonDy.getBoolean("ischange"));
        rosterInfoModel.setWorkSchId(rosterPersonDy.getString("workschedule"));
        rosterInfoModel.setOriginDateType(dateTypeMap.get(rosterPersonDy.getLong("orgindatetype.id")));
        rosterInfoModel.setOriginDateProp(DateAttribute.fromById(rosterPersonDy.getLong("orgindateproperty.id")));
        return rosterInfoModel;
    }

    /**
     * 保存行政组织排班数据
     */
    public void saveAdminOrgRoster(List<DynamicObject> rosterOrgDyList) {
        // The transaction is opened even for an empty list. When there are rows, they are saved
        // through the non-time-history save of wts_orgroster, and any failure marks rollback and
        // is rethrown as KDBizException with the original message.
        TXHandle txHandle = TX.required();
        try {
            if (!rosterOrgDyList.isEmpty()) {
                WTCCommonHisService.saveNotTimeHisModelData(rosterOrgDyList.toArray(new DynamicObject[0]),
                        "wts_orgroster");
            }
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("saveAdminOrgRoster.error", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
    }

    public boolean isEnableFrozen() {
        // Returns true only when the frozen-period switch is not FALSE and the cached app
        // parameter "schedule" is Boolean.TRUE. A null switch does not stop the check, and a
        // schedule value of any other type counts as off.
        Boolean frozenOpen = SystemParamQueryUtil.isFrozenOpen();
        // 未开启冻结期间时直接返回
        if(Boolean.FALSE.equals(frozenOpen)){
            return false;
        }
        Object schedule = WTTESystemParamQueryUtil.loadAppParameterFromCache("schedule");
        LOG.info("RosterDataService.isEnableFrozen schedule:{}", schedule);
        Boolean isOpenSchedule = Boolean.FALSE;
        if (schedule instanceof Boolean) {
            isOpenSchedule = (Boolean) schedule;
        }
        return Boolean.TRUE.equals(isOpenSchedule);
    }

    /**
     * 查询每个考勤档案的冻结期间信息
     * 如果对应的档案无对应的冻结期间，则不会返回
     */
    public Map<Long, Map<Date, Date>> queryAttFileFrozenData(Collection<Long> attFileBaseBoIdList) {
        if (isEnableFrozen()) {
            // Frozen scopes come from a remote service called by name and are cast unchecked to
            // fileBoId → (Date → Date). With freezing disabled, an empty map is returned, so every
            // file looks as if it has no frozen scope.
            return (Map<Long, Map<Date, Date>>)
                    WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService", "queryFrozenScopeByFileBoId"
                            , new Object[]{new ArrayList<>(attFileBaseBoIdList)});
        }
        return new HashMap<>(0);
    }

    /**
     * 查询考勤人员id
     * 该方法，是查询当前已有数据信息，如需支持历史信息，请将beCurrent设置为false
     *
     * @param attFileBoIds 档案boId
     * @return key为档案boId,value为考勤人员id
     */
    public Map<Long, Long> queryAttPersonIds(Collection<Long> attFileBoIds) {
        // Reads current versions only, with no authorisation check and usable status "0" or "-1",
        // and maps each file boid to its attperson id. An empty input returns an empty map without
        // a query.
        Map<Long, Long> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return retMap;
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(Sets.newHashSet(attFileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        attFileQueryParam.setProperties("attperson.id,boid");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        for (DynamicObject attFileDy : attFileDys) {
            retMap.put(attFileDy.getLong("boid"), attFileDy.getLong("attperson.id"));
        }
        return retMap;
    }

    /**
     * 查询考勤档案在日期范围内的版本数据
     *
     * @param properties 属性字段
     * @param attFileBoIds     档案id
     * @param startDate  开始日期
     * @param endDate    结束日期
     * @return 返回结果，key为档案b id,value为档案版本数据
     */
    public Map<Long, DynamicObject> queryAttFileVersionMap(String properties, Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        Map<Long, DynamicObject> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return retMap;
        }
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // Asks for versions in the date range rather than current ones. boid is appended when the
        // property string does not contain it, because the map is keyed by boid; the test is a
        // substring match, so a property such as attfilebase.boid already satisfies it.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(Sets.newHashSet(attFileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setStartDate(startDate);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setAttStatus(null);
        if (!properties.contains("boid")) {
            properties = properties + "," + "boid";
        }
        attFileQueryParam.setProperties(properties);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        // One page starting at 0, with a size equal to the number of requested ids, is read. When
        // several versions of one boid come back, the last one read is kept.
        Page<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance()
                .queryAttFileF7WithPerm(attFileQueryParam, 0, attFileBoIds.size());
        for (DynamicObject attFileDy : attFileDys.getListRecords()) {
            retMap.put(attFileDy.getLong("boid"), attFileDy);
        }
        return retMap;
    }

    /**
     * 查询该行政组织下仍旧有效的档案boId信息
     */
    public List<Long> queryAdminOrgIds(Collection<Long> adminOrgIds, long orgId) {
        // Returns file boIds, not org ids, of current files whose affiliated admin org is in the
        // set. An orgId of 0 adds no org restriction, and usable status is not filtered here,
        // unlike the other file queries.
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return new ArrayList<>(0);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAffiliateAdminOrgSetIds(Sets.newHashSet(adminOrgIds));
        if (orgId != 0) {
            attFileQueryParam.setOrgId(orgId);
        }
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties("boid");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return attFileDys.stream().map(attFileDy -> attFileDy.getLong("boid")).collect(Collectors.toList());
    }

    /**
     * 获取排班数据模型信息
     *
     * @param rosterAdminOrgModels 行政组织排班信息
     * @param adminOrgIds          行政组织ids
     * @param startDate            起始日期
     * @param endDate              截至日期
     * @param rosterPersonMap      排班人信息
     * @return 排班数据模型信息
     */
    public List<RosterShiftModel> getRosterShiftModels(List<RosterAdminOrgModel> rosterAdminOrgModels,
                                                       List<Long> adminOrgIds,
                                                       Date startDate,
                                                       Date endDate,
                                                       Map<Long, List<RosterPersonModel>> rosterPersonMap) {
        // 获取对应起始结束日期的排班数据
        Map<Long, List<RosterShiftModel>> adminOrgDataMap = getInstance()
                .queryRosterShiftModelsOfAdminOrg(adminOrgIds, startDate, endDate, rosterPersonMap);
        // 行政组织排班信息关联数据
        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            // Only org models whose id is among adminOrgIds are merged. days is the gap between
            // the org model's start and end dates and only sizes each person's new list.
            if (!adminOrgIds.contains(Long.parseLong(rosterAdminOrgModel.getId()))) {
                continue;
            }
            int days = WTCDateUtils.daysBetween(rosterAdminOrgModel.getStartDate(), rosterAdminOrgModel.getEndDate());
            long adminOrgId = Long.parseLong(rosterAdminOrgModel.getId());
            List<RosterShiftModel> rosterShiftModels = adminOrgDataMap.get(adminOrgId);
            // Orgs for which the query returned no list are skipped.
            if (rosterShiftModels == null) {
                continue;
            }
            LOG.info("RosterDataService.getRosterShiftModels.start.adminOrgId:{},rosterShiftModeList.size:{}",
                    adminOrgId, rosterShiftModels.size());
            for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
                fillPersonRosterInfoOfAdminOrg(rosterAdminOrgModel, days, rosterShiftModel);
            }
            LOG.info("RosterDataService.getRosterShiftModels.end.adminOrgId:{},rosterShiftModeList.size:{}",
                    adminOrgId, rosterShiftModels.size());
        }
        // All org lists are flattened, including those of orgs that had no org model above. Date
        // information is then filled in from plan rows and schedules before the list is returned.
        List<RosterShiftModel> allPersonData = adminOrgDataMap.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toList());
        // 日程信息的处理
        getInstance().handleRosterWorkSchInfoData(allPersonData);
        return allPersonData;
    }

    /**
     * 进行数据填充
     *
     * @param rosterAdminOrgModel 行政组织排班数据
     * @param days                差异天数
     * @param rosterShiftModel    排班模型关联数据
     */
    private void fillPersonRosterInfoOfAdminOrg(RosterAdminOrgModel rosterAdminOrgModel, int days,
                                                RosterShiftModel rosterShiftModel) {
        // Rebuilds the person's actual list from the org's added or modified entries only.
        // Existing actual rows not matched by such an entry, or matched but not added, are dropped
        // from the model.
        List<RosterInfoModel> realRosterList = rosterShiftModel.getRealRosterList();
        List<RosterInfoModel> newRealRosterList = Lists.newArrayListWithCapacity(days);

        Map<String, String> delAdminOrgRosterMap = rosterAdminOrgModel.getDelAdminOrgRosterMap();
        for (RosterInfoModel rosterInfoModel : rosterAdminOrgModel.getAdminOrgRosterList()) {
            if (!rosterInfoModel.isAddOrMod()) {
                continue;
            }
            RosterInfoModel cloneRosterInfoModel = null;
            // Matches on Date.equals of the roster date; the first match wins.
            for (RosterInfoModel infoModel : realRosterList) {
                if (rosterInfoModel.getRosterDate().equals(infoModel.getRosterDate())) {
                    cloneRosterInfoModel = infoModel;
                    break;
                }
            }
            boolean isAddNew = false;
            // No actual row exists for the day, so a new actual model with save type "2" is
            // created and added.
            if (cloneRosterInfoModel == null) {
                cloneRosterInfoModel = new RosterInfoModel();
                cloneRosterInfoModel.setSaveType("2");
                cloneRosterInfoModel.setRosterType(RosterTypeEnum.ACTUAL.getValue());
                isAddNew = true;
            } else if (cloneRosterInfoModel.isEmptyShift()) {
                cloneRosterInfoModel.setSaveType("3");
                isAddNew = true;
                // 有新数据，则进行数据更新,否则不管
            } else if (!StringUtils.isBlank(rosterInfoModel.getShiftBoId()) &&
                    !StringUtils.equals(rosterInfoModel.getShiftBoId(), "0")) {
                cloneRosterInfoModel.setSaveType("1");
            }
            // 说明是从排班数据中进行的删除，需要进行新增,排班信息还是要留着
            else {
                // The org entry has no shift. If the deleted shift recorded for this date string
                // equals the person's current shift, the model is marked "3" and added; otherwise
                // it is left out. Example: deleted "42" and person shift "42" → kept with "3";
                // person shift "7" → dropped.
                String delShiftBoId = delAdminOrgRosterMap.get(rosterInfoModel.getRosterDateStr());
                if (StringUtils.equals(delShiftBoId, cloneRosterInfoModel.getShiftBoId())) {
                    cloneRosterInfoModel.setSaveType("3");
                    isAddNew = true;
                }
            }
            // Shift, date and source are overwritten on every matched or created model, including
            // those not added, so a blank or "0" shift from the org entry is copied too.
            cloneRosterInfoModel.setShiftBoId(rosterInfoModel.getShiftBoId());
            cloneRosterInfoModel.setRosterDate(rosterInfoModel.getRosterDate());
            cloneRosterInfoModel.setRosterDateStr(rosterInfoModel.getRosterDateStr());
            cloneRosterInfoModel.setRosterSource(RosterSourceEnum.ADMINORG.getCode());
            if (isAddNew) {
                newRealRosterList.add(cloneRosterInfoModel);
            }
        }
        rosterShiftModel.setRealRosterList(newRealRosterList);
    }

    public Map<Long, String> queryPersonImgMap(List<Long> personIds) {
        // Maps each person id to the headsculpture field read from hrpi_person; ids without a
        // record get no entry.
        Map<Long, String> retMap = Maps.newHashMapWithExpectedSize(personIds.size());
        List<DynamicObject> hrPersonDys = HRPIMServiceImpl.getInstance()
                .listFieldsFilterInfoBatch("id", personIds,
                        "headsculpture", null, "hrpi_person");
        for (DynamicObject hrPersonDy : hrPersonDys) {
            retMap.put(hrPersonDy.getLong("id"), hrPersonDy.getString("headsculpture"));
        }
        return retMap;
    }

    public Map<Long, Map<Date, DynamicObject>> queryOrgRosterData(Collection<Long> adminOrgIds, Date startDate,
                                                                  Date endDate) {
        Map<Long, Map<Date, DynamicObject>> returnDataMap = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
        // Reads current-version org roster rows in the inclusive date range, ordered by adminorg
        // and rosterdate, so each org's LinkedHashMap iterates by date.
        QFilter dateQFilter = this.getDateFilter(startDate, endDate);
        QFilter adminOrgQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        adminOrgQFilter.and(new QFilter("adminorg", "in", adminOrgIds));
        DynamicObject[] orgRosterDys = ORG_HELPER.queryOriginalArray(ORG_ROSTER_SELECT_PROPERTY,
                new QFilter[]{adminOrgQFilter, dateQFilter}, "adminorg,rosterdate");
        for (DynamicObject orgRosterDy : orgRosterDys) {
            long adminOrgId = orgRosterDy.getLong("adminorg");
            Map<Date, DynamicObject> orgRosterMap =
                    returnDataMap.computeIfAbsent(adminOrgId, key -> Maps.newLinkedHashMap());
            // 时 分 秒等转换,双重保障
            Date rosterDate = orgRosterDy.getDate("rosterdate");
            // Any Date subclass, such as java.sql.Timestamp, is rewrapped as a plain Date with the
            // same milliseconds, so the map keys compare with equals.
            if (rosterDate != null && rosterDate.getClass() != Date.class) {
                rosterDate = new Date(rosterDate.getTime());
            }
            DynamicObject oldOrgRosterDy = orgRosterMap.get(rosterDate);
            if (oldOrgRosterDy == null) {
                orgRosterMap.put(rosterDate, orgRosterDy);
                continue;
            }
            // When an org has two rows for one date, the one with the later modifytime wins. If
            // either time is null, the first row read is kept.
            Date oldTime = oldOrgRosterDy.getDate("modifytime");
            Date time = orgRosterDy.getDate("modifytime");
            if (oldTime != null && time != null && oldTime.before(time)) {
                orgRosterMap.put(rosterDate, orgRosterDy);
            }
        }
        return returnDataMap;
    }

    private QFilter getDateFilter(Date startDate, Date endDate) {
        // Both bounds are inclusive.
        QFilter dateQFilter = new QFilter("rosterdate", ">=", startDate);
        dateQFilter.and(new QFilter("rosterdate", "<=", endDate));
        return dateQFilter;
    }


    /**
     * 查询班次各个版本信息
     */
    public List<ShiftInfoVo> queryShiftHisInfoByBoId(Set<Long> shiftBoIdSet) {
        LOG.info("RosterValidateService.queryShiftInfo shiftBoIdSet:{}", shiftBoIdSet);
        // Returns one ShiftInfoVo per shift version with a valid data status for the given boIds,
        // so a boId can appear several times; getShiftVersionInfo then picks one by date.
        List<ShiftInfoVo> list = Lists.newArrayListWithExpectedSize(shiftBoIdSet.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_shift");
        QFilter filter = new QFilter("boid", "in", shiftBoIdSet);
        QFilter hisFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        DynamicObject[] shiftDyArr =
                helper.query(RosterConst.SHIFT_QUERY_PROS,
                        new QFilter[]{filter, hisFilter});
        for (DynamicObject dynamicObject : shiftDyArr) {
            int startTime = dynamicObject.getInt("shiftstart");
            int endTime = dynamicObject.getInt("shiftend");
            Date effStartDate = dynamicObject.getDate("bsed");
            Date effEndDate = dynamicObject.getDate("bsled");
            Date effFirstStartDate = dynamicObject.getDate("firstbsed");
            String startTimeRef = dynamicObject.getString("referencestartday");
            String endTimeRef = dynamicObject.getString("referenceendday");
            boolean offNonPlan = dynamicObject.getBoolean("offnonplan");
            ShiftInfoVo shiftInfoVo = new ShiftInfoVo();
            shiftInfoVo.setId(dynamicObject.getLong("id"));
            shiftInfoVo.setBoid(dynamicObject.getLong("boid"));
            shiftInfoVo.setNumber(dynamicObject.getString("number"));
            shiftInfoVo.setName(dynamicObject.getString("name"));
            shiftInfoVo.setEffStartDate(effStartDate);
            shiftInfoVo.setEffEndDate(effEndDate);
            shiftInfoVo.setEffFirstStartDate(effFirstStartDate);
            // For shifts with offNonPlan false, a start or end time whose reference is anything
            // other than TODAY gets 86400 added. For example, an end time of 21600 becomes 108000.
            // Shifts with offNonPlan true leave both times unset.
            if (!offNonPlan) {
                // 非当日参考的时间加上一天的秒数
                shiftInfoVo.setStartTime(RefDateType.TODAY.code.equalsIgnoreCase(startTimeRef)
                        ? startTime : startTime + 86400);
                shiftInfoVo.setEndTime(RefDateType.TODAY.code.equalsIgnoreCase(endTimeRef)
                        ? endTime : endTime + 86400);
            }
            shiftInfoVo.setOffNonPlan(offNonPlan);
            list.add(shiftInfoVo);
        }
        return list;
    }

    /**
     * 获取排班信息班次对应的版本信息
     */
    public ShiftInfoVo getShiftVersionInfo(List<ShiftInfoVo> shiftInfoVoList, Date date) {
        // A null or empty list returns null.
        if (CollectionUtils.isEmpty(shiftInfoVoList)) {
            return null;
        }
        for (ShiftInfoVo shiftInfoVo : shiftInfoVoList) {
            // Returns the first version whose effective start and end both enclose the date,
            // inclusive. The roster date is written onto that shared VO before it is returned, so
            // a later call on the same list overwrites it.
            if (shiftInfoVo.getEffStartDate().compareTo(date) <= 0 &&
                    shiftInfoVo.getEffEndDate().compareTo(date) >= 0) {
                shiftInfoVo.setRosterDate(date);
                return shiftInfoVo;
            }
        }
        return null;
    }

    public Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, String>> getShiftEarliestEffDate(Set<Long> shiftBoIdSet) {
        // Maps each shift boId to its first effective date and name, using current versions with a
        // non-null firstbsed. Collectors.toMap throws IllegalStateException if one boId has two
        // current versions.
        HRBaseServiceHelper shiftService = new HRBaseServiceHelper("wtbd_shift");
        QFilter filter = new QFilter("boid", "in", shiftBoIdSet);
        filter.and(WTCHisServiceHelper.isCurrentVersion(true));
        // 过滤首次生效日期为空的班次
        filter.and("firstbsed", "!=", null);
        DynamicObject[] shiftDys = shiftService.query(QUERY_SHIFT_EARLIEST_EFF_DATE, new QFilter[]{filter});
        return Arrays.stream(shiftDys).collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> new kd.wtc.wtbs.common.util.Tuple<Date, String>(dy.getDate("firstbsed"), dy.getString("name"))));
    }

    /**
     * 获取考勤档案的数据权限过滤条件，超级用户返回null
     */
    public QFilter getAttFileAuthQFilter() {
        // A super user gets null, meaning no data restriction. Everyone else gets the data rule
        // for the current user on wtp_attfilebase in the wtam app, which may itself be null.
        if (PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            return null;
        }
        QFilter qFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(RequestContext.get().getCurrUserId(), "wtam",
                        "wtp_attfilebase", "47150e89000000ac",
                        new HashMap<>(0));
        if (qFilter != null) {
            LOG.info("RosterDataService.getAttFileAuthQFilter:{}", qFilter.toString());
        }
        return qFilter;
    }

    public DynamicObject[] getPersonRoster(QFilter filter) {
        // Loads full roster rows for the caller's filter and passes them through getDistinctDys.
        DynamicObject[] dynamicObjects = ROSTER_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        return WTCRosterService.getDistinctDys(dynamicObjects);
    }

    public List<DynamicObject> genPersonRoster(List<DynamicObject> dynamicObjectList) {
        // Copies the listed fields into fresh empty roster objects, one per input; the id is not
        // copied. Reference fields are reduced to their ids, and workschedule is set only when its
        // string is non-empty, where Long.parseLong throws NumberFormatException on a non-numeric
        // value.
        List<DynamicObject> list = new ArrayList<>(dynamicObjectList.size());
        for(DynamicObject dynamicObject:dynamicObjectList){
            DynamicObject dy = ROSTER_HELPER.generateEmptyDynamicObject();
            dy.set("boid", dynamicObject.getLong("boid"));
            dy.set("attfilebase", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfilebase"));
            dy.set("attperson", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attperson"));
            dy.set("rostertype", dynamicObject.getString("rostertype"));
            dy.set("rosterdate", dynamicObject.getDate("rosterdate"));
            dy.set("islock", dynamicObject.getBoolean("islock"));
            dy.set("plancomplete", dynamicObject.getBoolean("plancomplete"));
            dy.set("rostersource", dynamicObject.get("rostersource"));
            dy.set("holiday", dynamicObject.getString("holiday"));
            dy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "datetype"));
            dy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "dateproperty"));
            dy.set("orgindatetype", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "orgindatetype"));
            dy.set("orgindateproperty", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "orgindateproperty"));
            dy.set("ischange", dynamicObject.getBoolean("ischange"));
            if(HRStringUtils.isNotEmpty(dynamicObject.getString("workschedule"))){
                dy.set("workschedule", Long.parseLong(dynamicObject.getString("workschedule")));
            }
            dy.set("shift", WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "shift"));
            list.add(dy);
        }
        return list;
    }

    public HasPermOrgResult getRosterPermResult() {
        // Returns the orgs the current user has permission for on wtp_attfilebase in the wtam app;
        // getDefaultOrgId reads it.
        return WTCBizDataPermissionServiceImpl.getInstance()
                .getAllPermOrgs("wtam",
                        "wtp_attfilebase");
    }

    public long getDefaultOrgId() {
        // Picks a default org. The request's org is returned if the org view "26" has unit info
        // for it. Otherwise, a user with all-org permission gets the smallest id among all orgs of
        // that view, and any other user gets the smallest permitted org id, or 0 when there is
        // none. The lists are sorted in place.
        long orgId = RequestContext.get().getOrgId();
        // 当前组织属于组织视图时直接返回
        if (WTCCollections.isNotEmpty(OrgViewServiceHelper
                .getOrgUnitInfo(orgId, "26"))) {
            return orgId;
        }
        HasPermOrgResult rosterPermResult = this.getRosterPermResult();
        // 如果有所有权限，则返回全局最小的组织的
        if (rosterPermResult.hasAllOrgPerm()) {
            List<Long> allOrgs = OrgUnitServiceHelper.getAllOrg("26");
            Collections.sort(allOrgs);
            if (WTCCollections.isNotEmpty(allOrgs)) {
                return allOrgs.get(0);
            }
        }
        if (WTCCollections.isEmpty(rosterPermResult.getHasPermOrgs())) {
            return 0;
        } else {// 权限组织逻辑排序，然后返回一个最小的
            rosterPermResult.getHasPermOrgs().sort(Long::compareTo);
            return rosterPermResult.getHasPermOrgs().get(0);
        }
    }

    /**
     * 获取考勤档案在日期范围内的各版本数据，key为档案boId
     */
    public Map<Long, List<DynamicObject>> getAttFileVersionsMap(Collection<Long> attFileBaseBoIdSet, Date startDate,
                                                                Date endDate, boolean authCheck) {
        // Returns fileBoId → versions in the date range, with any attendance status and usable
        // status. Because the query is ordered by bsed, each list is in effective-date order;
        // authCheck is passed straight through.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties(
                AttFileQueryParam.baseProperties + ","
                        + "org,org.id,org.name,org.number,"
                        + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                        + "empgroup,empgroup.id,empgroup.number,empgroup.name,"
                        + "dependency,dependency.id,dependency.number,dependency.name,"
                        + "dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,"
                        + "workplace,workplace.id,workplace.number,workplace.name,"
                        + "atttag.id,atttag.number,atttag.name");
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBaseBoIdSet));
        attFileQueryParam.setStartDate(startDate);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setOrderBy("bsed");
        attFileQueryParam.setAuthCheck(authCheck);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * 根据考勤档案id查询对应的考勤档案boId
     */
    public LinkedHashMap<Long, Long> queryAttFileBoIdsByFileIds(Collection<Long> attFileIds) {
        // Maps file boid to file id for the given version ids, in number order, with no
        // authorisation check and usable status "0" or "-1". If two ids share a boid, the later id
        // wins but keeps the first insertion position. Empty input returns an empty map.
        LinkedHashMap<Long, Long> retMap = Maps.newLinkedHashMapWithExpectedSize(attFileIds.size());
        if (CollectionUtils.isEmpty(attFileIds)) {
            return retMap;
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setqFilter(new QFilter("id", "in", attFileIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties("id,boid");
        attFileQueryParam.setOrderBy("number");
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        for (DynamicObject attFileDy : attFileDys) {
            retMap.put(attFileDy.getLong("boid"), attFileDy.getLong("id"));
        }
        return retMap;
    }


    public Map<Long, String> queryHolidayNameMap(Collection<Long> holidayIdColl) {
        // Maps holiday id to name for the given ids; ids without a record are absent.
        HRBaseServiceHelper holidayServiceHelper = new HRBaseServiceHelper("wtbd_holiday");
        QFilter filter = new QFilter("id", "in", holidayIdColl);
        DynamicObject[] holidayDys = holidayServiceHelper.queryOriginalArray("id,name", new QFilter[]{filter});
        return Arrays.stream(holidayDys).collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> dy.getString("name")));
    }

    public QFilter getAttFileUsableQFilter(String attFileKey) {
        // An empty key gives usablestatus = "0" on the queried entity itself. Otherwise the field
        // is prefixed, for example "attfilebase" → attfilebase.usablestatus = "0".
        return new QFilter(HRStringUtils.isEmpty(attFileKey) ? "usablestatus" : attFileKey + "."
                + "usablestatus", "=", "0");
    }
}
