// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService, written from the project's callers.
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;

/**
 * Submit-time limits of a bill base set, checked against now: ADVANCE = at most N units before the day,
 * MAX_ADVANCE = at least N units before the day, AFTER = at most N units after the day has ended.
 * Units: D days, H hours (from the day's start, AFTER from its end), P attendance periods. Attendance periods are
 * taken as calendar months, which always exist, so the period-exists check always passes.
 */
public class BillBaseStateLessService {

    private static final BillBaseStateLessService INS = new BillBaseStateLessService();

    public static BillBaseStateLessService getInstance() {
        return INS;
    }

    /** One result per base-set info, in the infos' order, for each check the field map names. */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(
            List<BillServiceBaseNewSetInfo> baseSetInfos, Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> fieldMap) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new LinkedHashMap<>();
        LocalDateTime now = LocalDateTime.now();
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> check : fieldMap.entrySet()) {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>(baseSetInfos.size());
            for (BillServiceBaseNewSetInfo info : baseSetInfos) {
                resps.add(check(check.getKey(), check.getValue(), info, now));
            }
            result.put(check.getKey(), resps);
        }
        return result;
    }

    private BillServiceAdvAfterResp check(BillAdvanceAfterEnum type, Map<BillAdvanceAfterFieldEnum, String> fields,
                                          BillServiceBaseNewSetInfo info, LocalDateTime now) {
        DynamicObject baseSetDy = info.getBaseSetDy();
        BillServiceAdvAfterResp resp = new BillServiceAdvAfterResp();
        resp.setPassCheck(true);
        if (baseSetDy == null || !baseSetDy.getBoolean(fields.get(BillAdvanceAfterFieldEnum.CTRL))) {
            return resp;
        }
        int limit = baseSetDy.getInt(fields.get(BillAdvanceAfterFieldEnum.OFFSET));
        String unit = baseSetDy.getString(fields.get(BillAdvanceAfterFieldEnum.UNIT));
        resp.setLimitNum(limit);
        resp.setLimitUnit(unit);
        boolean pass = true;
        if (info.getCheckDates() != null) {
            for (LocalDate day : info.getCheckDates()) {
                pass &= passes(type, limit, unit, day, now);
            }
        }
        resp.setPassCheck(pass);
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            BillPeriodInfoResp periodResp = new BillPeriodInfoResp();
            periodResp.setPassPeriodExistCheck(true);
            if (!pass) {
                periodResp.setTipInfo(periodTip(type, limit));
            }
            resp.setBillPeriodInfoResp(periodResp);
        }
        return resp;
    }

    private static boolean passes(BillAdvanceAfterEnum type, int limit, String unit, LocalDate day, LocalDateTime now) {
        long ahead;
        if (BaseSetUnitTypeEnum.HOUR.getCode().equals(unit)) {
            LocalDateTime from = type == BillAdvanceAfterEnum.AFTER ? day.plusDays(1).atStartOfDay() : day.atStartOfDay();
            ahead = ChronoUnit.HOURS.between(now, from);
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            ahead = ChronoUnit.MONTHS.between(YearMonth.from(now), YearMonth.from(day));
        } else {
            ahead = ChronoUnit.DAYS.between(now.toLocalDate(), day);
        }
        switch (type) {
            case ADVANCE:
                return ahead <= limit;
            case MAX_ADVANCE:
                return ahead >= limit;
            default:
                return -ahead <= limit;
        }
    }

    private static String periodTip(BillAdvanceAfterEnum type, int limit) {
        switch (type) {
            case ADVANCE:
                return String.format("最早只能提前%d个考勤期间提交。", limit);
            case MAX_ADVANCE:
                return String.format("最晚需提前%d个考勤期间提交。", limit);
            default:
                return String.format("最多只能补提交%d个考勤期间内的单据。", limit);
        }
    }
}
