/*
 * Tests roster export and import from the roster screen. screen fixes the range to 2026-11-01..03,
 * and the seeded rows, shift group and import/export maximums feed every test. Two helpers read
 * results back as strings: rosters for stored current rows and shown for list rows. This lets each
 * test compare plain lists. Imports go through three runners: table import keyed to the screen's
 * page, plain person-roster import, and the list opened by exportroster.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.impt.BatchImportRunner;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.HRExportRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.HRImportRunner;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Jobs J16-J19: roster-table export and import, person-roster import and list, started from the roster screen. */
class RosterImpExpTest {
    static final long ANN = 11L, BOB = 12L, DAY = 5001L, NIGHT = 5002L;

    @BeforeEach
    void data() {
        reset();
        personWithFile(1, "安妮", ANN, "2020-01-01");
        personWithFile(2, "鲍勃", BOB, "2020-01-01");
        shift(DAY, "S01", "白班", "08:00", "17:00");
        shift(NIGHT, "S02", "夜班", "21:00", "06:00");
        authShiftGroup(shiftGroup(7001L, "G01", "生产班组", "1", DAY, NIGHT), ADMIN_ORG);
        roster(ANN, "2026-11-01", "0", DAY, DT_WORK);
        roster(ANN, "2026-11-02", "1", NIGHT, DT_WORK);
        roster(BOB, "2026-11-03", "1", DAY, DT_WORK);
        // The export limit is 31 days. The import limit of 2 days drives the errors in j17 and
        // j18.
        param("wtp", "rosterexportmax", "31");
        param("wtp", "rosterimportmax", "2");
    }

    /** The roster screen showing 2026-11-01..03. */
    static FormView screen() {
        FormView view = FormHost.open("wts_rosterview", null);
        // The dateChange event with a JSON date pair sets the screen's range. Export columns and
        // import date fields follow this range.
        view.customEvent("customcontrolap", "dateChange", JSON.toJSONString(List.of("2026-11-01", "2026-11-03")));
        return view;
    }

    /** The current rows of wts_personroster as "file date type shift", ordered. */
    static List<String> rosters() {
        // Keeps current rows with datastatus "1" only; the strings are sorted, so stored order
        // does not matter.
        return Arrays.stream(new HRBaseServiceHelper("wts_personroster").loadDynamicObjectArray(
                        new QFilter[]{new QFilter("iscurrentversion", "=", true), new QFilter("datastatus", "=", "1")}))
                .map(dy -> dy.getLong("attfilebase.id") + " " + day(dy) + " " + dy.getString("rostertype") + " "
                        + dy.getString("shift.number"))
                .sorted().collect(Collectors.toList());
    }

    static String day(DynamicObject dy) {
        return WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd");
    }

    @Test
    void j16ExportRosterTable() {
        // The format gives shift cells as number/name, e.g. "S01/白班".
        param("wtp", "rostertable_export_shift_fmt", "{0}/{1}");
        save("hbpm_positionhr", "id", 901L, "number", "POS01", "name", "操作工");
        DynamicObject ann = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(ANN);
        ann.set("position", 901L);
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(ann);
        FormView view = screen();
        assertNotNull(view.invokeOperation("exportrostertable"));

        // The runner exports with the screen's page id, so it reads the state the screen operation
        // prepared.
        HRExportRunner.Result result = HRExportRunner.export("wts_rostertableimpt", view.getPageId());
        // Four rows: each of the two files gets one row per roster type.
        assertEquals("当前操作将导出4条排班数据，确定是否继续导出？", result.tips);
        // Columns 0..7 are fixed; the per-day columns follow as rosterdate plus yyyyMMdd.
        assertEquals(List.of("rosterdate20261101", "rosterdate20261102", "rosterdate20261103"), result.fields.subList(8, 11));
        assertEquals(List.of("考勤档案编码", "姓名", "工号", "考勤管理组织", "行政组织", "挂靠行政组织", "岗位", "排班类型",
                "2026-11-01(周日)", "2026-11-02(周一)", "2026-11-03(周二)"), result.captions);
        assertEquals(List.of("F11", "F11", "P1", "考勤管理组织", "生产部", "生产部", "操作工"), result.rows.get(0).subList(0, 7));
        // A file gets both type rows even when empty. Each shift sits under its own date column:
        // ANN plan on 11-01, ANN actual on 11-02, BOB actual on 11-03.
        List<String> shifts = List.of("F11 [计划排班, S01/白班, null, null]", "F11 [实际排班, null, S02/夜班, null]",
                "F12 [计划排班, null, null, null]", "F12 [实际排班, null, null, S01/白班]");
        assertEquals(shifts, result.rows.stream().map(r -> r.get(0) + " " + r.subList(7, 11)).collect(Collectors.toList()));

        // a first batch of 1000 rows without shifts (files F10000..F10499 sort first): the next batch's shifts still come
        for (long i = 10000; i < 10500; i++) {
            personWithFile(i, "员工", i, "2020-01-01");
        }
        view.invokeOperation("exportrostertable");
        result = HRExportRunner.export("wts_rostertableimpt", view.getPageId());
        assertEquals(shifts, result.rows.subList(1000, 1004).stream().map(r -> r.get(0) + " " + r.subList(7, 11))
                .collect(Collectors.toList()));
    }

