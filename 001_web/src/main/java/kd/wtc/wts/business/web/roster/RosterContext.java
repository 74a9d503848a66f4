/*
 * Keeps per-thread roster-engine state: a set of attendance file ids and a date window, plus
 * lazily loaded data for them. Each lazy getter queries RosterDataService once and caches the
 * result in dataMap under a string key. init must run before any lazy getter, and get() throws
 * KDBizException when the thread has no context. Nested init calls raise initLevel and exit lowers
 * it, so the thread-local is removed only when the outermost caller exits. Per-day lookups prefer
 * stored roster records and fall back to computed schedule info.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;

/**
 * 排班引擎上下文
 */
public class RosterContext implements Serializable {

    private static final long serialVersionUID = 1903072136860171474L;

    private static final Log LOG = LogFactory.getLog(RosterContext.class);

    /**
     * Each thread sees only its own context, so every worker thread must init and exit (or remove)
     * its own instance.
     */
    private static final ThreadLocal<RosterContext> CURRENT = new ThreadLocal<>();

    // 人员
    private Collection<Long> attFileBoIds;
    // 排班开始日期
    private Date startDate;
    // 排班结束日期
    private Date endDate;


    /**
     * Caches each loaded result for the life of the context; entries are never evicted, and a
     * later init does not clear them, so getters keep returning data loaded for the earlier ids
     * and window.
     */
    private final Map<String, Object> dataMap = Maps.newHashMap();
    //上下文初始化等级
    private int initLevel = 0;

    /**
     * key: 人员ID
     * value: map（key:日期, value: 排班记录）
     */
    public Map<Long, Map<Date, DynamicObject[]>> getRosterDyMap() {
        // Only the first call runs checkInit and queries roster records for the whole id set and
        // widened window in one call; later calls reuse the cached map.
        Object rosterDyMapObj = dataMap.get("getRosterDyMap");
        if (rosterDyMapObj == null) {
            checkInit();
            Map<Long, Map<Date, DynamicObject[]>> rosterDyMap = RosterDataService.getInstance().queryRosterDataMap(attFileBoIds, startDate, endDate, null);
            dataMap.put("getRosterDyMap", rosterDyMap);
            return rosterDyMap;
        }
        return (Map<Long, Map<Date, DynamicObject[]>>) rosterDyMapObj;
    }


    /**
     * 自动排班参数--返回排班人员档案数据
     *
     * @return 自动排班人员档案
     */
    public Map<Long, DynamicObject> getAttFileDyMap() {
        // Same load-once pattern: the attendance file data for all ids is fetched on first use and
        // then served from dataMap.
        Object attFileDyMapObj = dataMap.get("getAttFileDyMap");
        if (attFileDyMapObj == null) {
            checkInit();
            Map<Long, DynamicObject> attFileDyMap = RosterDataService.getInstance().getAttFileDys(attFileBoIds);
            dataMap.put("getAttFileDyMap", attFileDyMap);
            return attFileDyMap;
        }
        return (Map<Long, DynamicObject>) attFileDyMapObj;

    }


    /**
     * 获取人员任职有权限版本数据
     *
     * @return 有对象权限的任职版本数据
     */
    public Map<Long, List<DynamicObject>> getAttFileHasRightVersionsDyMap() {
        String dataKey = "getAttFileHasRightVersionsDyMap";
        Object attFileVersDyMapObj = dataMap.get(dataKey);
        if (attFileVersDyMapObj == null) {
            checkInit();
            // Passing true limits the result to versions the user has object rights to; it is
            // cached under its own key, so this and the unrestricted variant can coexist.
            Map<Long, List<DynamicObject>> attFileVersionDyMap = RosterDataService.getInstance().getAttFileVersionsMap(attFileBoIds, startDate, endDate, true);
            dataMap.put(dataKey, attFileVersionDyMap);
            return attFileVersionDyMap;
        }
        return (Map<Long, List<DynamicObject>>) attFileVersDyMapObj;
    }

    /**
     * 获取人员任职版本数据
     *
     * @return 全部任职版本数据
     */
    public Map<Long, List<DynamicObject>> getAttFileVersionsDyMap() {
        String dataKey = "getAttFileVersionsDyMap";
        Object attFileVersDyMapObj = dataMap.get(dataKey);
        if (attFileVersDyMapObj == null) {
            checkInit();
            // Passing false loads every version in the window, cached separately from the
            // rights-filtered map.
            Map<Long, List<DynamicObject>> attFileVersionDyMap = RosterDataService.getInstance().getAttFileVersionsMap(attFileBoIds, startDate, endDate, false);
            dataMap.put(dataKey, attFileVersionDyMap);
            return attFileVersionDyMap;
        }
        return (Map<Long, List<DynamicObject>>) attFileVersDyMapObj;
    }

