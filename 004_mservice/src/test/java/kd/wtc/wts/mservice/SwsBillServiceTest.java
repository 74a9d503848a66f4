/*
 * Checks that the swap-shift bill query returns, for each requested attendance file, the bills
 * touching that file within the date range, optionally narrowed by an extra filter. Three bills
 * are added on top of the sample month, and the result is flattened into sorted bill numbers per
 * file so that map equality can be asserted.
 */
package kd.wtc.wts.mservice;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

/** J32: ISwsBillService.querySwsBill called by app and interface name. */
class SwsBillServiceTest {

    @SuppressWarnings("unchecked")
    private static Map<Long, String> query(QFilter filter) {
        Map<Long, List<DynamicObject>> bills = (Map<Long, List<DynamicObject>>) DispatchServiceHelper.invokeBizService(
                "wtc", "wts", "ISwsBillService", "querySwsBill", List.of(F1, F2, F3), date("2026-11-01"),
                date("2026-11-30"), filter);
        // TreeMap plus sorted bill numbers make the flattened result independent of the service's
        // ordering.
        Map<Long, String> out = new TreeMap<>();
        bills.forEach((file, list) -> out.put(file, list.stream().map(b -> b.getString("billno")).sorted()
                .collect(Collectors.joining(","))));
        return out;
    }

    @Test
    void billsOfEachFileInTheRange() {
        sampleMonth();
        // This swap type names a target file F2, so the same bill is expected under both F1 and
        // F2.
        swShiftBill(901, "SW001", "B", F1, new Object[]{"swdate", "2026-11-04", "swtype", "3", "fromrostertype", "0",
                "fromshift", DAY, "fromdatetype", DT_WORK, "swapscope", "A", "todate", "2026-11-04", "toattfilebo", F2,
                "toattfilebase", F2, "torostertype", "0", "toshift", DAY, "todatetype", DT_WORK});
        swShiftBill(902, "SW002", "C", F2, new Object[]{"swdate", "2026-11-06", "swtype", "1", "fromrostertype", "0",
                "beforeshift", DAY, "beforedatetype", DT_WORK, "aftershift", OFF, "afterdatetype", DT_OFF});
        // Its swap date lies in December, outside the queried November range, so it never appears.
        swShiftBill(903, "SW003", "C", F1, new Object[]{"swdate", "2026-12-10", "swtype", "1", "fromrostertype", "0",
                "beforeshift", DAY, "beforedatetype", DT_WORK, "aftershift", OFF, "afterdatetype", DT_OFF});

        // F3 has no bill and is absent from the map rather than present with an empty string.
        assertEquals(Map.of(F1, "SW001", F2, "SW001,SW002"), query(null));
        // The status filter drops SW001 ("B"); SW003 is also "C" but stays excluded by its date.
        assertEquals(Map.of(F2, "SW002"), query(new QFilter("billstatus", "=", "C")));
    }
}
