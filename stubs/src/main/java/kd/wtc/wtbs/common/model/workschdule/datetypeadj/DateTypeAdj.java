// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj, written from the project's callers.
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * A date-type adjustment rule set: ordered rules, each turning a day that matches its conditions
 * (original date type, date property, week day, whether the day's shift is a rest shift) into a target
 * date type. The first matching rule wins.
 */
public class DateTypeAdj implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private final List<Rule> rules = new ArrayList<>();
    private final Map<Long, DateType> dateTypeMap = new HashMap<>();

    public DateTypeAdj() {
    }

    public DateTypeAdj(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public DateTypeAdj addRule(Rule rule) {
        rules.add(rule);
        return this;
    }

    /** Registers a date type the rules refer to (targets at least). */
    public DateTypeAdj putDateType(DateType dateType) {
        if (dateType != null && dateType.getId() != null) {
            dateTypeMap.put(dateType.getId(), dateType);
        }
        return this;
    }

    public DateType getDateTypeById(Long dateTypeId) {
        return dateTypeId == null ? null : dateTypeMap.get(dateTypeId);
    }

    /** Whether some rule looks at the day's shift being a rest shift. */
    public boolean isNeedShiftOffType() {
        return rules.stream().anyMatch(rule -> rule.shiftOff != null);
    }

    /**
     * The target (date type id, date property id) for the day, or null when no rule applies.
     *
     * @param dayOfWeek 1 Monday .. 7 Sunday
     * @param datePropId the day's date property id, 0 to take it from the date type
     */
    public Tuple<Long, Long> adjustDateType(Date date, int dayOfWeek, long datePropId, long dateTypeId, boolean shiftOff) {
        long propId = datePropId;
        DateType original = dateTypeMap.get(dateTypeId);
        if (propId == 0L && original != null && original.getDateAttribute() != null) {
            propId = original.getDateAttribute().getId();
        }
        for (Rule rule : rules) {
            if (rule.matches(dayOfWeek, propId, dateTypeId, shiftOff)) {
                DateType target = dateTypeMap.get(rule.toDateTypeId);
                long targetPropId = target != null && target.getDateAttribute() != null ? target.getDateAttribute().getId() : 0L;
                return new Tuple<>(rule.toDateTypeId, targetPropId);
            }
        }
        return null;
    }

    /** One rule; an empty condition set (or null shiftOff) matches anything. */
    public static class Rule implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Set<Long> fromDateTypeIds = new HashSet<>();
        private final Set<Long> fromDatePropIds = new HashSet<>();
        private final Set<Integer> weekDays = new HashSet<>();
        private final Boolean shiftOff;
        private final long toDateTypeId;

        public Rule(Collection<Long> fromDateTypeIds, Collection<Long> fromDatePropIds, Collection<Integer> weekDays,
                    Boolean shiftOff, long toDateTypeId) {
            this.fromDateTypeIds.addAll(fromDateTypeIds == null ? Collections.emptySet() : fromDateTypeIds);
            this.fromDatePropIds.addAll(fromDatePropIds == null ? Collections.emptySet() : fromDatePropIds);
            this.weekDays.addAll(weekDays == null ? Collections.emptySet() : weekDays);
            this.shiftOff = shiftOff;
            this.toDateTypeId = toDateTypeId;
        }

        boolean matches(int dayOfWeek, long datePropId, long dateTypeId, boolean off) {
            return (fromDateTypeIds.isEmpty() || fromDateTypeIds.contains(dateTypeId))
                    && (fromDatePropIds.isEmpty() || fromDatePropIds.contains(datePropId))
                    && (weekDays.isEmpty() || weekDays.contains(dayOfWeek))
                    && (shiftOff == null || shiftOff == off);
        }
    }
}