    /**
     * 自动排班参数--返回排班人员档案有权限的班次数据
     * key : 考勤档案Id
     *
     * @return map 自动排班人员档案数据
     */
    public Map<Long, List<DynamicObject>> getAttFileWsDyMap() {
        Object attFileWsDyMapObj = dataMap.get("getAttFileWsDyMap");
        if (attFileWsDyMapObj == null) {
            checkInit();
            // The service takes LocalDate bounds, so the widened Date window is converted before
            // the query.
            Map<Long, List<DynamicObject>> attFileWsDyMap = RosterDataService.getInstance().getAttFileWsDyMap(attFileBoIds, WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));
            dataMap.put("getAttFileWsDyMap", attFileWsDyMap);
            return attFileWsDyMap;
        }
        return (Map<Long, List<DynamicObject>>) attFileWsDyMapObj;
    }


    /**
     * 自动排班参数--返回排班人员档案排班信息
     *
     * @return 自动排班人员档案数据
     */
    public Map<Long, Map<LocalDate, RosterWorkSchVO>> getRosterWorkSchInfo() {
        Object attFileSchMapObj = dataMap.get("getRosterWorkSchInfo");
        if (attFileSchMapObj == null) {
            checkInit();
            // Holds the computed schedule per file and LocalDate, used as the fallback when no
            // stored roster record exists for a day.
            Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfo = RosterDataService.getInstance().getRosterWorkSchInfo(attFileBoIds, WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));
            dataMap.put("getRosterWorkSchInfo", rosterWorkSchInfo);
            return rosterWorkSchInfo;
        }
        return (Map<Long, Map<LocalDate, RosterWorkSchVO>>) attFileSchMapObj;

    }


    /**
     * 获取用户班次信息
     *
     * @param attFileBoId 用户档案id
     * @param date        日期
     * @return DynamicObject[0:排班记录,1:主排班记录班次明细]
     */
    public DynamicObject[] getRosterDys(Long attFileBoId, Date date) {
        DynamicObject[] rosterDys = null;
        Map<Date, DynamicObject[]> dateMap = getRosterDyMap().get(attFileBoId);
        // Timestamp.equals returns false for a plain Date, so a Timestamp argument would never
        // match the Date keys of the cached map; converting to a plain Date with the same millis
        // lets the lookup succeed.
        if (date instanceof Timestamp) {
            date = new Date(date.getTime());
        }
        if (dateMap != null) {
            rosterDys = dateMap.get(date);
        }
        // Returns an empty two-slot array instead of null so callers can test [0] and [1]
        // directly; slot 0 is the roster record, slot 1 the main-roster shift detail.
        if (rosterDys == null) {
            return new DynamicObject[2];
        } else {
            return rosterDys;
        }

    }

    /**
     * 获取用户某天的日期类型(含行为属性)
     *
     * @param attFileBoId 用户档案id
     * @param date        日期
     * @return 日期类型id
     */
    public long getDateTypeId(Long attFileBoId, Date date) {
        DynamicObject[] rosterDys = getRosterDys(attFileBoId, date);
        // The roster record wins over the shift detail; only when both slots are empty does the
        // computed schedule decide.
        if (rosterDys[0] != null) {
            return rosterDys[0].getLong("datetype.id");
        } else if (rosterDys[1] != null) {
            return rosterDys[1].getLong("datetype.id");
        }

        // Fallback yields 0 when the file has no schedule for that day or the entry has no date
        // type, so 0 means no date type found.
        Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfo = getRosterWorkSchInfo();
        Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = rosterWorkSchInfo.get(attFileBoId);
        RosterWorkSchVO rosterWorkSchVO = rosterWorkSchVOMap != null ? rosterWorkSchVOMap.get(WTCDateUtils.toLocalDate(date)) : null;
        if (rosterWorkSchVO == null || rosterWorkSchVO.getDateType() == null) {
            return 0;
        }
        return rosterWorkSchVO.getDateType().getId();
    }

    /**
     * 获取用户某天的班次(含返回班次信息)
     *
     * @param attFileBoId 用户档案id
     * @param date        日期
     * @return 排班信息
     */
    public RosterWorkSchVO getRealWorkSch(Long attFileBoId, Date date) {
        RosterWorkSchVO rosterWorkSchVO = null;
        DynamicObject[] rosterDys = getRosterDys(attFileBoId, date);
        // Same priority as getDateTypeId; a stored record is turned into a new VO, otherwise the
        // cached schedule VO is returned as is, or null.
        if (rosterDys[0] != null) {
            return getRosterSchVoByDy(rosterDys[0]);
        } else if (rosterDys[1] != null) {
            return getRosterSchVoByDy(rosterDys[1]);
        }

        Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfo = getRosterWorkSchInfo();
        Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = rosterWorkSchInfo.get(attFileBoId);
        if (rosterWorkSchVOMap != null) {
            rosterWorkSchVO = rosterWorkSchVOMap.get(WTCDateUtils.toLocalDate(date));
        }
        return rosterWorkSchVO;
    }

    /**
     * Builds a VO from one roster record, copying current and original date type and property,
     * holiday, shift id and roster date; the date type names are left as empty strings.
     */
    private RosterWorkSchVO getRosterSchVoByDy(DynamicObject rosterDy) {
        RosterWorkSchVO workSchVo = new RosterWorkSchVO();

        long datePropId = rosterDy.getLong("dateproperty.id");
        DateAttribute dateAttribute = DateAttribute.fromById(datePropId);
        workSchVo.setDateType(new DateType(rosterDy.getLong("datetype.id"), "", "", dateAttribute));

        long oriDatePropId = rosterDy.getLong("orgindateproperty.id");
        DateAttribute oriDateProp = DateAttribute.fromById(oriDatePropId);
        workSchVo.setOriginDateType(new DateType(rosterDy.getLong("orgindatetype.id"), "", "", oriDateProp));
        workSchVo.setDateProp(dateAttribute);
        workSchVo.setOriginDateProp(oriDateProp);

        workSchVo.setHoliday(rosterDy.getString("holiday"));
        workSchVo.setShiftId(rosterDy.getLong("shift.id"));
        workSchVo.setWorkDate(WTCDateUtils.toLocalDate(rosterDy.getDate("rosterdate")));
        return workSchVo;
    }

    /**
     * 获取休息时调休配置
     *
     * @param attFileBoId    考勤档案id
     * @param date           日期
     * @param isNeedDateType 是否需要日期类型信息
     * @return 调休配置
     */
    public DateTypeAdj getDateTypeAdj(Long attFileBoId, Date date, boolean isNeedDateType) {
        // Reads shift data through the thread's current context from get(), not through this
        // instance.
        Map<Long, List<DynamicObject>> attFileWsDyMap = get().getAttFileWsDyMap();
        List<DynamicObject> wsDys = attFileWsDyMap.get(attFileBoId);
        if (WTCCollections.isEmpty(wsDys)) {
            return null;
        }
        // Picks the shift version valid on the given date from the file's version list.
        DynamicObject wsDy = WTCHisServiceHelper.getHisVersionDy(date, wsDys);
        // A zero adjustment id means the shift mode has no rest-day adjustment configured, so
        // there is nothing to return.
        if (wsDy == null || wsDy.getLong("ws.shiftmode.datetypeadj") == 0) {
            return null;
        }
        Map<Long, DateTypeAdj> dateTypeAdjMap = (Map<Long, DateTypeAdj>) dataMap.get("dateTypeAdjMap");
        if (dateTypeAdjMap == null) {
            // The first call loads adjustments for the ids found in every file's shift versions in
            // one batch; the isNeedDateType flag of that first call decides what is cached, and
            // later calls reuse that map whatever flag they pass.
            Set<Long> dateTypeAdjIdSet = attFileWsDyMap.values().stream().flatMap(Collection::stream).map(dy -> dy.getLong("ws.shiftmode.datetypeadj")).collect(Collectors.toSet());
            dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(dateTypeAdjIdSet, isNeedDateType);
            dataMap.put("dateTypeAdjMap", dateTypeAdjMap);
        }
        return dateTypeAdjMap.get(wsDy.getLong("ws.shiftmode.datetypeadj"));
    }


    /**
     * 获取用户某天的排班信息(需含日期类型)
     *
     * @param attFileBoId        考勤档案id
     * @param date               日期
     * @return 排班信息
     */
    public RosterWorkSchVO getWorkSchVo(Long attFileBoId, Date date) {
        // Ignores stored roster records and reads only the computed schedule; returns null when
        // that day's entry lacks a date type.
        Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfo = getRosterWorkSchInfo();
        Map<LocalDate, RosterWorkSchVO> rosterWorkSchVOMap = rosterWorkSchInfo.get(attFileBoId);
        RosterWorkSchVO rosterWorkSchVO = rosterWorkSchVOMap != null ? rosterWorkSchVOMap.get(WTCDateUtils.toLocalDate(date)) : null;
        if (rosterWorkSchVO == null || rosterWorkSchVO.getDateType() == null) {
            return null;
        }
        return rosterWorkSchVO;
    }

    /**
     * 获取包含开始日期或结束日期的任职版本---按倒序返回第一个匹配的版本
     * @param attFileBoId 考勤档案主数据id
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param isHasRight 是否有权限
     */
    public DynamicObject getAttFileVersionDy(long attFileBoId, Date startDate, Date endDate, boolean isHasRight) {
        Map<Long, List<DynamicObject>> attFileVersionsDyMap = isHasRight ? getAttFileHasRightVersionsDyMap() : getAttFileVersionsDyMap();
        List<DynamicObject> attFileVerDys = attFileVersionsDyMap.get(attFileBoId);
        if (WTCCollections.isEmpty(attFileVerDys)) {
            return null;
        }
        // Scans from the end so the last matching list entry wins. Example: versions Jan 1–Mar 31
        // and Apr 1–Dec 31 with startDate Mar 15 and endDate Apr 10: the second version is checked
        // first, contains Apr 10, and is returned. Versions missing either bound are skipped, and
        // a version that contains neither endpoint is not matched.
        for (int i = attFileVerDys.size() - 1; i >= 0; i--) {
            DynamicObject attFileVerDy = attFileVerDys.get(i);
            Date bsed = attFileVerDy.getDate("bsed");
            Date bsled = attFileVerDy.getDate("bsled");
            if (bsed == null || bsled == null) {
                continue;
            }
            if (WTCDateUtils.betweenDay(startDate, bsed, bsled) || WTCDateUtils.betweenDay(endDate, bsed, bsled)) {
                return attFileVerDy;
            }
        }
        return null;
    }

    /**
     * 根据主数据id获取对应的主数据
     *
     * @param attFileBoId 考勤档案主数据id
     */
    public DynamicObject getAttFileBoDy(long attFileBoId) {
        // Lazily loads the attendance file map on first use; returns null for an id that was not
        // in the init set.
        return getAttFileDyMap().get(attFileBoId);
    }

    private void checkInit() {
        // A context created only by set() has null ids and dates, so any lazy getter on it throws
        // here.
        if (attFileBoIds == null || startDate == null || endDate == null) {
            throwNoInitException();
        }
    }

    public static RosterContext get() {
        RosterContext rosterContext = CURRENT.get();
        if (rosterContext == null) {
            throwNoInitException();
        }
        return rosterContext;
    }

    private static void throwNoInitException() {
        throw new KDBizException("RosterContext is not Initialized.");
    }

    /**
     * Installs a fresh context with initLevel 0, replacing any existing one; isInit stays false
     * and lazy getters throw until init runs.
     */
    public static void set() {
        RosterContext rosterContext = new RosterContext();
        CURRENT.set(rosterContext);
    }

    public static void init(Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        LOG.info("RosterContext.init：{},{},{}:", attFileBoIds, startDate, endDate);
        RosterContext rosterContext = CURRENT.get();
        if (rosterContext == null) {
            rosterContext = new RosterContext();
            CURRENT.set(rosterContext);
        }
        rosterContext.attFileBoIds = attFileBoIds;
        // Widens the window by one day on each side, e.g. init with Mar 1–Mar 31 loads data from
        // the last day of February through Apr 1.
        rosterContext.startDate = WTCDateUtils.addDays(startDate, -1);
        rosterContext.endDate = WTCDateUtils.addDays(endDate, 1);
        // Each init counts one nesting level, including a re-init on an existing context, so each
        // init call needs a matching exit.
        rosterContext.initLevel++;
    }

    public static void exit() {
        // Throws if the thread has no context; at level 1 or below the context is removed
        // entirely, otherwise only one level is released.
        RosterContext rosterContext = RosterContext.get();
        if (rosterContext.initLevel > 1) {
            rosterContext.initLevel--;
        } else {
            CURRENT.remove();
        }
    }

    public static void remove() {
        // Discards the context regardless of nesting level, unlike exit.
        CURRENT.remove();
    }

    public static boolean isInit() {
        RosterContext rosterContext = CURRENT.get();
        // True only after at least one init; a context from set() alone reports false.
        return (rosterContext != null && rosterContext.initLevel > 0);
    }

}
