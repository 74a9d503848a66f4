/*
 * Tests that RosterSnapDataUpgrade moves non-current roster versions of current attendance files
 * into wts_personrosterhis. It also checks that event templates and relation rows tied to
 * wts_personroster or to moved versions are removed. Files already carrying a type "2" upgrade
 * log, and rows of non-current file versions, are skipped. Every table is read back as a sorted id
 * list.
 */
package kd.wtc.wts.business.web.roster.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.test.WtsTestData;

/** J36: non-current roster versions of current files move to wts_personrosterhis. */
class RosterSnapDataUpgradeTest {

    /**
     * Sorting the ids makes each comparison independent of query order.
     */
    private static List<Long> ids(String entity) {
        return Arrays.stream(new HRBaseServiceHelper(entity).queryOriginalArray("id", null))
                .map(d -> d.getLong("id")).sorted().collect(Collectors.toList());
    }

    /**
     * All rows share boid 31, so rows 32 and 33 are older versions of bo 31.
     */
    private static void roster(long id, long file, boolean current) {
        WtsTestData.save("wts_personroster", "id", id, "boid", 31L, "attfilebase", file, "iscurrentversion", current, "shift", 7L,
                "rostertype", "1", "rosterdate", "2026-11-02");
    }

    @Test
    void movesOldVersionsOfCurrentFiles() {
        WtsTestData.reset();
        // current files 2001 and 2002 (2002 already upgraded), 2003 an old file version; rosters 32, 33 old versions of 31
        WtsTestData.save("wtp_attfilebase", "id", 2001L, "boid", 2001L, "iscurrentversion", true);
        WtsTestData.save("wtp_attfilebase", "id", 2002L, "boid", 2002L, "iscurrentversion", true);
        // Non-current version of bo 2001, so its roster row 42 is not picked.
        WtsTestData.save("wtp_attfilebase", "id", 2003L, "boid", 2001L, "iscurrentversion", false);
        // Marks 2002 as done, so its old row 41 stays in place.
        WtsTestData.save("wtp_attfileupgradelog", "id", 9L, "boid", 2002L, "type", "2");
        roster(31, 2001, true);
        roster(32, 2001, false);
        roster(33, 2001, false);
        roster(41, 2002, false);
        roster(42, 2003, false);
        WtsTestData.save("wtbs_eventtpl", "id", 61L);
        WtsTestData.save("wtbs_eventtpl", "id", 62L);
        // Only relation 51 points at wts_personroster; 52 and its event 62 must survive.
        WtsTestData.save("wtbs_busieventreltpl", "id", 51L, "event", 61L, "sourceentity", "wts_personroster");
        WtsTestData.save("wtbs_busieventreltpl", "id", 52L, "event", 62L, "sourceentity", "wtbd_shift");
        // 71 refers to moved version 32 and is deleted; 72 refers to current row 31 and is kept.
        WtsTestData.save("wtbs_eventrelhistpl", "id", 71L, "vid", 32L);
        WtsTestData.save("wtbs_eventrelhistpl", "id", 72L, "vid", 31L);

        new RosterSnapDataUpgrade().execute(Map.of("handlerFileCount", "1"));

        assertEquals(List.of(31L, 41L, 42L), ids("wts_personroster"));
        assertEquals(List.of(32L, 33L), ids("wts_personrosterhis"));
        // Both history rows carry identical values for these fields, so checking the first is
        // enough.
        DynamicObject his = new HRBaseServiceHelper("wts_personrosterhis").queryOriginalArray("attfilebase,shift,boid,iscurrentversion", null)[0];
        assertEquals("2001/7/31/false", his.getLong("attfilebase") + "/" + his.getLong("shift") + "/" + his.getLong("boid") + "/" + his.getBoolean("iscurrentversion"));
        assertEquals(List.of(62L), ids("wtbs_eventtpl"));
        assertEquals(List.of(52L), ids("wtbs_busieventreltpl"));
        assertEquals(List.of(72L), ids("wtbs_eventrelhistpl"));
        List<String> logged = Arrays.stream(new HRBaseServiceHelper("wtp_attfileupgradelog").queryOriginalArray("boid,type", null))
                .map(d -> d.getLong("boid") + ":" + d.getString("type")).sorted().collect(Collectors.toList());
        // The run adds two "2001:2" log rows and leaves the existing 2002 entry as it was.
        assertEquals(List.of("2001:2", "2001:2", "2002:2"), logged);
    }
}
