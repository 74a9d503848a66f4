/*
 * Builds the data for a roster grid in two modes. The first is a page of attendance-file persons,
 * each with planned and actual shift cells per date. The second is a list of administrative
 * organizations, each with shift cells per date. The person path gathers file versions, duty
 * shifts, shift history versions, frozen scopes, holiday names, extension-validation failures and
 * pending external shift-bill dates. It then lets RosterService pad and summarise each person's
 * cells before setting per-cell flags. The organization path resolves permitted organizations,
 * caps them at 100 and totals shift time per date. Both paths read input keys from the caller's
 * resultMap and write their output into it.
 */
package kd.wtc.wts.formplugin.web.roster.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.swshift.SwShiftBillService;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.RosterSummaryDTO;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

public class RosterSearchService {
    /**
     * Resolved once from the application-context bean lookup when the class initializes.
     * getInstance hands back this same object, so the service keeps no per-request state in
     * fields.
     */
    private static final RosterSearchService INSTANCE = WTCAppContextHelper.getBean(RosterSearchService.class);

    public static RosterSearchService getInstance() {
        return INSTANCE;
    }

    //管理组织详情查询
    private static final HRBaseServiceHelper ADMINORGHELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    //查询用到的管理组织属性
    private static final String QUERY_ADMIN_ORG_DETAIL = "id,boid,name";

