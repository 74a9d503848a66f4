/*
 * Builds the cycle-roster task object from the current form and assembles the data that the roster
 * view's custom control shows. The selected attendance file version IDs are kept as one JSON list
 * in the page cache. getAttFileIds reads that list, addAttFileIds and delAttFileIds rewrite it,
 * and removeSelectedFiles drops it; genCycleRosterBo turns it into file BO IDs.
 * genRosterViewInitData first resolves shift history versions, points each roster entry at the
 * shift version valid on its date, and then fills the view map. setCustomData sends an event
 * payload to the custom control.
 */
package kd.wtc.wts.formplugin.web.roster.cycleroster;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleEntry;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleParam;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * description: 按周期排班视图服务
 *
 *
 */
public class CycleRosterViewService {

    private static final Log LOG = LogFactory.getLog(CycleRosterViewService.class);
    /**
     * Shared instance taken from the application context; getInstance hands out this same bean to
     * every caller.
     */
    private static final CycleRosterViewService INS =
            WTCAppContextHelper.getBean(CycleRosterViewService.class);

    public static CycleRosterViewService getInstance() {
        return INS;
    }

    /**
     * 构建周期排班任务BO
     *
     * @param formView   视图
     * @param shiftModeTable 班次模式
     * @return 周期排班任务BO
     */
    public CycleRosterBO genCycleRosterBo(IFormView formView,
                                          ShiftModeTable shiftModeTable) {
        // 排班日期等参数
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        // Comes from the page cache, so it is an empty list when no files have been selected yet.
        List<Long> attFileIds = getAttFileIds(formView.getPageCache());
        // The keys of this map become the BO ID list passed to the builder below; a LinkedHashMap
        // keeps them in the order the query returned.
        LinkedHashMap<Long, Long> attFileBoIdMap = RosterDataService.getInstance()
                .queryAttFileBoIdsByFileIds(attFileIds);
        // Every cell's shift entry list is set to null before the table goes into the BO, so the
        // BO holds the cell layout without those entry lists.
        for (ShiftModeCell cell : shiftModeTable.getCells()) {
            cell.setShiftEntryList(null);
        }
        // 节假日排班处理方式参数
        int index = 0;
        // Only the fields with suffix 0 are read, so the param gets at most one holiday entry, and
        // only when handleholiday is true.
        HolidayHandleParam holidayHandleParam =
                new HolidayHandleParam(dataEntity.getBoolean("handleholiday"));
        if (holidayHandleParam.isHandleHoliday()) {
            // Each row of the holiday date type collection contributes its base data ID, in row
            // order.
            List<Long> holDateTypeIds =
                    dataEntity
                            .getDynamicObjectCollection("holdatetypes" + index)
                            .stream()
                            .map(dy -> dy.getLong("fbasedataid.id"))
                            .collect(
                                    Collectors.toList());
            HolidayHandleEntry holidayHandleEntry = new HolidayHandleEntry();
            holidayHandleEntry.setHolidayDateTypeIds(holDateTypeIds);
            holidayHandleEntry.setAssignShiftId(
                    WTCDynamicObjectUtils.getBaseDataId(dataEntity, "assignshift" + index));
            holidayHandleEntry.setHandleMethod(dataEntity.getString("holhandlemethod" + index));
            holidayHandleParam.getHolidayHandleEntries().add(holidayHandleEntry);
        }

        // Form dates become LocalDate values, and the ID fields are read as longs through their
        // ".id" paths; setAttFileBoIds gets a new list copied from the map's keys.
        return CycleRosterBO.Builder.create()
                // 排班日期等参数
                .setRefDate(WTCDateUtils.toLocalDate(dataEntity.getDate("refdate")))
                .setOrgId(dataEntity.getLong("org.id"))
                .setStartDate(WTCDateUtils.toLocalDate(dataEntity.getDate("startdate")))
                .setEndDate(WTCDateUtils.toLocalDate(dataEntity.getDate("enddate")))
                .setRosterType(dataEntity.getString("rostertype"))
                .setReplaceExistShift(dataEntity.getString("replaceexistshift"))
                .setShiftRuleId(dataEntity.getLong("shiftrule.id"))
                // 排班处理日期类型参数
                .setDateTypeAdjId(dataEntity.getLong("datetypeadj.id"))
                // 排班参数
                .setCycleMode(dataEntity.getString("cyclemode"))
                .setCycleDayNum(dataEntity.getInt("cycledaynum"))
                .setCycleWeekNum(dataEntity.getInt("cycleweeknum"))
                // 排班人员
                .setAttFileBoIds(new ArrayList<>(attFileBoIdMap.keySet()))
                .setAttFileBoIdMap(attFileBoIdMap)
                // 节假日排班处理
                .setHolidayHandleParam(holidayHandleParam)
                //班次模式（排班模式）
                .setShiftModeTable(shiftModeTable)
                // 排班说明
                .setDesc(dataEntity.getString("description"))
                .build();
    }

