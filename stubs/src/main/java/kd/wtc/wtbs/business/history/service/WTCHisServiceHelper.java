// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.history.service.WTCHisServiceHelper, written from the project's callers.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Filters and look-ups over history (versioned) entities: rows with boid, iscurrentversion, bsed/bsled
 * (a version's valid range) and datastatus ("-1" discarded and "-2" deleted rows are not valid).
 */
public final class WTCHisServiceHelper {

    private static final String[] INVALID_STATUS = {"-1", "-2"};

    private WTCHisServiceHelper() {
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    /** Rows neither discarded nor deleted (an empty status counts as valid). */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "not in", INVALID_STATUS).or(QFilter.isNull("datastatus"));
    }

    public static QFilter statusInQFilter(String field, String[] values) {
        return new QFilter(field, "in", values);
    }

    /** The valid versions of the given bo ids, whatever their enable status. */
    public static QFilter validQFilterByBoNoStatus(Collection<Long> boIds) {
        return new QFilter("boid", "in", boIds).and(dataStatusValidQFilter());
    }

    /** Versions whose valid range [bsed, bsled] meets [startDate, endDate]; an open end is not limited. */
    public static QFilter getDateQFilter(Date startDate, Date endDate) {
        QFilter filter = endDate != null ? new QFilter("bsed", "<=", endDate) : QFilter.isNotNull("id");
        if (startDate != null) {
            filter.and(new QFilter("bsled", ">=", startDate));
        }
        return filter;
    }

    public static long genLongId() {
        return ID.genLongId();
    }

    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entity, Collection<Long> boIds,
                                                                      Date startDate, Date endDate) {
        return queryHisVersionDyMap(entity, boIds, startDate, endDate, null);
    }

    /**
     * The valid versions of each bo id meeting the date range (all versions when both dates are null),
     * ordered by bsed; each holds id, boid, number, name, bsed, bsled, iscurrentversion and the extra properties.
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entity, Collection<Long> boIds,
                                                                      Date startDate, Date endDate, String properties) {
        Map<Long, List<DynamicObject>> retMap = new LinkedHashMap<>();
        if (boIds == null || boIds.isEmpty()) {
            return retMap;
        }
        String props = "id,boid,number,name,bsed,bsled,iscurrentversion";
        if (properties != null && !properties.trim().isEmpty()) {
            props = props + "," + properties;
        }
        QFilter filter = validQFilterByBoNoStatus(boIds).and(getDateQFilter(startDate, endDate));
        DynamicObject[] dys = new HRBaseServiceHelper(entity).query(props, new QFilter[]{filter}, "bsed");
        for (DynamicObject dy : dys) {
            retMap.computeIfAbsent(dy.getLong("boid"), key -> new ArrayList<>()).add(dy);
        }
        retMap.values().forEach(list -> list.sort(Comparator.comparing(dy -> dy.getDate("bsed"),
                Comparator.nullsFirst(Comparator.naturalOrder()))));
        return retMap;
    }

    /** The version of the bo valid on the date, or null. */
    public static DynamicObject getCurrVersionDy(Map<Long, List<DynamicObject>> versionMap, long boId, Date date) {
        if (versionMap == null) {
            return null;
        }
        return getHisVersionDy(date, versionMap.getOrDefault(boId, Collections.emptyList()));
    }

    /** The version among the given ones whose [bsed, bsled] holds the date's day, or null. */
    public static DynamicObject getHisVersionDy(Date date, List<DynamicObject> versions) {
        if (date == null || versions == null) {
            return null;
        }
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if ((bsed == null || WTCDateUtils.daysBetween(bsed, date) >= 0)
                    && (bsled == null || WTCDateUtils.daysBetween(date, bsled) >= 0)) {
                return version;
            }
        }
        return null;
    }
}
