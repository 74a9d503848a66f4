// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper, written from the project's callers.
package kd.wtc.wtbs.business.web.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** The roster each attendance file works by, per day, with the shift versions valid on those days. */
public final class EvaluationServiceHelper {

    private EvaluationServiceHelper() {
    }

    /** Per file and day the actual roster when it has a shift, else the plan. */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date startDate, Date endDate) {
        return build(attFileBoIds, startDate, endDate, null);
    }

    /** Per file and day the plan roster. */
    public static DutyShiftResponse getPlanDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date startDate, Date endDate) {
        return build(attFileBoIds, startDate, endDate, "0");
    }

    private static DutyShiftResponse build(List<Long> attFileBoIds, Date startDate, Date endDate, String rosterType) {
        DutyShiftResponse response = new DutyShiftResponse();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return response;
        }
        DynamicObject[] rows = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBoIds, startDate, endDate, rosterType);
        Map<String, DynamicObject> dayRows = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            String key = WTCRosterService.genRosterDataUniqueKey(WTCRosterService.refId(row, "attfilebase"),
                    row.getDate("rosterdate"), "");
            dayRows.merge(key, row, (a, b) -> prefer(b, a) ? b : a);
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(
                dayRows.values().stream().map(dy -> WTCRosterService.refId(dy, "datetype")).collect(Collectors.toSet()));
        List<DutyShift> dutyShifts = new ArrayList<>();
        for (DynamicObject row : dayRows.values()) {
            dutyShifts.add(WTCRosterService.toDutyShift(row, dateTypeMap));
        }
        Set<Long> shiftBoIds = dutyShifts.stream().map(DutyShift::getShiftId).filter(id -> id != 0L).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> versionDyMap = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftBoIds,
                startDate, endDate);
        Map<Long, Shift> versionMap = new HashMap<>();
        Map<Long, Shift> boMap = new HashMap<>();
        for (Map.Entry<Long, List<DynamicObject>> entry : versionDyMap.entrySet()) {
            for (DynamicObject versionDy : entry.getValue()) {
                Shift shift = ShiftService.getInstance().toShift(versionDy);
                versionMap.put(shift.getId(), shift);
                if (versionDy.getBoolean("iscurrentversion") || !boMap.containsKey(entry.getKey())) {
                    boMap.put(entry.getKey(), shift);
                }
            }
        }
        for (DutyShift dutyShift : dutyShifts) {
            DynamicObject versionDy = WTCHisServiceHelper.getCurrVersionDy(versionDyMap, dutyShift.getShiftId(), dutyShift.getRosterDate());
            if (versionDy != null) {
                Shift shift = versionMap.get(versionDy.getLong("id"));
                dutyShift.setShiftVid(shift.getId());
                dutyShift.setTakeCardRuleId(shift.getClockRuleId());
            }
            response.addDutyShift(dutyShift);
        }
        response.setAllShiftHisVersionMap(versionMap);
        response.setShiftDetailMap(boMap);
        return response;
    }

    /** An actual roster with a shift beats the plan; a plan beats an actual roster without a shift. */
    private static boolean prefer(DynamicObject candidate, DynamicObject current) {
        boolean candidateActual = "1".equals(candidate.getString("rostertype")) && candidate.getLong("shift_id") != 0L;
        boolean currentActual = "1".equals(current.getString("rostertype")) && current.getLong("shift_id") != 0L;
        if (candidateActual != currentActual) {
            return candidateActual;
        }
        return "0".equals(candidate.getString("rostertype")) && !"0".equals(current.getString("rostertype"));
    }
}
