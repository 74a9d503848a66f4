// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService, written from the project's callers.
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

/**
 * Date-type adjustment rule sets (wtbd_datetypeadj): each entry row is a rule — source date type and date
 * property (empty = any), week days ("1,2,..", 1 Monday; empty = any), shift off type ("1" rest shift,
 * "2" working shift, else any) and the target date type.
 */
public class DateTypeAdjService {

    private static final DateTypeAdjService INSTANCE = new DateTypeAdjService();

    public static DateTypeAdjService getInstance() {
        return INSTANCE;
    }

    public DateTypeAdj getDateTypeAdj(long id) {
        return getDateTypeAdjMap(Collections.singletonList(id), true).get(id);
    }

    /**
     * The rule sets by id, with their rules' target date types registered (the target's date property is read
     * through it, whether or not the caller needs the date types); when a rule tests the day's date property, which
     * is read through the day's date type, every date type is registered.
     */
    public Map<Long, DateTypeAdj> getDateTypeAdjMap(Collection<Long> ids, boolean isNeedDateType) {
        Map<Long, DateTypeAdj> retMap = new HashMap<>();
        Set<Long> idSet = ids == null ? Set.of() : ids.stream().filter(Objects::nonNull).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (idSet.isEmpty()) {
            return retMap;
        }
        DynamicObject[] dys = new HRBaseServiceHelper("wtbd_datetypeadj").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", idSet)});
        Set<Long> dateTypeIds = new HashSet<>();
        boolean allDateTypes = false;
        for (DynamicObject dy : dys) {
            DateTypeAdj adj = new DateTypeAdj(dy.getLong("id"));
            for (DynamicObject rule : dy.getDynamicObjectCollection("entryentity")) {
                long from = rule.getLong("datetype_id");
                long prop = rule.getLong("dateproperty_id");
                long to = rule.getLong("targetdatetype_id");
                String offType = rule.getString("shiftofftype");
                Boolean shiftOff = "1".equals(offType) ? Boolean.TRUE : "2".equals(offType) ? Boolean.FALSE : null;
                adj.addRule(new DateTypeAdj.Rule(from == 0L ? null : List.of(from), prop == 0L ? null : List.of(prop),
                        weekDays(rule.getString("weekdays")), shiftOff, to));
                dateTypeIds.add(to);
                allDateTypes |= prop != 0L;
            }
            retMap.put(adj.getId(), adj);
        }
        if (allDateTypes) {
            Arrays.stream(new HRBaseServiceHelper("wtbd_datetype").queryOriginalArray("id", new QFilter[0]))
                    .forEach(dy -> dateTypeIds.add(dy.getLong("id")));
        }
        Collection<DateType> dateTypes = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIds).values();
        for (DateTypeAdj adj : retMap.values()) {
            dateTypes.forEach(adj::putDateType);
        }
        return retMap;
    }

    /** The date type the rules turn the day into, or null when no rule applies. */
    public DateType adjust2DateType(Date date, int dayOfWeek, long datePropId, long dateTypeId, DateTypeAdj dateTypeAdj) {
        if (dateTypeAdj == null) {
            return null;
        }
        if (dateTypeAdj.getDateTypeById(dateTypeId) == null) {
            DateTypeService.getInstance().getDateTypeMapByIds(List.of(dateTypeId)).values().forEach(dateTypeAdj::putDateType);
        }
        Tuple<Long, Long> target = dateTypeAdj.adjustDateType(date, dayOfWeek, datePropId, dateTypeId, false);
        return target == null ? null : dateTypeAdj.getDateTypeById(target.item1);
    }

    private static List<Integer> weekDays(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Integer::valueOf)
                .collect(Collectors.toList());
    }
}