    static void discard(long fileBoId) {
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(fileBoId);
        // usablestatus "-1" marks the file as discarded, which the import refuses and the list
        // hides.
        file.set("usablestatus", "-1");
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(file);
    }

    /**
     * Shifts fill consecutive date columns from 2026-11-01; only up to nine days fit the
     * single-digit suffix.
     */
    static Map<String, Object> row(String file, String type, String... shifts) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("attfilebase", file);
        row.put("rostertype", type);
        for (int i = 0; i < shifts.length; i++) {
            row.put("rosterdate2026110" + (i + 1), shifts[i]);
        }
        return row;
    }

    @Test
    void j17ImportRosterTable() {
        personWithFile(3, "凯特", 13L, "2020-01-01");
        personWithFile(4, "丹", 14L, "2020-01-01");
        personWithFile(5, "伊芙", 15L, "2020-01-01");
        discard(14L);

        HRImportRunner.Result result = HRImportRunner.importRows("wts_rostertableimpt", screen().getPageId(), List.of(
                row("F11", "计划排班", "S02", "S01"),
                row("F12", "实际排班", "S09"),
                row("F13", "计划排班", "S01"),
                row("F13", "实际排班", "S01"),
                row("F14", "计划排班", "S01"),
                row("F15", "计划排班", "S01", "S01", "S02")));
        // Errors are keyed by row number, the six rows taking 4..9. Row 4 has no error. Rows 6 and
        // 7 clash because they name the same file, even with different types. Row 9 has three
        // days, over the limit of 2.
        Map<Integer, List<String>> errors = new LinkedHashMap<>();
        errors.put(5, List.of("2026-11-01:编码S09未找到相应的班次。"));
        errors.put(6, List.of("与第7行重复，不可一次性重复导入同一个考勤档案的排班。"));
        errors.put(7, List.of("与第6行重复，不可一次性重复导入同一个考勤档案的排班。"));
        errors.put(8, List.of("考勤档案已废弃，无法操作。"));
        errors.put(9, List.of("同一人员一次性最大导入排班天数不得超过2天。"));
        assertEquals(errors, result.errors);
        // Only the F11 row is saved: plan 11-01 becomes S02 and plan 11-02 S01 is added. The
        // actual rows are untouched, and failed rows write nothing.
        assertEquals(List.of("11 2026-11-01 0 S02", "11 2026-11-02 0 S01", "11 2026-11-02 1 S02", "12 2026-11-03 1 S01"),
                rosters());
        DynamicObject imported = new HRBaseServiceHelper("wts_personroster").loadDynamicObjectArray(new QFilter[]{
                new QFilter("attfilebase", "=", ANN), new QFilter("rosterdate", "=", date("2026-11-02")),
                new QFilter("rostertype", "=", "0")})[0];
        assertEquals("9", imported.getString("rostersource"));
        assertEquals(1L, imported.getLong("attperson.id"));
        // The new row is a first version, so its boid equals its own id.
        assertEquals(imported.getLong("id"), imported.getLong("boid"));
    }

    static Map<String, Object> personRow(String file, String date, String type, String shift) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("attfilebase", file);
        row.put("rosterdate", date);
        row.put("rostertype", type);
        row.put("shift", shift);
        return row;
    }

    @Test
    void j18ImportPersonRoster() {
        FormView view = screen();
        view.invokeOperation("importroster");
        ListView list = (ListView) view.getLastChildView();
        // The import list hides tbexport.
        assertEquals(Boolean.FALSE, list.getVisible("tbexport"));
        // ANN's plan boid is read before the import so the update can be checked against it.
        long annBoId = new HRBaseServiceHelper("wts_personroster").loadDynamicObjectArray(new QFilter[]{
                new QFilter("attfilebase", "=", ANN), new QFilter("rostertype", "=", "0")})[0].getLong("boid");

        BatchImportRunner.Result result = BatchImportRunner.importRows("wts_personroster", List.of(
                personRow("F11", "2026-11-01", "0", "S02"), personRow("F12", "2026-11-01", "0", "S01")));
        assertEquals(Map.of(), result.errors);
        List<String> after = List.of("11 2026-11-01 0 S02", "11 2026-11-02 1 S02", "12 2026-11-01 0 S01",
                "12 2026-11-03 1 S01");
        assertEquals(after, rosters());
        DynamicObject[] annPlan = new HRBaseServiceHelper("wts_personroster").loadDynamicObjectArray(new QFilter[]{
                new QFilter("attfilebase", "=", ANN), new QFilter("rostertype", "=", "0")});
        // ANN still has exactly one plan row, with the same boid: the import updated the 11-01 row
        // rather than adding another.
        assertEquals(1, annPlan.length);
        assertEquals(annBoId, annPlan[0].getLong("boid"));

        result = BatchImportRunner.importRows("wts_personroster", List.of(personRow("F12", "2026-11-01", "1", "S01"),
                personRow("F12", "2026-11-02", "1", "S01"), personRow("F12", "2026-11-03", "1", "S02")));
        // Three days for one file exceed the limit of 2, so the whole import is refused and the
        // stored rows stay as before.
        assertEquals("同一人员一次性最大导入排班天数不得超过2天。", result.message);
        assertEquals(after, rosters());
    }

    @Test
    void j19RosterList() {
        personWithFile(3, "凯特", 13L, "2020-01-01");
        discard(13L);
        // Three rows the list must leave out: one on a discarded file, one non-current version,
        // and one outside the screen's range.
        roster(13L, "2026-11-02", "1", DAY, DT_WORK);
        roster(ANN, "2026-11-02", "1", DAY, DT_WORK, "iscurrentversion", false, "boid", 1L);
        roster(ANN, "2026-11-20", "1", DAY, DT_WORK);
        FormView view = screen();
        view.invokeOperation("exportroster");
        ListView list = (ListView) view.getLastChildView();
        assertEquals(Boolean.FALSE, list.getVisible("baritemap"));
        // the screen's range, no plan rows (plan not shown), current rows of usable files
        assertEquals(List.of("12 2026-11-03 1", "11 2026-11-02 1"), shown(list));

        // With a one-day limit the three-day range is refused on export.
        param("wtp", "rosterexportmax", "1");
        list.clickItem("tbexport");
        assertEquals(List.of("tip: 导出的排班日期不能超过1天，请缩小日期范围后再导出。"), list.getNotifications());

        // another user's list keeps to the files the data rule grants
        currentUser(2L, "李", false);
        save("perm_datarule", "user", 2L, "app", "wtam", "entity", "wtp_attfilebase", "field", "number", "vals", "F12");
        assertEquals(List.of("12 2026-11-03 1"), shown(FormHost.openList("wts_personroster", null)));
    }

    /**
     * Each list row becomes "file date type", using the same date format as rosters.
     */
    static List<String> shown(ListView list) {
        return list.getRows().stream().map(dy -> dy.getLong("attfilebase") + " " + day(dy) + " " + dy.getString("rostertype"))
                .collect(Collectors.toList());
    }
}