    /**
     * 查询一页的人员排班数据
     */
    public Map<String, Object> searchPersonRoster(Page<DynamicObject> page, Date startDate, Date endDate, Map<String, Object> resultMap) {
        // 获取任职经历
        Map<Long, DynamicObject> attFileBoDyMap = page.getListRecords().stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (oldValue, newValue) -> newValue));
        // attFileBoDyMap keeps the last record for a duplicate boid, while rosterShiftMap below
        // keeps the first. This set is a separate copy of the keys and is passed to every data
        // service in this method.
        Set<Long> attFileBaseBoIdSet = new HashSet<>(attFileBoDyMap.keySet());
        // File versions keyed by file BO id. They are used later for per-date permission checks,
        // for setRosterShiftMode, and for collecting the affiliated admin org ids of the page.
        Map<Long, List<DynamicObject>> attFileVersionsMap = RosterDataService.getInstance().getAttFileVersionsMap(attFileBaseBoIdSet, startDate, endDate, true);
        // 查询周期内任职经历的排班
        DynamicObject[] personRosterDyArr = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBaseBoIdSet, startDate, endDate, null);
        // 获取排班内的班次信息
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(attFileBaseBoIdSet, startDate, endDate, personRosterDyArr);
        // Distinct shift BO ids across every person's duties. The set is empty when nobody in the
        // page has a duty in the range.
        Set<Long> shiftBoIdSet = dutyShiftMap.values().stream().flatMap(dutyShifts -> dutyShifts.stream().map(DutyShift::getShiftId)).collect(Collectors.toSet());
        // History versions per shift BO. They feed setRosterShiftMode for each person and are
        // returned to the page through addShiftModelInfo at the end.
        Map<Long, ShiftHisModel> shiftBoHisMap = RosterDataService.getInstance().getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);
        List<Long> attFileBaseBoIdList = new ArrayList<>(attFileBaseBoIdSet);
        // 查询冻结期间
        Map<Long, Map<Date, Date>> frozenScopeMap = new HashMap<>(32);
        // Frozen scopes are fetched only when freezing is enabled; otherwise the empty map is
        // passed down. The remote result is cast unchecked to a file BO id keyed map of
        // date-to-date entries.
        if (RosterDataService.getInstance().isEnableFrozen()) {
            frozenScopeMap = (Map<Long, Map<Date, Date>>) WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService",
                    "queryFrozenScopeByFileBoId",
                    new Object[] {new ArrayList<>(attFileBaseBoIdList)});
        }


        // 将其转换为map 结构,返回的map 为linkedHashMap 结构
        Map<Long, RosterShiftModel> rosterShiftMap = page.getListRecords().stream()
                .collect(Collectors.toMap(dy -> dy.getLong("boid"),
                        dy -> new RosterShiftModel(new RosterPersonModel(dy)),
                        (n1, n2) -> n1,
                        LinkedHashMap::new));

        // 给人员头像赋值
        RosterViewService.getInstance().addPersonImgInfo(rosterShiftMap.values()
                .stream()
                .map(RosterShiftModel::getRosterPerson)
                .collect(Collectors.toList()));
        // 创建日期列表
        List<String> dateStrList = RosterService.getInstance().getDateStrRosterTypeList(startDate, endDate);

        // Resolves holiday names once for every holiday id referenced by any duty in the page.
        Map<Long, String> holidayMap = queryHolidayName(dutyShiftMap);
        //校验格式：<人员档案BOID,<日期,<计划|实际,提示>>>
        //数据为具体的不符合扩展排班校验的数据
        Map<Long, Map<String, Map<String, String>>> validateExtMap = RosterValidateService.getInstance()
                .validateRosterForExt(attFileBaseBoIdSet, startDate, endDate);
        // Shared accumulator that setRosterShiftMode fills across every person in the loop. It
        // becomes the summary row list after the loop.
        HashMap<String, RosterSummaryDTO> rosterSummaryMap = Maps.newHashMapWithExpectedSize(16);
        //是否超级管理员
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        // 排班统计方式
        boolean rosterTimeStatisticsMode = RosterSysParamQueryUtil.getRosterTimeStatisticsMode();
        //获取是否允许排班页面记录与外部班单中的数据并存
        boolean allowRosterInSws = RosterSysParamQueryUtil.allowRosterInSws();
        //查询外部已存在的班单数据，key为人员档案，值为日期，表示所有在外部班单中存在并且未终态的数据
        Map<Long, Set<String>> swsDataMap = null;
        // When coexistence with external shift bills is allowed, swsDataMap stays null and no date
        // is disabled for that reason.
        if (!allowRosterInSws) {
            swsDataMap = SwShiftBillService.getInstance().getSwsDataInAuditing(attFileBaseBoIdList, startDate, endDate);
        }
        // Iterates in page order because rosterShiftMap is a LinkedHashMap.
        for (Map.Entry<Long, RosterShiftModel> entries : rosterShiftMap.entrySet()) {
            Long attFileBaseBoId = entries.getKey();
            RosterShiftModel rosterShiftModel = entries.getValue();
            List<DynamicObject> attFileDyList = attFileVersionsMap.get(attFileBaseBoId);
            // Records whose boid reads as null or 0 are skipped. Their model still appears in the
            // output list with whatever lists its constructor created.
            if (null == attFileBaseBoId || attFileBaseBoId == 0) {
                continue;
            }
            // Never null here, since both maps are keyed by boid from the same page records. It
            // supplies the file start and end dates.
            DynamicObject attFileBoDy = attFileBoDyMap.get(attFileBaseBoId);
            //无排班数据时使用空列表
            List<DutyShift> dutyShifts = dutyShiftMap.get(attFileBaseBoId);
            // A mutable empty list is used instead of null because the list is passed to the
            // padding call and to setRosterShiftMode.
            if (null == dutyShifts) {
                dutyShifts = Lists.newArrayListWithExpectedSize(32);
            }
            Map<String, Map<String, String>> extValidateFileMap = validateExtMap.get(attFileBaseBoId);
            // 通过dutyShifts 按日期列表进行补齐
            RosterService.getInstance().completionPersonRoster(dateStrList, attFileBaseBoId, dutyShifts);
            // Runs after the padding so it works on a duty list covering the date list. It also
            // adds this person's figures into the shared rosterSummaryMap.
            RosterService.getInstance().setRosterShiftMode(rosterSummaryMap, shiftBoHisMap, dutyShifts, rosterShiftModel, frozenScopeMap, attFileDyList, holidayMap, rosterTimeStatisticsMode);

            //获取任经的开始日期与截止日期
            Date fileStartDate = attFileBoDy.getDate("startdate");
            // A null start date flags every cell ineffective, and a null end date flags every cell
            // stopped.
            Date fileEndDate = attFileBoDy.getDate("enddate");
            Set<String> swsDates;
            // swsDates stays null when coexistence is allowed or the person has no pending
            // external bill. Null skips the external-bill check per cell.
            if (!allowRosterInSws && swsDataMap != null) {
                swsDates = swsDataMap.get(attFileBaseBoId);
            } else {
                swsDates = null;
            }
            // Plan cells are processed first, then actual cells. Each gets permission,
            // effective-range and disable flags.
            Stream.concat(rosterShiftModel.getPlanRosterList().stream(), rosterShiftModel.getRealRosterList().stream()).forEach(rim -> {
                //即使没有排班权限也可以进入单元格,但是不能修改
                boolean hasPower = superUser || RosterValidateService.getInstance().hasRosterDateAttFileBasePerm(attFileDyList, rim.getRosterDate());
                // A super user skips the per-date permission check. Other users are checked
                // against the file versions for that cell's date.
                rim.setNoPower(!hasPower);
                //早于任经开始日期
                rim.setIneffectiveDate(fileStartDate == null || rim.getRosterDate().before(fileStartDate));
                //晚于任经截止日期
                rim.setStopAtt(fileEndDate == null || rim.getRosterDate().after(fileEndDate));
                //是否可修改
                List<String> disableSets = new ArrayList<>(2);
                //扩展排班校验数据不为空
                if (extValidateFileMap != null) {
                    // Extension failures are keyed by date string, then by "plan" or "actual" with
                    // a message.
                    Map<String, String> failMsgMap = extValidateFileMap.get(rim.getRosterDateStr());
                    if (failMsgMap != null) {
                        // Roster type "1" reads the "plan" message; any other type reads "actual".
                        // For example, a type "2" cell is disabled only by a non-empty "actual"
                        // message.
                        String key = "1".equals(rim.getRosterType()) ? "plan" : "actual";
                        if (WTCStringUtils.isNotEmpty(failMsgMap.get(key))) {
                            // Code "1" marks an extension-validation failure for this cell.
                            disableSets.add("1");
                        }
                    }
                }
                //外部班单存在的日期不为空,并且日期存在
                if (swsDates != null && swsDates.contains(rim.getRosterDateStr())) {
                    // Code "2" marks a date already held by an external shift bill that is not yet
                    // final.
                    disableSets.add("2");
                }
                // Joined with commas. Both reasons give "1,2", one gives "1" or "2", and none
                // gives an empty string.
                rim.setDisable(String.join(",", disableSets));
            });
        }



        // Copied in page order before sorting each person's lists.
        List<RosterShiftModel> rosterShiftList = new ArrayList<>(rosterShiftMap.values());
        for (RosterShiftModel rosterShiftModel : rosterShiftList) {
            // Both lists use the natural ordering of their element type.
            Collections.sort(rosterShiftModel.getPlanRosterList());
            Collections.sort(rosterShiftModel.getRealRosterList());
        }
        // 排班统计
        ArrayList<RosterSummaryDTO> rosterSummaryList = new ArrayList<>(rosterSummaryMap.values());
        // Summary rows use the natural ordering of RosterSummaryDTO.
        Collections.sort(rosterSummaryList);
        // The person counts and times are each summed over all summary rows, and each stays at its
        // zero identity when the list is empty.
        Long planRosterPersonNum = rosterSummaryList.stream()
                .map(RosterSummaryDTO::getPlanRosterPersonNum)
                .reduce(0L, Long::sum);
        Long realRosterPersonNum = rosterSummaryList.stream()
                .map(RosterSummaryDTO::getRealRosterPersonNum)
                .reduce(0L, Long::sum);

        BigDecimal planRosterTime = rosterSummaryList.stream()
                .map(RosterSummaryDTO::getPlanRosterTime)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal realRosterTime = rosterSummaryList.stream()
                .map(RosterSummaryDTO::getRealRosterTime)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 排班表格为空时进行处理
        if (rosterSummaryList.isEmpty()) {
            // With no summary rows, one empty DTO instance fills half as many slots as the date
            // list has entries. For example, 14 entries give 7 slots that all point to the same
            // object.
            RosterSummaryDTO rosterSummaryDTO = new RosterSummaryDTO();
            for (int i = 0; i < dateStrList.size() / 2; i++) {
                rosterSummaryList.add(rosterSummaryDTO);
            }
        }
        // The totals computed above are passed with the rows so the page gets both per-date and
        // overall figures.
        RosterSumModel rosterSumModel = new RosterSumModel(rosterSummaryList, planRosterTime, realRosterTime, planRosterPersonNum, realRosterPersonNum);
        // Each person model is flattened with toArray before it is put in the result.
        resultMap.put("rosterShiftModelList", rosterShiftList.stream().map(RosterShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("rosterSum", rosterSumModel);
        // Paging values come straight from the page, with the default page-size option list.
        PaginationData paginationData = new PaginationData(page.getCurrentPage(), page.getPageSize(), page.getTotalRecord(), PaginationData.DEFAULT_PART_PAGE_LIST);
        resultMap.put("paginationData", paginationData);
        // Always true on the person path.
        resultMap.put("existRoster", true);
        //只有在没有组的配置情况下需要返回，组内自行判断组权限
        if (!resultMap.containsKey("groupId")) {
            //通过任经数据查询已存在的管理组织
            Set<Long> adminOrgIdSet = attFileVersionsMap.values().stream()
                    .flatMap(Collection::stream)
                    .map(dy -> dy.getLong("affiliateadminorg.id"))
                    .collect(Collectors.toSet());
            // Shift-group authorization is computed for the admin org of every file version in the
            // page, not only the current one.
            handleGrpAuthInfo(resultMap, adminOrgIdSet);
        }

        //返回班次版本信息
        RosterViewService.getInstance().addShiftModelInfo(resultMap, shiftBoHisMap.values()
                .stream().flatMap(shiftHisModel -> shiftHisModel.getHisModels().stream()).collect(Collectors.toList()));
        // Returns the same map that was passed in, now filled.
        return resultMap;
    }

    /**
     * 处理班次组的授权数据
     *
     * @param resultMap   返回值
     * @param adminOrgIdSet 管理组织集合
     */
    private void handleGrpAuthInfo(Map<String, Object> resultMap, Collection<Long> adminOrgIdSet) {
        // The flag is always written, but the per-org map is added only when the flag is true.
        // Keys and values are turned into strings, so {5:[7,8]} becomes {"5":["7","8"]}.
        boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
        resultMap.put("shiftGroupAuth", shiftGrpAuth);
        if (shiftGrpAuth) {
            Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap = ShiftGroupService.getInstance().getAuthShiftOfAdminOrg(adminOrgIdSet);
            resultMap.put("shiftGroupAuthMap",
                    authAdminOrgOfShiftGrpMap.entrySet().stream()
                            .collect(Collectors.toMap(entry -> String.valueOf(entry.getKey()),
                                    entry -> entry.getValue().stream().map(String::valueOf).collect(Collectors.toList()))));
        }
    }

    /**
     * Each duty's holiday field is a comma-separated id string. For example, "3,9" yields ids 3
     * and 9, and every piece must parse as a long. Duplicates collapse in the set, and the result
     * maps each found id to its name.
     */
    private Map<Long, String> queryHolidayName(Map<Long, List<DutyShift>> dutyShiftMap) {
        Set<Long> holidayIdSet = dutyShiftMap.values().stream().flatMap(Collection::stream).map(DutyShift::getHoliday)
                .filter(HRStringUtils::isNotEmpty).map(holidayIdStr -> holidayIdStr.split(",")).flatMap(Arrays::stream)
                .map(Long::parseLong).collect(Collectors.toSet());
        HRBaseServiceHelper holidayServiceHelper = new HRBaseServiceHelper("wtbd_holiday");
        QFilter filter = new QFilter("id", "in", holidayIdSet);
        // One query for all ids. Ids with no matching holiday row are simply absent from the
        // returned map.
        DynamicObject[] holidayDys = holidayServiceHelper.queryOriginalArray("id,name", new QFilter[]{filter});
        return Arrays.stream(holidayDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));
    }

    /**
     * 根据获取到的管理组织查询一页班次数据
     *
     * @param orgIdResult    管理组织id结果集
     * @param startDate      搜索开始时间
     * @param endDate        搜索结束时间
     * @param adminOrgQFilter 管理组织id过滤器
     * @return 返回值
     */
    public Map<String, Object> searchAdminOrgRoster(AuthorizedOrgResult orgIdResult, Date startDate, Date endDate, QFilter adminOrgQFilter, Map<String, Object> resultMap) {
        // The organization count is taken before the 100 cap and sent as a string. For example,
        // 250 matches give "250" even though only 100 are shown.
        Map<Long, String> adminOrgIdAndNameMap = queryAdminOrgInfo(orgIdResult, adminOrgQFilter, resultMap);
        resultMap.put("totalOrg", String.valueOf(adminOrgIdAndNameMap.size()));
        //最多展示100个组织的班次
        List<Long> allOrgIdList = new ArrayList<>(adminOrgIdAndNameMap.keySet());
        // Keeps the first 100 in query order. subList is a view over allOrgIdList.
        List<Long> orgIdList = adminOrgIdAndNameMap.size() > 100 ? allOrgIdList.subList(0, 100) : allOrgIdList;
        // 查询周期内管理组织的排班配置信息
        DynamicObject[] adminOrgRosterDyArr = WTCRosterService.getAdminOrgRosterDy(orgIdList, startDate, endDate, null);
        //所有存在的班次类型id
        Set<Long> shiftBoIdSet = Arrays.stream(adminOrgRosterDyArr).map(dy -> dy.getLong("shift")).collect(Collectors.toSet());
        //查询班次Bo对应的时间有效的历史数据
        Map<Long, ShiftHisModel> shiftBoHisMap = RosterDataService.getInstance().getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);
        //按照组织id分组
        Map<Long, List<DynamicObject>> adminOrgRosterMap = Arrays.stream(adminOrgRosterDyArr).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg")));
        // Built per organization and padded later for organizations that have no rows.
        HashMap<Long, List<RosterInfoModel>> adminRosterInfoModelMap = Maps.newHashMapWithExpectedSize(16);
        // Total shift time per date across every shown organization. For example, 8 and 7.5 on the
        // same date make 15.5.
        Map<String, BigDecimal> dateAndRealTimeMap = new HashMap<>(32);
        //排班统计方式
        boolean rosterTimeStatisticsMode = RosterSysParamQueryUtil.getRosterTimeStatisticsMode();
        for (Map.Entry<Long, List<DynamicObject>> entry : adminOrgRosterMap.entrySet()) {
            Long adminOrgId = entry.getKey();
            List<DynamicObject> adminOrgRosterList = entry.getValue();
            List<RosterInfoModel> rosterInfoModelMapList = Lists.newArrayListWithExpectedSize(adminOrgRosterList.size());
            for (DynamicObject adminOrgRosterDy : adminOrgRosterList) {
                //转换为排班实体类
                RosterInfoModel rosterInfoModel = new RosterInfoModel("1");
                //设置排班id
                rosterInfoModel.setId(adminOrgRosterDy.getString("id"));
                //设置排班的boId
                rosterInfoModel.setBoId(adminOrgRosterDy.getString("boid"));
                // Organization cells always report a roster and never carry a holiday name.
                rosterInfoModel.setHasRoster(Boolean.TRUE);
                rosterInfoModel.setHoliday("");
                //设置排班是否完成
                rosterInfoModel.setPlanComplete(adminOrgRosterDy.getBoolean("plancomplete"));
                // The date is used for the cell, for the text key of the time map, and for
                // choosing the shift version.
                Date date = adminOrgRosterDy.getDate("rosterdate");
                //设置排班的日期
                rosterInfoModel.setRosterDate(date);
                String rosterDateStr = HRDateTimeUtils.format(date, "yyyy-MM-dd");
                //设置排班的日期(文本）
                rosterInfoModel.setRosterDateStr(rosterDateStr);
                //设置是否被锁定
                rosterInfoModel.setLock(adminOrgRosterDy.getBoolean("islock"));
                //设置班次Bo的id
                long shiftId = adminOrgRosterDy.getLong("shift");
                //以文本形式保存班次Bo的id
                rosterInfoModel.setShiftBoId(String.valueOf(shiftId));
                // A cell with no shift is kept, but it gets no shift id and adds no time.
                if (shiftId == 0) {
                    rosterInfoModelMapList.add(rosterInfoModel);
                    continue;
                }
                // The version valid on the roster date gives the shift id and its time for the
                // chosen statistics mode. If no version covers the date, the cell keeps only the
                // BO id.
                ShiftHisModel shiftHisModel = shiftBoHisMap.get(shiftId);
                ShiftModel shiftModel = shiftHisModel.getVersionModelByDate(date);
                if (shiftModel != null) {
                    rosterInfoModel.setShiftId(shiftModel.getId());
                    //累计每个日期的时长
                    dateAndRealTimeMap.merge(rosterDateStr, shiftModel.getShiftTime(rosterTimeStatisticsMode), BigDecimal::add);
                }
                rosterInfoModelMapList.add(rosterInfoModel);
            }
            adminRosterInfoModelMap.put(adminOrgId, rosterInfoModelMapList);
        }
        // Each date gets a summary holding only its date and real time, using 0 when no shift fell
        // on it. The loop also accumulates the overall total.
        List<String> dateStrList = RosterService.getInstance().getDateStrList(startDate, endDate);
        List<RosterSummaryDTO> rosterSummaryDTOS = new ArrayList<>(dateStrList.size());
        BigDecimal totalRealTime = BigDecimal.ZERO;
        for (String dateStr : dateStrList) {
            BigDecimal realTime = dateAndRealTimeMap.get(dateStr);
            RosterSummaryDTO summaryDTO = new RosterSummaryDTO();
            summaryDTO.setRosterDate(WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd"));
            realTime = realTime == null ? BigDecimal.ZERO : realTime;
            summaryDTO.setRealRosterTime(realTime);
            rosterSummaryDTOS.add(summaryDTO);
            totalRealTime = totalRealTime.add(realTime);
        }
        // Only the real-time fields are set on this path; the plan figures keep their defaults.
        RosterSumModel rosterSumModel = new RosterSumModel();
        rosterSumModel.setRosterSummaryList(rosterSummaryDTOS);
        rosterSumModel.setRealRosterSumTime(totalRealTime);
        //为所有组织补齐排班数据
        for (Long adminOrgId : orgIdList) {
            List<RosterInfoModel> rosterInfoModels = adminRosterInfoModelMap.get(adminOrgId);
            // Organizations with no roster rows get an empty list, so the padding below always
            // receives a list.
            if (CollectionUtils.isEmpty(rosterInfoModels)) {
                adminRosterInfoModelMap.put(adminOrgId, new ArrayList<>());
            }
        }
        List<RosterAdminOrgModel> rosterAdminOrgModelsList = Lists.newArrayListWithExpectedSize(16);
        //根据开始时间与结束时间获取到时间段
        List<String> adminOrgDateStrList = RosterService.getInstance().getDateStrList(startDate, endDate);
        for (Long adminOrgId : orgIdList) {
            String adminOrgName = adminOrgIdAndNameMap.get(adminOrgId);
            List<RosterInfoModel> rosterInfoModels = adminRosterInfoModelMap.get(adminOrgId);
            //将无数据的日期也渲染出来
            RosterService.getInstance().completionAdminOrgRoster(adminOrgDateStrList, rosterInfoModels);
            // Output order follows orgIdList, which is the query order of the organizations.
            RosterAdminOrgModel rosterAdminOrgModel = new RosterAdminOrgModel(String.valueOf(adminOrgId), adminOrgName, rosterInfoModels, null);
            rosterAdminOrgModelsList.add(rosterAdminOrgModel);
        }

        //封装返回值数据
        RosterViewService.getInstance().addShiftModelInfo(resultMap, shiftBoHisMap.values()
                .stream().flatMap(shiftHisModel -> shiftHisModel.getHisModels().stream()).collect(Collectors.toList()));
        resultMap.put("rosterAdminOrgModelsList", rosterAdminOrgModelsList.stream().map(RosterAdminOrgModel::toArray).collect(Collectors.toList()));
        // The person list is always empty on the organization path.
        resultMap.put("rosterShiftModelList", new ArrayList<>());
        resultMap.put("rosterSum", rosterSumModel);
        //处理班次组数据
        handleGrpAuthInfo(resultMap, adminOrgIdAndNameMap.keySet());
        return resultMap;
    }


    /**
     * 根据筛选条件查询管理组织
     *
     * @return 管理组织id与名称
     */
    private static Map<Long, String> queryAdminOrgInfo(AuthorizedOrgResult authorizedOrgResult, QFilter idOrNameFilter, Map<String, Object> resultMap) {
        // The starting capacity is 100 with full permission, otherwise the permitted-org count.
        // This affects only sizing; the insertion order follows the query.
        Map<Long, String> adminOrgInfoMaps = new LinkedHashMap<>(authorizedOrgResult.isHasAllOrgPerm() ? 100 : authorizedOrgResult.getHasPermOrgs().size());
        Date date = new Date();
        // Together these keep rows with data status "1" or "2" whose effective range contains the
        // current moment, initstatus "2", and the current version.
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2"));
        QFilter effectDateFilter = new QFilter("bsed", "<=", date);
        QFilter loseEffectDateFilter = new QFilter("bsled", ">=", date);
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        QFilter currentVersionFilter = WTCHisServiceHelper.isCurrentVersion(true);
        // The sort order is removed from resultMap, so it is read once and does not reach the
        // output.
        String orderBy = (String) resultMap.remove("orgOrderBy");
        // With a caller filter, permission is checked in memory after the query. Without one, it
        // is pushed into the query itself.
        if (idOrNameFilter != null) {
            DynamicObject[] orgInfos = ADMINORGHELPER.query(QUERY_ADMIN_ORG_DETAIL,
                    new QFilter[]{dataStatusFilter, effectDateFilter, loseEffectDateFilter, currentVersionFilter, initStatusFilter, idOrNameFilter}, orderBy);
            // Rows with an empty boid or name are dropped. For a duplicate boid the later name
            // wins, but the entry keeps the position of its first appearance.
            Map<Long, String> infoMap = Arrays.stream(orgInfos)
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("boid")))
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("name")))
                    .collect(Collectors.toMap(org -> org.getLong("boid"), org -> org.getString("name"), (e1, e2) -> e2, LinkedHashMap::new));
            for (Map.Entry<Long, String> entry : infoMap.entrySet()) {
                Long key = entry.getKey();
                if (authorizedOrgResult.isHasAllOrgPerm() || authorizedOrgResult.getHasPermOrgs().contains(key)) {
                    adminOrgInfoMaps.put(key, entry.getValue());
                }
            }
        } else {
            // Full permission matches any row whose id is not 0. Otherwise only the permitted org
            // ids are queried.
            QFilter idQFilter = authorizedOrgResult.isHasAllOrgPerm() ? new QFilter("id", "!=", 0L) : new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
            DynamicObject[] orgInfos = ADMINORGHELPER.query(QUERY_ADMIN_ORG_DETAIL,
                    new QFilter[]{dataStatusFilter, effectDateFilter, loseEffectDateFilter, currentVersionFilter, initStatusFilter, idQFilter}, orderBy);
            Map<Long, String> infoMap = Arrays.stream(orgInfos)
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("boid")))
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("name")))
                    .collect(Collectors.toMap(org -> org.getLong("boid"), org -> org.getString("name"), (e1, e2) -> e2, LinkedHashMap::new));
            for (Map.Entry<Long, String> entry : infoMap.entrySet()) {
                Long adminOrgId = entry.getKey();
                adminOrgInfoMaps.put(adminOrgId, entry.getValue());
            }
        }
        // Insertion order here decides which organizations fall inside the 100 cap of
        // searchAdminOrgRoster.
        return adminOrgInfoMaps;
    }
}
