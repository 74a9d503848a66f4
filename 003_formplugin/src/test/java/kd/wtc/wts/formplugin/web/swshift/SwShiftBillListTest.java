/*
 * Checks the swap-shift bill list against a fixed data set rebuilt before each test: one person's
 * attendance file, a day shift and a night shift, and two bills whose swap dates are 1 and 40 days
 * after today. The list is opened through the form host and read back as billno-plus-shift-time
 * strings. It is then narrowed by a swap-date filter that must fit the one-month parameter. The
 * same selection state is reused across submit, the confirmed discard and delete, so the order of
 * those calls matters.
 */
package kd.wtc.wts.formplugin.web.swshift;

import static kd.wtc.wts.test.WtsTestData.personWithFile;
import static kd.wtc.wts.test.WtsTestData.shift;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J25 the swap-shift bill list (SwShiftBillList). */
class SwShiftBillListTest {
    private static final HRBaseServiceHelper BILL = new HRBaseServiceHelper("wts_swshiftbill");

    /**
     * Builds dates relative to the real clock so the bills always fall around today; day(1) and
     * day(40) are 39 days apart, which lets a short search range keep only one bill.
     */
    private static String day(int n) {
        return LocalDate.now().plusDays(n).toString();
    }

    /**
     * Every bill belongs to attendance file 11L, the file created for person 1 in data(), and is
     * numbered "SW" plus its id, e.g. 901 gives "SW901".
     */
    private static void bill(long id, String status, String swDate, long before, long after) {
        WtsTestData.swShiftBill(id, "SW" + id, status, 11L, new Object[]{"swdate", swDate, "swtype", "1",
                "fromrostertype", "0", "beforeshift", before, "aftershift", after});
    }

    @BeforeEach
    void data() {
        WtsTestData.reset();
        personWithFile(1L, "张三", 11L, "2020-01-01");
        shift(21L, "S01", "早班", "08:00", "17:00");
        // This shift runs past midnight, so the list shows its time with the next-day suffix seen
        // in the assertions.
        shift(22L, "S02", "晚班", "20:00", "05:00");
        bill(901L, "A", day(1), 21L, 22L);
        bill(902L, "B", day(40), 22L, 21L);
        // the swap-shift bill list spans at most one month
        WtsTestData.param("wtp", "swshiftrange", "1");
        WtsTestData.param("wtp", "swshiftrangeunit", "M");
    }

    /**
     * Sorting the rendered strings makes the comparison independent of the order in which the list
     * returns rows.
     */
    private static List<String> shown(ListView list) {
        return list.getShownRows().stream().map(row -> row.get("billno") + " " + row.get("beforeshifttime") + " "
                + row.get("aftershifttime")).sorted().collect(Collectors.toList());
    }

    /**
     * Uses mutable ArrayLists because the list rewrites the "Value" entry in place when it refuses
     * a range, and the test then reads that same map back.
     */
    private static Map<String, List<Object>> dateFilter(String from, String to) {
        Map<String, List<Object>> filter = new HashMap<>();
        filter.put("FieldName", new ArrayList<>(List.of("swshiftquerydate")));
        filter.put("Value", new ArrayList<>(List.of(from, to)));
        return filter;
    }

    @Test
    void listShiftTimesDateLimitAndBillOperation() {
        ListView list = FormHost.openList("wts_swshiftbill", null);
        assertEquals(List.of("SW901 08:00-17:00 20:00-05:00（次日）", "SW902 20:00-05:00（次日） 08:00-17:00"), shown(list));
        // the swap date, selected as entryentity.swdate as swdate
        assertEquals(List.of(WtsTestData.date(day(1)), WtsTestData.date(day(40))), list.getShownRows().stream()
                .sorted(Comparator.comparing(row -> (String) row.get("billno"))).map(row -> row.get("swdate"))
                .collect(Collectors.toList()));

        // a swap-date range over the parameter's month is refused and reset to the default range
        Map<String, List<Object>> tooLong = dateFilter(day(0), day(45));
        // The range today to today+45 exceeds the one-month parameter set in data(), so the search
        // is refused with a tip.
        list.search(List.of(tooLong));
        assertEquals("tip: 查询日期范围不能超过1个月。", list.getNotifications().get(list.getNotifications().size() - 1));
        // the refused range is replaced by the fixed date-filter option "63" that SwShiftBillList puts back
        assertEquals(List.of("63"), tooLong.get("Value"));
        // A ten-day range keeps SW901 (day 1) and drops SW902 (day 40).
        list.search(List.of(dateFilter(day(0), day(10))));
        assertEquals(List.of("SW901 08:00-17:00 20:00-05:00（次日）"), shown(list));

        // operations run on the bill form through the bill service, with its success tip
        list.selectRows(901L);
        list.invokeOperation("submit");
        // Submit moves SW901 from status "A" to "B", the same status SW902 already has.
        assertEquals("B", BILL.loadSingle(901L).getString("billstatus"));
        // selectRows adds to the existing selection, so both bills are selected here; the confirm
        // text counts 2 records and both end as "F".
        list.selectRows(902L);
        // discard asks first with the list's message and runs only on yes
        assertEquals(null, list.invokeOperation("discard"));
        assertEquals("废弃选中的2条记录后将无法恢复\r\n确定要废弃该记录吗？", list.getConfirms().get(0).message);
        assertFalse(list.getNotifications().contains("success: 废弃成功。"));
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(list.getNotifications().contains("success: 废弃成功。"));
        assertEquals(List.of("F", "F"), List.of(BILL.loadSingle(901L).getString("billstatus"),
                BILL.loadSingle(902L).getString("billstatus")));
        // Clearing first keeps SW902 out of the delete, so only SW901 is removed and loadSingle
        // then returns null.
        list.clearSelection();
        list.selectRows(901L);
        list.invokeOperation("delete");
        assertTrue(list.getNotifications().contains("success: 删除成功。"));
        assertEquals(null, BILL.loadSingle(901L));
    }
}
