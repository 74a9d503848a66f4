package kd.wtc.wts.business.web.roster.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/** J36: non-current roster versions of current files move to wts_personrosterhis. */
class RosterSnapDataUpgradeTest {

    private static void save(String entity, Object... idAndValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", idAndValues[0]);
        for (int i = 1; i < idAndValues.length; i += 2) {
            dy.set((String) idAndValues[i], idAndValues[i + 1]);
        }
        helper.saveOne(dy);
    }

    private static List<Long> ids(String entity, String fields) {
        return Arrays.stream(new HRBaseServiceHelper(entity).queryOriginalArray(fields, null))
                .map(d -> d.getLong("id")).sorted().collect(Collectors.toList());
    }

    private static void roster(long id, long file, boolean current) {
        save("wts_personroster", id, "boid", 31L, "attfilebase", file, "iscurrentversion", current, "shift", 7L,
                "rostertype", "1", "rosterdate", Timestamp.valueOf("2026-11-02 00:00:00"));
    }

    @Test
    void movesOldVersionsOfCurrentFiles() {
        for (String t : new String[]{"wts_personroster", "wts_personrosterhis", "wtp_attfilebase", "wtp_attfileupgradelog",
                "wtbs_eventtpl", "wtbs_eventrelhistpl", "wtbs_busieventreltpl"}) {
            HRDBUtil.execute(new DBRoute("wtc"), "delete from t_" + t, null);
        }
        save("wtp_attfilebase", 2001L, "boid", 2001L, "iscurrentversion", true);
        save("wtp_attfilebase", 2002L, "boid", 2002L, "iscurrentversion", true);
        save("wtp_attfilebase", 2003L, "boid", 2001L, "iscurrentversion", false);
        save("wtp_attfileupgradelog", 9L, "boid", 2002L, "type", "2");
        roster(31, 2001, true);
        roster(32, 2001, false);
        roster(33, 2001, false);
        roster(41, 2002, false);
        roster(42, 2003, false);
        save("wtbs_eventtpl", 61L);
        save("wtbs_eventtpl", 62L);
        save("wtbs_busieventreltpl", 51L, "event", 61L, "sourceentity", "wts_personroster");
        save("wtbs_busieventreltpl", 52L, "event", 62L, "sourceentity", "wtbd_shift");
        save("wtbs_eventrelhistpl", 71L, "vid", 32L);
        save("wtbs_eventrelhistpl", 72L, "vid", 31L);

        new RosterSnapDataUpgrade().execute(Map.of("handlerFileCount", "1"));

        assertEquals(List.of(31L, 41L, 42L), ids("wts_personroster", "id"));
        assertEquals(List.of(32L, 33L), ids("wts_personrosterhis", "id"));
        DynamicObject his = new HRBaseServiceHelper("wts_personrosterhis").queryOriginalArray("attfilebase,shift,boid,iscurrentversion", null)[0];
        assertEquals("2001/7/31/false", his.getLong("attfilebase") + "/" + his.getLong("shift") + "/" + his.getLong("boid") + "/" + his.getBoolean("iscurrentversion"));
        assertEquals(List.of(62L), ids("wtbs_eventtpl", "id"));
        assertEquals(List.of(52L), ids("wtbs_busieventreltpl", "id"));
        assertEquals(List.of(72L), ids("wtbs_eventrelhistpl", "id"));
        List<String> logged = Arrays.stream(new HRBaseServiceHelper("wtp_attfileupgradelog").queryOriginalArray("boid,type", null))
                .map(d -> d.getLong("boid") + ":" + d.getString("type")).sorted().collect(Collectors.toList());
        assertEquals(List.of("2001:2", "2001:2", "2002:2"), logged);
    }
}
