// Stand-in for Kingdee Cosmic kd.wtc.wtbs.formplugin.util.WTCBillViewUtils, written from the project's callers.
package kd.wtc.wtbs.formplugin.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.Tuple;

public class WTCBillViewUtils {
    /** Whether a filter's date span stays within the bill parameter's range; false with the reason otherwise. */
    public static Tuple<Boolean, String> dateCheckSuccess(BillSystemParamRange range, Date startDate, Date endDate) {
        if (range == null || startDate == null || endDate == null || range.getValue() <= 0) {
            return Tuple.of(Boolean.TRUE, null);
        }
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String unit = range.getUnit() == null ? "D" : range.getUnit();
        LocalDate limit;
        String unitText;
        switch (unit) {
            case "Y":
                limit = start.plusYears(range.getValue());
                unitText = ResManager.loadKDString("年", "WTCBillViewUtils_1", "wtc-wtbs-formplugin");
                break;
            case "M":
                limit = start.plusMonths(range.getValue());
                unitText = ResManager.loadKDString("个月", "WTCBillViewUtils_2", "wtc-wtbs-formplugin");
                break;
            default:
                limit = start.plusDays(range.getValue());
                unitText = ResManager.loadKDString("天", "WTCBillViewUtils_3", "wtc-wtbs-formplugin");
        }
        if (end.isAfter(limit)) {
            return Tuple.of(Boolean.FALSE, String.format(ResManager.loadKDString("查询日期范围不能超过%1$s%2$s。",
                    "WTCBillViewUtils_0", "wtc-wtbs-formplugin"), range.getValue(), unitText));
        }
        return Tuple.of(Boolean.TRUE, null);
    }
}