    /**
     * Reads the cached version IDs and converts them to attendance file BO IDs in one batch query.
     */
    public List<Long> getAttFileBoIds(IPageCache pageCache) {
        return AttFileF7Utils.batchQueryAttFileBoidByVid(new ArrayList<>(getAttFileIds(pageCache)));
    }

    /**
     * 获取档案版本id列表
     *
     * @return 档案版本ids
     */
    public List<Long> getAttFileIds(IPageCache pageCache) {
        // Holds a JSON array of version IDs, or nothing if the selection was never stored or was
        // removed.
        String attFileIdStr = pageCache.getBigObject("cache_cycle_roster_attfileids");
        if (HRStringUtils.isEmpty(attFileIdStr)) {
            // Returns a new, mutable empty list so that callers such as addAttFileIds can append
            // to it straight away.
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(attFileIdStr, Long.class);
    }

    public void addAttFileIds(IPageCache pageCache, List<Long> attFileIds) {
        // Merges the cache with the new IDs, keeping order and the first occurrence of each ID;
        // for example, cached [1,2] plus [2,3] is stored as [1,2,3].
        List<Long> selectedAttFileIds = getAttFileIds(pageCache);
        selectedAttFileIds.addAll(attFileIds);
        pageCache.putBigObject("cache_cycle_roster_attfileids", SerializationUtils.toJsonString(
                selectedAttFileIds.stream().distinct().collect(Collectors.toList())));
    }

    public void delAttFileIds(IPageCache pageCache, Collection<Long> attFileIds) {
        // Turns the IDs to delete into a set so each lookup in removeIf is constant time; repeats
        // in the input do no harm.
        HashSet<Long> delAttFileIdSet = new HashSet<>(attFileIds);
        List<Long> selectedAttFileIds = getAttFileIds(pageCache);
        // Removes every occurrence of each listed ID, then writes the list back even when nothing
        // matched.
        selectedAttFileIds.removeIf(delAttFileIdSet::contains);
        pageCache.putBigObject("cache_cycle_roster_attfileids", SerializationUtils.toJsonString(
                selectedAttFileIds));
    }

    public void removeSelectedFiles(IPageCache pageCache) {
        // Drops the whole selection; after this, getAttFileIds returns an empty list.
        pageCache.removeBigObject("cache_cycle_roster_attfileids");
    }

    /**
     * 生成排班视图初始化数据所需参数
     *
     * @param rosterShiftModels 排班人员班表信息
     * @param dateList          日期显示列表
     * @param paginationData    分页信息
     * @param showType          显示类型
     * @return 排班视图初始化数据
     */
    public Map<String, Object> genRosterViewInitData(List<RosterShiftModel> rosterShiftModels,
                                                     List<String> dateList,
                                                     PaginationData paginationData, String showType,
                                                     CycleRosterBO param,
                                                     IFormView formView) {
        Map<String, Object> retMap = Maps.newHashMapWithExpectedSize(16);
        // 处理班次组数据
        RosterViewService.getInstance().handleShiftGrpInfo(retMap, formView);
        // 处理班次信息
        Map<String, ShiftModel> shiftModelMap =
                handleShiftInfo(rosterShiftModels, param.getStartDate(), param.getEndDate());
        // Adds only the shift versions found by handleShiftInfo, and this must come after that
        // call, because it also rewrites the entries' shift IDs before the models are turned into
        // arrays below.
        RosterViewService.getInstance()
                .addShiftModelInfo(retMap, new ArrayList<>(shiftModelMap.values()));
        // 排班人员班表信息
        retMap.put("rosterShiftModelList",
                rosterShiftModels
                        .stream()
                        .map(RosterShiftModel::toArray)
                        .collect(Collectors.toList()));
        // 人员头像列表
        RosterViewService
                .getInstance()
                .addPersonImgInfo(rosterShiftModels.stream().map(RosterShiftModel::getRosterPerson)
                        .collect(Collectors.toList()));

        // 日期列表
        retMap.put("dateList", dateList);
        // 分页信息
        retMap.put("paginationData", paginationData);
        // 视图类型（按人员/日期）
        retMap.put("rosterview", "tabperson");
        // 排班内容显示类型（班次/工时）
        retMap.put("showType", showType);
        // 统计信息
        retMap.put("rosterSum", RosterSumModel.countPersonSum(rosterShiftModels, shiftModelMap));
        return retMap;
    }

    /**
     * 处理排班班次信息
     *
     * @param rosterShiftModels 排班人员班表列表
     * @return 班次ID-班次模型映射
     */
    private Map<String, ShiftModel> handleShiftInfo(
            List<RosterShiftModel> rosterShiftModels, Date startDate, Date endDate) {
        // 构建班次实体ID-班次历史版本Map
        List<Long> shiftBoIds = rosterShiftModels
                .stream()
                .flatMap(rsm -> Stream.concat(rsm.getPlanRosterList().stream(), rsm.getRealRosterList().stream()))
                .map(RosterInfoModel::getShiftBoId).map(Long::parseLong)
                .collect(Collectors.toList());
        // The ID list can hold the same shift BO many times, since it gathers both plan and actual
        // entries for every person; each ID string must be numeric or parseLong throws.
        Map<Long, ShiftHisModel> rosterShiftHisModelMap = RosterDataService.getInstance()
                .getRosterShiftBOHisVersionMap(shiftBoIds, startDate, endDate);
        /*
         * 构建班次ID-班次模型Map
         * 遍历排班模型，将班次ID更新为排班日期对应的班次版本ID
         */
        rosterShiftModels
                .stream()
                .flatMap(rsm -> Stream.concat(rsm.getPlanRosterList().stream(), rsm.getRealRosterList().stream()))
                .forEach(rosterInfoModel -> {
                    // Goes over the same plan and actual entries again, now replacing each
                    // BO-level shift ID with the ID of the version in force on that entry's roster
                    // date.
                    String shiftBoId = rosterInfoModel.getShiftBoId();
                    ShiftHisModel shiftHisModel =
                            rosterShiftHisModelMap.get(Long.parseLong(shiftBoId));
                    // An entry whose shift BO has no history in the date range keeps its original
                    // shift ID.
                    if (shiftHisModel == null) {
                        return;
                    }
                    ShiftModel shiftVer = shiftHisModel.getVersionModelByDate(rosterInfoModel.getRosterDate());
                    // An entry with no version covering its roster date is also left unchanged.
                    if (shiftVer == null) {
                        return;
                    }
                    rosterInfoModel.setShiftId(shiftVer.getId());
                });
        // Flattens every history version of every shift into one map keyed by version ID; if two
        // versions share an ID, the later one in the stream is kept.
        return rosterShiftHisModelMap
                .values()
                .stream()
                .flatMap(rhm -> rhm.getHisModels().stream())
                .collect(Collectors.toMap(ShiftModel::getId,Function.identity(),(v1,v2)->v2));
    }

    /**
     * 统一设置自定义控件数据
     *
     * @param eventName 事件名称
     * @param args      参数值
     */
    public void setCustomData(String eventName, Object args, IFormView formView) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("event", eventName);
        // The args key is left out entirely when args is null, so the payload then holds only
        // event and timestamp.
        if (args != null) {
            data.put("args", args);
        }
        // The current time makes the payload differ on every call, even when the same event and
        // args are sent twice.
        data.put("timestamp", System.currentTimeMillis());
        // Fails with a NullPointerException if the form has no control with the key
        // customcontrolap.
        CustomControl customcontrol = formView.getControl("customcontrolap");
        customcontrol.setData(data);
    }
}
