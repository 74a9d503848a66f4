/*
 * Drives the roster screen wts_rosterview through FormHost and reads back what its plugin sends to
 * the customcontrolap custom control. @BeforeEach seeds three files (ANN, BOB, CAT) and a day
 * shift in two versions, 08:00-16:00 up to the 14th and 09:00-18:00 from the 15th. It adds night,
 * off and late shifts, a two-month schedule with weekends and the 25th off, and a few rosters,
 * including BOB's locked 3rd and CAT's frozen 1st to 7th. Tests send events such as changeShift,
 * dateChange and pageChange as JSON, then check the newest payload via sent, the stored current
 * roster rows and the result forms opened as child views.
 */
package kd.wtc.wts.formplugin.web.roster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;

/** Jobs J1-J7: the roster screen wts_rosterview driven through the stand-in host. */
class RosterViewTest {
    /**
     * Dates are built from the current month, so day counts such as dateList sizes follow its
     * length.
     */
    static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);
    /**
     * 5011 is the older version of the day shift and shares DAY as its bo id.
     */
    static final long DAY = 5001L, NIGHT = 5002L, OFF = 5003L, LATE = 5004L, WS = 6001L, GROUP = 7001L;
    static final long ANN = 11L, BOB = 12L, CAT = 13L;

    /**
     * ISO text of day d in the current month, e.g. day(3) ends in "-03".
     */
    static String day(int d) {
        return FIRST.withDayOfMonth(d).toString();
    }

    @BeforeEach
    void data() {
        reset();
        personWithFile(1, "安妮", ANN, "2020-01-01");
        personWithFile(2, "鲍勃", BOB, "2020-01-01");
        personWithFile(3, "凯特", CAT, "2020-01-01");
        // the day shift changed its times on the 15th: two versions
        shift(5011L, DAY, "S01", "白班", "08:00", "16:00", "2000-01-01", day(14));
        shift(DAY, DAY, "S01", "白班", "09:00", "18:00", day(15), FOREVER);
        shift(NIGHT, "S02", "夜班", "21:00", "06:00");
        offShift(OFF, "S03", "休息");
        shift(LATE, "S04", "晚班", "13:00", "22:00");
        // The late shift becomes effective on the 20th, so rostering it on an earlier day is
        // refused.
        update("wtbd_shift", LATE, "firstbsed", day(20));
        authShiftGroup(shiftGroup(GROUP, "G01", "生产班组", "1", DAY, NIGHT, OFF, LATE), ADMIN_ORG);
        holiday(8001L, "H01", "元旦");
        workSchedule(WS, "WS01", "标准日程", FIRST.toString(), FIRST.plusMonths(2).toString());
        // Weekdays 6 and 7 (Saturday, Sunday) and the 25th get OFF; only the 25th carries the
        // holiday type and holiday id "8001".
        for (LocalDate d = FIRST; d.isBefore(FIRST.plusMonths(2)); d = d.plusDays(1)) {
            boolean weekend = d.getDayOfWeek().getValue() > 5;
            boolean holiday = d.equals(FIRST.withDayOfMonth(25));
            workDay(WS, d.toString(), weekend || holiday ? OFF : DAY, holiday ? DT_HOLIDAY : weekend ? DT_OFF : DT_WORK,
                    holiday ? "8001" : null);
        }
        for (long file : new long[]{ANN, BOB, CAT}) {
            assignSchedule(file, WS, "2020-01-01", FOREVER);
        }
        // ANN has both a plan ("0") and an actual ("1") DAY on the 1st; the other rosters are
        // actual only.
        roster(ANN, day(1), "0", DAY, DT_WORK);
        roster(ANN, day(1), "1", DAY, DT_WORK);
        roster(BOB, day(2), "1", NIGHT, DT_WORK);
        roster(BOB, day(3), "1", DAY, DT_WORK, "islock", true);
        roster(ANN, day(25), "1", OFF, DT_HOLIDAY, "holiday", "8001");
        frozen(CAT, day(1), day(7));
    }

    static void update(String entity, long id, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.loadSingle(id);
        // The i + 1 bound stops before an unpaired last argument, which is then ignored.
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            dy.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(dy);
    }

    /** The args of the latest event of that name sent to the custom control. */
    @SuppressWarnings("unchecked")
    static <T> T sent(FormView view, String event) {
        List<Object> all = view.getCustomDataList("customcontrolap");
        // Scans from the end so the newest payload of that event wins; null when it was never
        // sent.
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> data = (Map<String, Object>) all.get(i);
            if (event.equals(data.get("event"))) {
                return (T) data.get("args");
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object[]> rows(Map<String, Object> args) {
        return (List<Object[]>) args.get("rosterShiftModelList");
    }

    /** The plan ("0") or actual ("1") day cells of a row (RosterInfoModel.toArray: [5] date, [6] lock, [15] shift). */
    @SuppressWarnings("unchecked")
    static List<Object[]> cells(Object[] row, String type) {
        return (List<Object[]>) row["0".equals(type) ? 1 : 2];
    }

    /** The shift bo ids of a row's plan or actual days, "0" when none. */
    static List<String> shifts(Object[] row, String type) {
        return cells(row, type).stream().map(c -> String.valueOf(c[15])).collect(Collectors.toList());
    }

    static String name(Object[] row) {
        // Slot 0 of a row is the person card array, whose slot 1 holds the name.
        return (String) ((Object[]) row[0])[1];
    }

    /** A cell of the person tab as the custom control sends it in changeShift. */
    static Map<String, Object> cell(long file, String date, String type, long shift, String opType) {
        // LinkedHashMap keeps the keys in insertion order in the JSON sent.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("rosterDate", date);
        info.put("rosterDateStr", date);
        info.put("rosterType", type);
        info.put("shiftBoId", String.valueOf(shift));
        info.put("shiftId", String.valueOf(shift));
        info.put("saveType", "2");
        info.put("hasRoster", true);
        info.put("isLock", false);
        info.put("planComplete", false);
        info.put("rosterSource", "0");
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("type", "tabperson");
        vo.put("attFileId", String.valueOf(file));
        // The person id is the file id minus 10, e.g. ANN 11 gives person 1, matching how
        // personWithFile seeded them.
        vo.put("attPersonId", String.valueOf(file - 10));
        // The tests use opType "1" to change a shift, "4" to delete, "5" to lock, "6" to unlock
        // and "8" to change the date type.
        vo.put("opType", opType);
        vo.put("rosterInfoModel", info);
        return vo;
    }

    @SafeVarargs
    static void changeShift(FormView view, Map<String, Object>... cells) {
        // All cells go as one JSON array, so several edits arrive in a single event.
        view.customEvent("customcontrolap", "changeShift", JSON.toJSONString(List.of(cells)));
    }

    static DynamicObject[] current(String entity, QFilter... filters) {
        // Copies the filters into a mutable list and adds iscurrentversion = true, so old versions
        // never load.
        List<QFilter> all = new ArrayList<>(List.of(filters));
        all.add(new QFilter("iscurrentversion", "=", true));
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(all.toArray(new QFilter[0]));
    }

    static DynamicObject personRoster(long file, String date, String type) {
        DynamicObject[] dys = current("wts_personroster", new QFilter("attfilebase", "=", file),
                new QFilter("rosterdate", "=", date(date)), new QFilter("rostertype", "=", type),
                new QFilter("datastatus", "=", "1"));
        // Fails if more than one current row exists for the file, day and type; null means no row.
        assertTrue(dys.length <= 1, "one current row");
        return dys.length == 0 ? null : dys[0];
    }

    static FormView open(String tab) {
        Map<String, Object> params = new HashMap<>();
        // Without a tab, currentTab stays unset; the person-tab tests open the screen that way.
        if (tab != null) {
            params.put("currentTab", tab);
        }
        return FormHost.open("wts_rosterview", params);
    }

    static List<String> names(Map<String, Object> args) {
        return rows(args).stream().map(RosterViewTest::name).collect(Collectors.toList());
    }

    @Test
    void j1PersonRosterView() {
        // Gives ANN a job so the job slot of the person card can be checked.
        save("hbjm_jobhr", "id", 9001L, "number", "J01", "name", "装配工");
        update("wtp_attfilebase", ANN, "job", 9001L);
        FormView view = open(null);
        Map<String, Object> init = sent(view, "initdata");
        // The first load covers the whole current month, one date per day.
        assertEquals(FIRST.lengthOfMonth(), ((List<?>) init.get("dateList")).size());
        assertEquals(List.of("安妮", "鲍勃", "凯特"), names(init));
        List<Object[]> rows = rows(init);
        // the person card (RosterPersonModel.toArray): [6] job, [25] file number
        Object[] ann = (Object[]) rows.get(0)[0];
        assertEquals(List.of("装配工", "F11"), List.of(ann[6], ann[25]));
        // ANN's plan and actual on the 1st are DAY, BOB's actual at index 1 (the 2nd) is NIGHT,
        // and CAT has no actual on the 1st, so "0".
        assertEquals(String.valueOf(DAY), shifts(rows.get(0), "0").get(0));
        assertEquals(String.valueOf(DAY), shifts(rows.get(0), "1").get(0));
        assertEquals(String.valueOf(NIGHT), shifts(rows.get(1), "1").get(1));
        assertEquals("0", shifts(rows.get(2), "1").get(0));
        assertEquals(3, ((PaginationData) init.get("paginationData")).getTotal());
        // Index 24 is the 25th, whose slot 11 lists the holiday names.
        Object[] holiday = cells(rows.get(0), "1").get(24);
        assertEquals(List.of("元旦"), holiday[11]);
        // totals: 4 rostered person-days (the holiday's off shift too); 8 h on the 1st and the 3rd (first version
        // of the day shift), 9 h for the night shift
        RosterSumModel sum = (RosterSumModel) init.get("rosterSum");
        // Actual time is 8 h (ANN, 1st) + 9 h (BOB night, 21:00-06:00) + 8 h (BOB, 3rd) = 25 h =
        // 90000 s; plan time is ANN's 8 h on the 1st = 28800 s.
        assertEquals(List.of(4L, 90000L, 1L, 28800L), List.of(sum.getRealRosterSumPersonNum(),
                sum.getRealRosterSumTime().longValue(), sum.getPlanRosterSumPersonNum(),
                sum.getPlanRosterSumTime().longValue()));
        @SuppressWarnings("unchecked")
        Map<String, List<String>> shiftInfo = (Map<String, List<String>>) init.get("shiftInfoMap");
        assertEquals(List.of("5001", "5004", "5002", "5003"), shiftInfo.get("all"));

        // A ten-day range makes the plugin resend the data as updatedata with ten dates.
        view.customEvent("customcontrolap", "dateChange", JSON.toJSONString(List.of(day(1), day(10))));
        Map<String, Object> tenDays = sent(view, "updatedata");
        assertEquals(10, ((List<?>) tenDays.get("dateList")).size());
        view.customEvent("customcontrolap", "getGridDataByFilter",
                "{\"FieldName\":[\"attperson_name\"],\"Compare\":[\"=\"],\"Value\":[\"鲍勃\"]}");
        assertEquals(List.of("鲍勃"), names(sent(view, "updatedata")));
        // An empty Value list drops the name filter, so all three rows return.
        view.customEvent("customcontrolap", "getGridDataByFilter",
                "{\"FieldName\":[\"attperson_name\"],\"Compare\":[\"=\"],\"Value\":[]}");
        assertEquals(3, rows(sent(view, "updatedata")).size());
        view.customEvent("customcontrolap", "pageChange", "{\"curPage\":2,\"curPartPage\":2}");
        Map<String, Object> page2 = sent(view, "updatedata");
        // With three people, page 2 holds only the third, which implies two rows per page here.
        assertEquals(List.of("凯特"), names(page2));
        assertEquals(2, ((PaginationData) page2.get("paginationData")).getCurPage());
        // Picking ANN in the searchattfilebase F7 also narrows the grid to that one file.
        assertTrue(view.selectF7("searchattfilebase", 0, ANN));
        assertEquals(List.of("安妮"), names(sent(view, "updatedata")));

        // updates records the payload count; a range longer than two months is refused with an
        // error and sends nothing new.
        int updates = view.getCustomDataList("customcontrolap").size();
        view.customEvent("customcontrolap", "dateChange",
                JSON.toJSONString(List.of(day(1), FIRST.plusMonths(2).toString())));
        assertEquals("error: 所选择的日期范围不能大于2个月。", last(view.getNotifications()));
        assertEquals(updates, view.getCustomDataList("customcontrolap").size());
    }

    static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The admin org's current detail row, which the org tab lists. */
    static void orgDetail(long id, String name) {
        // The detail row is current and valid from 2000-01-01 to FOREVER, which is what the org
        // tab lists.
        save("haos_adminorgdetail", "id", id, "boid", id, "iscurrentversion", true, "number", "ADM" + id,
                "name", name, "datastatus", "1", "initstatus", "2", "bsed", "2000-01-01", "bsled", FOREVER);
    }

    @Test
    void j2OrgRosterView() {
        orgDetail(ADMIN_ORG, "生产部");
        // One org night shift on the 3rd: the org tab shows it in that day's cell and sums its 9 h
        // = 32400 s as actual time.
        orgRoster(ADMIN_ORG, day(3), NIGHT);
        FormView view = open("taborg");
        Map<String, Object> init = sent(view, "initdata");
        assertEquals("taborg", init.get("rosterview"));
        @SuppressWarnings("unchecked")
        List<Object[]> orgs = (List<Object[]>) init.get("rosterAdminOrgModelsList");
        assertEquals(1, orgs.size());
        assertEquals("生产部", orgs.get(0)[1]);
        @SuppressWarnings("unchecked")
        List<Object[]> days = (List<Object[]>) orgs.get(0)[2];
        assertEquals(FIRST.lengthOfMonth(), days.size());
        Object[] third = days.stream().filter(d -> day(3).equals(d[5])).findFirst().orElseThrow();
        assertEquals(String.valueOf(NIGHT), third[15]);
        RosterSumModel sum = (RosterSumModel) init.get("rosterSum");
        assertEquals(32400L, sum.getRealRosterSumTime().longValue());
        // Summary index 2 is the 3rd, as the list starts at the 1st with one entry per day.
        assertEquals(date(day(3)), sum.getRosterSummaryList().get(2).getRosterDate());
    }

    @Test
    void j3EditAndSavePersonShifts() {
        FormView view = open(null);
        // Of the five edits only ANN's two are valid; BOB has two refused edits and CAT one.
        changeShift(view,
                cell(ANN, day(5), "1", NIGHT, "1"),
                cell(ANN, day(6), "0", NIGHT, "1"),
                cell(BOB, day(3), "1", NIGHT, "1"),      // a locked day
                cell(BOB, day(8), "1", LATE, "1"),       // the shift starts on the 20th
                cell(CAT, day(4), "1", NIGHT, "1"));     // a frozen range
        // Each edit pushes opPower with its opType at once and enables restore.
        assertEquals("1", RosterViewTest.<Map<String, Object>>sent(view, "opPower").get("opType"));
        assertTrue(view.getEnable("restore"));
        // saveroster only asks the control to save; the stored write happens when the control
        // sends save back.
        view.invokeOperation("saveroster");
        assertEquals("save", sent(view, "save"));
        view.customEvent("customcontrolap", "save", "");

        FormView result = view.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        Map<String, Object> shown = result.getFormShowParameter().getCustomParams();
        // The counts are per file, not per cell: ANN passes, BOB and CAT fail, so 3, 1 and 2,
        // while failList still holds all three messages.
        assertEquals(List.of("3", "1", "2"), List.of(shown.get("allnum"), shown.get("oknum"), shown.get("failnum")));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> fails = (List<Map<String, String>>) shown.get("failList");
        assertEquals(List.of("实际排班已锁定，不可排班。", day(8) + "的晚班未生效，不可排班，请先调整后再操作。", "档案已冻结，不可排班。"),
                fails.stream().map(f -> f.get("message")).collect(Collectors.toList()));
        // Valid edits are stored, the locked day keeps DAY, and the refused days get no row.
        assertEquals(NIGHT, personRoster(ANN, day(5), "1").getLong("shift.id"));
        assertEquals(NIGHT, personRoster(ANN, day(6), "0").getLong("shift.id"));
        assertEquals(DAY, personRoster(BOB, day(3), "1").getLong("shift.id"));
        assertNull(personRoster(BOB, day(8), "1"));
        assertNull(personRoster(CAT, day(4), "1"));
        // A single log entry covers the whole save.
        DynamicObject[] logs = new HRBaseServiceHelper("wts_rosterlog").loadDynamicObjectArray(new QFilter[0]);
        assertEquals(1, logs.length);
        assertEquals(List.of("3", "5"), List.of(logs[0].getString("operatetype"), logs[0].getString("bizstatus")));
        // the screen re-reads the saved month
        assertEquals(String.valueOf(NIGHT), shifts(rows(sent(view, "updatedata")).get(0), "1").get(4));

        // deleting a plan shift saves the emptied day
        Map<String, Object> delete = cell(ANN, day(1), "0", 0, "4");
        @SuppressWarnings("unchecked")
        Map<String, Object> deleted = (Map<String, Object>) delete.get("rosterInfoModel");
        // saveType "3" together with the stored boid targets the existing plan row, which stays
        // afterwards with shift id 0.
        deleted.put("saveType", "3");
        deleted.put("boId", String.valueOf(personRoster(ANN, day(1), "0").getLong("boid")));
        changeShift(view, delete);
        view.invokeOperation("saveroster");
        view.customEvent("customcontrolap", "save", "");
        assertEquals(0L, personRoster(ANN, day(1), "0").getLong("shift.id"));
    }

    @Test
    void j4LockAndUnlockCells() {
        FormView view = open(null);
        // Lock works straight from changeShift and opens the result form without saveroster; both
        // files count as done.
        changeShift(view, cell(ANN, day(1), "1", DAY, "5"), cell(BOB, day(4), "1", 0, "5"));
        Map<String, Object> shown = view.getLastChildView().getFormShowParameter().getCustomParams();
        assertEquals(List.of("锁定", "2", "0"), List.of(shown.get("operatename"), shown.get("okfilenum"),
                shown.get("failfilenum")));
        assertTrue(personRoster(ANN, day(1), "1").getBoolean("islock"));
        // Only the actual type is locked; the plan row of the same day stays unlocked.
        assertFalse(personRoster(ANN, day(1), "0").getBoolean("islock"));
        assertTrue(personRoster(BOB, day(4), "1").getBoolean("islock"));   // an empty day gets a locked row
        // Slot 6 of the first actual cell is the lock flag.
        assertEquals(Boolean.TRUE, cells(rows(sent(view, "updatedata")).get(0), "1").get(0)[6]);

        // Unlocking clears the flag and leaves the shift in place.
        changeShift(view, cell(ANN, day(1), "1", DAY, "6"));
        assertEquals("解锁", view.getLastChildView().getFormShowParameter().getCustomParams().get("operatename"));
        assertFalse(personRoster(ANN, day(1), "1").getBoolean("islock"));
        assertEquals(DAY, personRoster(ANN, day(1), "1").getLong("shift.id"));
    }

    @Test
    void j5ChangeDateType() {
        FormView view = open(null);
        // opType "8" first opens a date type F7, and the change is made when a row is picked.
        changeShift(view, cell(ANN, day(1), "1", DAY, "8"));
        FormView f7 = view.getLastChildView();
        assertEquals("wtbd_datetype", ((ListShowParameter) f7.getFormShowParameter()).getBillFormId());
        assertEquals(List.of(DT_WORK, DT_OFF), ((AbstractListView) f7).getRows().stream().map(r -> r.getLong("id"))
                .collect(Collectors.toList()));   // audited, enabled, not holidays
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(DT_OFF));
        // Picking DT_OFF sets the date type and its date property on the actual row, and also the
        // date type of that day's plan row.
        f7.closeWithReturnData(picked);
        FormView result = view.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        assertEquals(List.of("日期类型调整", "1"), List.of(result.getFormShowParameter().getCustomParams().get("operatename"),
                result.getFormShowParameter().getCustomParams().get("okfilenum")));
        assertEquals(DT_OFF, personRoster(ANN, day(1), "1").getLong("datetype.id"));
        assertEquals(PROP_OFF, personRoster(ANN, day(1), "1").getLong("dateproperty.id"));
        assertEquals(DT_OFF, personRoster(ANN, day(1), "0").getLong("datetype.id"));
    }

    static Map<String, Object> orgCell(long adminOrg, String date, long shift) {
        // Reuses cell with file 0, then switches the type to taborg, adds the org id and drops the
        // person keys.
        Map<String, Object> vo = cell(0, date, "1", shift, "1");
        vo.put("type", "taborg");
        vo.put("adminOrgId", String.valueOf(adminOrg));
        vo.remove("attFileId");
        vo.remove("attPersonId");
        return vo;
    }

    @Test
    void j6OrgRosterSaveCopiesToPeople() {
        // packing is a second admin org, and early is a 05:00-14:00 shift.
        long packing = 201L, early = 5005L;
        orgDetail(ADMIN_ORG, "生产部");
        save("haos_adminorghr", "id", packing, "boid", packing, "iscurrentversion", true, "number", "ADM02",
                "name", "包装部", "enable", "1");
        orgDetail(packing, "包装部");
        shift(early, "S05", "早班", "05:00", "14:00");
        orgRoster(ADMIN_ORG, day(11), NIGHT);
        orgRoster(packing, day(11), NIGHT);
        FormView view = open("taborg");
        // the early shift of the 12th overlaps the night shift of the 11th in both orgs
        changeShift(view, orgCell(ADMIN_ORG, day(10), NIGHT), orgCell(ADMIN_ORG, day(12), early),
                orgCell(packing, day(12), early));
        // The night shift of the 11th runs until 06:00 on the 12th, past the early shift's 05:00
        // start, so both 12th edits fail and only the 10th passes.
        view.invokeOperation("saveroster");
        view.customEvent("customcontrolap", "save", "");
        FormView confirm = view.getLastChildView();
        // Saving with failures opens wtc_operconfirm, which shows the counts before anything is
        // stored.
        assertEquals("wtc_operconfirm", confirm.getFormShowParameter().getFormId());
        Map<String, Object> shown = confirm.getFormShowParameter().getCustomParams();
        assertEquals(List.of("3", "1", "2"), List.of(shown.get("allnum"), shown.get("oknum"), shown.get("failnum")));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> fails = (List<Map<String, String>>) shown.get("failList");
        assertEquals(List.of("包装部：" + day(12) + "与" + day(11) + "班次存在时段重叠，请先调整后再操作。",
                "生产部：" + day(12) + "与" + day(11) + "班次存在时段重叠，请先调整后再操作。"),
                fails.stream().map(f -> f.get("message")).sorted().collect(Collectors.toList()));

        confirm.closeWithReturnData(Boolean.TRUE);    // go on with the valid edits
        FormView result = view.getLastChildView();
        assertEquals("wts_rosteropresult", result.getFormShowParameter().getFormId());
        assertEquals(NIGHT, current("wts_orgroster", new QFilter("adminorg", "=", ADMIN_ORG),
                new QFilter("rosterdate", "=", date(day(10))))[0].getLong("shift.id"));
        // The refused 12th edits leave no org roster row for that day.
        assertEquals(0, current("wts_orgroster", new QFilter("rosterdate", "=", date(day(12)))).length);
        // Saving the org roster of the 10th also writes an actual NIGHT row for each of the three
        // files.
        for (long file : new long[]{ANN, BOB, CAT}) {
            assertEquals(NIGHT, personRoster(file, day(10), "1").getLong("shift.id"));
        }
    }

    @Test
    void j7ExportRefusesLongRange() {
        // Limits export to 10 days; the full-month range of the first load exceeds it, so the
        // operation returns null with a tip.
        param("wtp", "rosterexportmax", "10");
        FormView view = open(null);
        assertNull(view.invokeOperation("exportrostertable"));
        assertEquals("tip: 导出的排班日期不能超过10天，请缩小日期范围后再导出。", last(view.getNotifications()));
        view.customEvent("customcontrolap", "dateChange", JSON.toJSONString(List.of(day(1), day(10))));
        // After narrowing to ten days the export runs and caches the grid's file ids in the page
        // cache under exportrostertable.
        assertNotNull(view.invokeOperation("exportrostertable"));
        assertEquals(List.of(ANN, BOB, CAT), JSON.parseArray(view.getPageCache().get("exportrostertable"), Long.class));
    }
}
