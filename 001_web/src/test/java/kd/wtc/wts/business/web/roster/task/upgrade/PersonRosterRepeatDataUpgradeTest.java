package kd.wtc.wts.business.web.roster.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/** J35: the upgrade job keeps the latest of duplicated current roster rows. */
class PersonRosterRepeatDataUpgradeTest {
    private static final HRBaseServiceHelper ROSTER = new HRBaseServiceHelper("wts_personroster");
    private static final Timestamp DAY = Timestamp.valueOf("2026-11-02 00:00:00");

    private static void row(long id, long file, String type, boolean current, long shift, String modified) {
        DynamicObject dy = ROSTER.generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("boid", id);
        dy.set("attfilebase", file);
        dy.set("rosterdate", DAY);
        dy.set("rostertype", type);
        dy.set("iscurrentversion", current);
        dy.set("shift", shift);
        dy.set("modifytime", Timestamp.valueOf(modified));
        ROSTER.saveOne(dy);
    }

    @Test
    void keepsLatestOfDuplicatedCurrentRows() {
        HRDBUtil.execute(new DBRoute("wtc"), "delete from t_wts_personroster", null);
        // file 1001, actual roster: 12 is the latest of three current rows; 15 is an old version
        row(11, 1001, "1", true, 7, "2026-10-01 10:00:00");
        row(12, 1001, "1", true, 7, "2026-10-03 10:00:00");
        row(13, 1001, "1", true, 8, "2026-10-02 10:00:00");
        row(14, 1001, "0", true, 7, "2026-10-01 10:00:00");
        row(15, 1001, "1", false, 7, "2026-10-01 10:00:00");
        // file 1002: equal modify times, the higher shift id stays
        row(21, 1002, "1", true, 5, "2026-10-05 10:00:00");
        row(22, 1002, "1", true, 9, "2026-10-05 10:00:00");

        assertTrue(new PersonRosterRepeatDataUpgrade().execute(new HashMap<>()));

        Map<Long, DynamicObject> rows = Arrays.stream(ROSTER.queryOriginalArray("id,attfilebase,modifytime", null))
                .collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));
        String old = "1900-01-01 00:00:00.0";
        for (long id : new long[]{12, 14, 15}) {
            assertEquals(1001L, rows.get(id).getLong("attfilebase"), "row " + id);
        }
        assertEquals(1002L, rows.get(22L).getLong("attfilebase"));
        for (long id : new long[]{11, 13}) {
            assertEquals(1001L ^ Long.MAX_VALUE, rows.get(id).getLong("attfilebase"), "row " + id);
            assertEquals(old, new Timestamp(rows.get(id).getDate("modifytime").getTime()).toString());
        }
        assertEquals(1002L ^ Long.MAX_VALUE, rows.get(21L).getLong("attfilebase"));
        assertEquals(Timestamp.valueOf("2026-10-03 10:00:00"), new Timestamp(rows.get(12L).getDate("modifytime").getTime()));
    }
}
