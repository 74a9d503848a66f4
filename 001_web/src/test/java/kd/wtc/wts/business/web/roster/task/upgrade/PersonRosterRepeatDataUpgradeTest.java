/*
 * Tests that PersonRosterRepeatDataUpgrade resolves duplicate current wts_personroster rows
 * sharing a file, date and roster type. It seeds rows on one date, runs execute with an empty
 * parameter map, then reads back each row's attfilebase and modifytime. Losing rows stay in the
 * table: their attfilebase becomes the file id XOR Long.MAX_VALUE and their modifytime 1900-01-01
 * 00:00. Kept rows, and rows outside any duplicate group, are unchanged.
 */
package kd.wtc.wts.business.web.roster.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.test.WtsTestData;

/** J35: the upgrade job keeps the latest of duplicated current roster rows (same file, date and type). */
class PersonRosterRepeatDataUpgradeTest {

    /**
     * Each row is its own bo (boid = id) and all share 2026-11-02, so only file, type and the
     * current flag decide grouping.
     */
    private static void row(long id, long file, String type, boolean current, long shift, String modified) {
        WtsTestData.save("wts_personroster", "id", id, "boid", id, "attfilebase", file, "rosterdate", "2026-11-02",
                "rostertype", type, "iscurrentversion", current, "shift", shift, "modifytime", modified);
    }

    @Test
    void keepsLatestOfDuplicatedCurrentRows() {
        WtsTestData.reset();
        // file 1001, actual roster: 12 is the latest of three current rows; 14 (plan) is alone, 15 an old version
        row(11, 1001, "1", true, 7, "2026-10-01 10:00:00");
        row(12, 1001, "1", true, 7, "2026-10-03 10:00:00");
        // Shift 8 differs from the others yet the row still joins the group; its modifytime is
        // older than row 12's, so it loses.
        row(13, 1001, "1", true, 8, "2026-10-02 10:00:00");
        // Plan type "0" puts this row in a group of its own, so it is left untouched.
        row(14, 1001, "0", true, 7, "2026-10-01 10:00:00");
        // Not a current version, so it is excluded from duplicate detection.
        row(15, 1001, "1", false, 7, "2026-10-01 10:00:00");
        // file 1002: equal modify times, the row with the higher shift id stays
        row(21, 1002, "1", true, 5, "2026-10-05 10:00:00");
        // Same modifytime as row 21, so the tie goes to the higher shift id, 9 over 5.
        row(22, 1002, "1", true, 9, "2026-10-05 10:00:00");

        assertTrue(new PersonRosterRepeatDataUpgrade().execute(new HashMap<>()));

        Map<Long, String> rows = Arrays.stream(new HRBaseServiceHelper("wts_personroster").queryOriginalArray("id,attfilebase,modifytime", null))
                .collect(Collectors.toMap(d -> d.getLong("id"), (DynamicObject d) -> d.getLong("attfilebase") + " "
                        + WTCDateUtils.date2Str(d.getDate("modifytime"), "yyyy-MM-dd HH:mm")));
        // 1001 has no sign bit, so the XOR equals 9223372036854775807 - 1001 =
        // 9223372036854774806.
        long flipped1 = 1001L ^ Long.MAX_VALUE;
        long flipped2 = 1002L ^ Long.MAX_VALUE;
        assertEquals(Map.of(11L, flipped1 + " 1900-01-01 00:00", 12L, "1001 2026-10-03 10:00", 13L, flipped1 + " 1900-01-01 00:00",
                14L, "1001 2026-10-01 10:00", 15L, "1001 2026-10-01 10:00",
                21L, flipped2 + " 1900-01-01 00:00", 22L, "1002 2026-10-05 10:00"), rows);
    }
}
