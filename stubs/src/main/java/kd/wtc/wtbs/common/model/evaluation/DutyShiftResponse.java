// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse, written from the project's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The rosters of several attendance files over a date range: per file bo id, per roster day (the day's
 * start in epoch millis), the DutyShift; plus the shifts they use, per shift bo id (current version)
 * and per version id.
 */
public class DutyShiftResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, Map<Long, DutyShift>> dutyShiftOfFileMap = new HashMap<>();
    private Map<Long, Shift> shiftDetailMap = new HashMap<>();
    private Map<Long, Shift> allShiftHisVersionMap = new HashMap<>();

    /** Adds a day's roster under its file and date. */
    public void addDutyShift(DutyShift dutyShift) {
        dutyShiftOfFileMap.computeIfAbsent(dutyShift.getAttFileBaseBoId(), k -> new TreeMap<>())
                .put(dayKey(dutyShift.getRosterDate()), dutyShift);
    }

    public Map<Long, Map<Long, DutyShift>> getDutyShiftOfFileMap() {
        return dutyShiftOfFileMap;
    }

    /** Shifts by bo id. */
    public Map<Long, Shift> getShiftDetailMap() {
        return shiftDetailMap;
    }

    public void setShiftDetailMap(Map<Long, Shift> shiftDetailMap) {
        this.shiftDetailMap = shiftDetailMap == null ? new HashMap<>() : shiftDetailMap;
    }

    /** Shift versions by version id. */
    public Map<Long, Shift> getAllShiftHisVersionMap() {
        return allShiftHisVersionMap;
    }

    public void setAllShiftHisVersionMap(Map<Long, Shift> allShiftHisVersionMap) {
        this.allShiftHisVersionMap = allShiftHisVersionMap == null ? new HashMap<>() : allShiftHisVersionMap;
    }

    public Optional<DutyShift> getDutyShift(long attFileBoId, Date date) {
        Map<Long, DutyShift> dayMap = dutyShiftOfFileMap.get(attFileBoId);
        if (dayMap == null || date == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(dayMap.get(dayKey(date)));
    }

    /** The shift version the file's roster uses on the date: by version id, else the shift by bo id. */
    public Optional<Shift> getCurrShiftHis(long attFileBoId, Date date) {
        Optional<DutyShift> dutyShift = getDutyShift(attFileBoId, date);
        if (!dutyShift.isPresent() || dutyShift.get().getShiftId() == 0L) {
            return Optional.empty();
        }
        Long shiftVid = dutyShift.get().getShiftVid();
        Shift shift = shiftVid != null ? allShiftHisVersionMap.get(shiftVid) : null;
        if (shift == null) {
            shift = shiftDetailMap.get(dutyShift.get().getShiftId());
        }
        return Optional.ofNullable(shift);
    }

    /** The clock-in rule ids of all the days. */
    public Set<Long> getAllTakeCardRuleIds() {
        Set<Long> ids = new LinkedHashSet<>();
        dutyShiftOfFileMap.values().forEach(dayMap -> dayMap.values().stream()
                .map(DutyShift::getTakeCardRuleId).filter(Objects::nonNull).filter(id -> id != 0L).forEach(ids::add));
        return ids;
    }

    private static long dayKey(Date date) {
        return WTCDateUtils.getZeroDate(date).getTime();
    }
}
