// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.shift.ShiftService, written from the project's callers.
package kd.wtc.wtbs.business.shift;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/** Shifts (wtbd_shift versions with their time segments) as evaluation models. */
public class ShiftService {

    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /** Shift versions by version id. */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Collection<Long> shiftVids) {
        if (shiftVids == null || shiftVids.isEmpty()) {
            return new LinkedHashMap<>();
        }
        return getShiftEvalVoMapByQFilter(new QFilter("id", "in", shiftVids));
    }

    /** Shift versions matching the filter, by version id. */
    public Map<Long, Shift> getShiftEvalVoMapByQFilter(QFilter filter) {
        Map<Long, Shift> retMap = new LinkedHashMap<>();
        DynamicObject[] dys = new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject dy : dys) {
            retMap.put(dy.getLong("id"), toShift(dy));
        }
        return retMap;
    }

    /** A loaded wtbd_shift version as a Shift. */
    public Shift toShift(DynamicObject dy) {
        Shift shift = new Shift();
        shift.setId(dy.getLong("id"));
        shift.setBoId(dy.getLong("boid") != 0L ? dy.getLong("boid") : dy.getLong("id"));
        shift.setNumber(dy.getString("number"));
        shift.setName(dy.getString("name"));
        shift.setShiftColor(dy.getString("shiftcolor"));
        shift.setOff(dy.getBoolean("isoff"));
        shift.setOffNonPlan(dy.getBoolean("offnonplan"));
        shift.setClockRuleId(dy.getLong("takecardrule"));
        shift.setBsed(dy.getDate("bsed"));
        shift.setBsled(dy.getDate("bsled"));
        List<ShiftDetail> details = dy.getDynamicObjectCollection("entryentity").stream()
                .map(WTCRosterService::genShiftDetailObj).collect(Collectors.toList());
        shift.setShiftDetailList(details);
        BigDecimal workTime = details.stream().map(ShiftDetail::getWorkTime).reduce(BigDecimal.ZERO, BigDecimal::add);
        shift.setStandardTime(dy.getInt("standardtime") != 0 ? dy.getInt("standardtime") : workTime.intValue());
        if (details.isEmpty()) {
            shift.setLastShiftStartDate(dy.getInt("shiftstart"));
            shift.setLastShiftEndDate(dy.getInt("shiftend"));
            shift.setLastRefStartDay(dy.getString("referencestartday"));
            shift.setLastRefEndDay(dy.getString("referenceendday"));
        } else {
            ShiftDetail first = details.get(0);
            ShiftDetail last = details.get(details.size() - 1);
            shift.setLastShiftStartDate(first.getShiftStartDate());
            shift.setLastRefStartDay(first.getRefStartDay());
            shift.setLastShiftEndDate(last.getShiftEndDate());
            shift.setLastRefEndDay(last.getRefEndDay());
        }
        Shift.ShiftMiddleRule middleRule = new Shift.ShiftMiddleRule();
        middleRule.setMiddleRefDate(RefDateType.from(dy.getString("middlerefday")));
        middleRule.setMiddlepoint(dy.getInt("middlepoint"));
        middleRule.setAllday(dy.getBigDecimal("allday"));
        middleRule.setAlldayhour(dy.getBigDecimal("alldayhour"));
        shift.setShiftMiddleRule(middleRule);
        return shift;
    }

    /** The shift's segments, one "HH:mm-HH:mm" per line (次日 marks a next-day end). */
    public String getShiftEntryTip(DynamicObject shiftDy, String separator) {
        if (shiftDy.getDynamicObjectCollection("entryentity") == null) {
            return "";
        }
        String nextDay = ResManager.loadKDString("次日", "ShiftService_0", "wtc-wtbs-business");
        return shiftDy.getDynamicObjectCollection("entryentity").stream()
                .map(WTCRosterService::genShiftDetailObj)
                .map(d -> d.getShiftStartDateStr() + "-" + (RefDateType.NEXTDAY.code.equals(d.getRefEndDay()) ? nextDay : "")
                        + d.getShiftEndDateStr())
                .collect(Collectors.joining(separator));
    }
}
