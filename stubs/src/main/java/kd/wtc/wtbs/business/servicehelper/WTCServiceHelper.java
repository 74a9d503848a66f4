// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.servicehelper.WTCServiceHelper, written from the project's callers.
package kd.wtc.wtbs.business.servicehelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Calls to sibling apps' micro-services by name. The services the project calls are answered here from stand-in
 * entities: IAttStateInfoService from {@code wtp_attstateinfo} (attfilebo, frozenstart, frozenend), IExRecordService
 * from {@code wtte_exrecord} (attperson, attfilebo, ownerdate, extype).
 */
public class WTCServiceHelper {

    public static Object invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        return invokeBizService("wtc", "wtp", serviceName, methodName, args);
    }

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        String key = serviceName + "." + methodName;
        switch (key) {
            case "IAttStateInfoService.queryFrozenScopeByFileBoId":
                return queryFrozenScopeByFileBoId((Collection<Long>) args[0]);
            case "IExRecordService.getExDateByPersonMonth":
                return getExDateByPersonMonth(toLong(args[0]), (String) args[1], args[2]);
            case "IExRecordService.getExRecordByAttFileBo":
                return getExRecordByAttFileBo((Map<Long, Tuple<Date, Date>>) args[1], args[2]);
            default:
                // Any service or method other than the three cases above throws here in this stub,
                // whereas the platform helper dispatches the call to the named app's
                // micro-service.
                throw new KDBizException("service " + cloudId + "/" + appId + "/" + key + " is not available");
        }
    }

    /** file boid -> {frozen start: frozen end}, only files that have a frozen range, ranges in start order. */
    private static Map<Long, Map<Date, Date>> queryFrozenScopeByFileBoId(Collection<Long> fileBoIds) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attstateinfo").queryOriginalArray(
                "id,attfilebo,frozenstart,frozenend", new QFilter[]{new QFilter("attfilebo", "in", fileBoIds)});
        List<DynamicObject> sorted = new ArrayList<>(List.of(rows));
        sorted.removeIf(row -> row.getDate("frozenstart") == null || row.getDate("frozenend") == null);
        sorted.sort((a, b) -> a.getDate("frozenstart").compareTo(b.getDate("frozenstart")));
        Map<Long, Map<Date, Date>> result = new LinkedHashMap<>();
        for (DynamicObject row : sorted) {
            result.computeIfAbsent(row.getLong("attfilebo"), k -> new LinkedHashMap<>())
                    .put(row.getDate("frozenstart"), row.getDate("frozenend"));
        }
        return result;
    }

    /** Dates ("yyyy-MM-dd") of the person's exception records in the month, of the given types (all when none). */
    private static List<String> getExDateByPersonMonth(long personId, String yearMonth, Object types) {
        return queryExDates(new QFilter("attperson", "=", personId), WTCDateUtils.getBeginDayOfMonth(yearMonth),
                WTCDateUtils.getLastDayOfMonth(yearMonth), types);
    }

    /** Dates ("yyyy-MM-dd") of exception records of each file within its own date range. */
    private static List<String> getExRecordByAttFileBo(Map<Long, Tuple<Date, Date>> fileRanges, Object types) {
        Set<String> dates = new TreeSet<>();
        for (Map.Entry<Long, Tuple<Date, Date>> entry : fileRanges.entrySet()) {
            dates.addAll(queryExDates(new QFilter("attfilebo", "=", entry.getKey()), entry.getValue().getKey(),
                    entry.getValue().getValue(), types));
        }
        return new ArrayList<>(dates);
    }

    private static List<String> queryExDates(QFilter owner, Date start, Date end, Object types) {
        QFilter filter = owner.and(new QFilter("ownerdate", ">=", start)).and(new QFilter("ownerdate", "<=", end));
        Set<Long> typeIds = toTypeIds(types);
        if (!typeIds.isEmpty()) {
            filter = filter.and(new QFilter("extype", "in", typeIds));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Set<String> dates = new TreeSet<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtte_exrecord").queryOriginalArray("id,ownerdate",
                new QFilter[]{filter})) {
            dates.add(fmt.format(row.getDate("ownerdate")));
        }
        return new ArrayList<>(dates);
    }

    private static Set<Long> toTypeIds(Object types) {
        Set<Long> ids = new HashSet<>();
        if (types instanceof Collection) {
            for (Object type : (Collection<?>) types) {
                ids.add(toLong(type));
            }
        } else if (types instanceof String) {
            for (String type : ((String) types).split(",")) {
                if (!type.trim().isEmpty()) {
                    ids.add(Long.parseLong(type.trim()));
                }
            }
        }
        return ids;
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }
}
