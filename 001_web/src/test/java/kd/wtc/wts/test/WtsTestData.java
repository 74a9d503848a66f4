package kd.wtc.wts.test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.data.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * Builders of a small roster data set in the stand-in database. Ids are picked by the caller (small numbers never
 * clash with generated ids); dates are "yyyy-MM-dd" strings. {@link #reset()} empties the database and adds what
 * every data set needs: the org, the admin org, the normal attendance tag, the date properties and date types, and
 * user {@link #USER} as the current super user.
 */
public final class WtsTestData {
    public static final long USER = 1L;
    public static final long ORG = 100L;
    public static final long ADMIN_ORG = 200L;
    public static final long ATT_TAG = 300L;
    /** wtbd_dateproperty ids, as kd.wtc.wtbs.common.enums.DateAttribute knows them. */
    public static final long PROP_WORK = 1010L;
    public static final long PROP_OFF = 1020L;
    public static final long PROP_HOLIDAY = 1030L;
    /** wtbd_datetype ids, one per date property. */
    public static final long DT_WORK = 1110L;
    public static final long DT_OFF = 1120L;
    public static final long DT_HOLIDAY = 1130L;
    public static final String FOREVER = "2999-12-31";

    static {
        // roster tasks of about 10 person-days per sub-task: a few files over a few days already give several shards
        WTCAppContextHelper.getProjectParams().set("kd.wtc.wts.roster.taskBatchSize", 10);
        WTCAppContextHelper.getProjectParams().set("kd.wtc.wts.roster.taskMinPageSize", 1);
    }

    private WtsTestData() {
    }

    /** An empty database with the common base data; the current user is a super user. */
    public static void reset() {
        // Store.reset empties every entity, including rows saved by earlier tests, so reset or
        // sampleMonth must run before any other builder.
        Store.reset();
        save("bos_org", "id", ORG, "number", "ORG01", "name", "考勤管理组织");
        save("haos_adminorghr", "id", ADMIN_ORG, "boid", ADMIN_ORG, "iscurrentversion", true, "number", "ADM01",
                "name", "生产部", "enable", "1");
        save("wtbd_atttag", "id", ATT_TAG, "number", "T01", "name", "正常考勤", "attendstatus", "1");
        save("wtbd_dateproperty", "id", PROP_WORK, "number", "1", "name", "工作日");
        save("wtbd_dateproperty", "id", PROP_OFF, "number", "2", "name", "休息日");
        save("wtbd_dateproperty", "id", PROP_HOLIDAY, "number", "3", "name", "节假日");
        save("wtbd_datetype", "id", DT_WORK, "number", "DT01", "name", "工作日", "dateproperty", PROP_WORK, "status", "C", "enable", "1");
        save("wtbd_datetype", "id", DT_OFF, "number", "DT02", "name", "休息日", "dateproperty", PROP_OFF, "status", "C", "enable", "1");
        save("wtbd_datetype", "id", DT_HOLIDAY, "number", "DT03", "name", "法定节假日", "dateproperty", PROP_HOLIDAY, "status", "C", "enable", "1");
        save("bos_user", "id", USER, "number", "admin", "name", "管理员");
        // reset saves this row with an id; currentUser saves its super-user row without one.
        save("perm_superuser", "id", USER, "user", USER);
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
    }

    /** Saves one row of the entity from field/value pairs (base data as ids, dates as strings) and returns it. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        set(dy, fieldValues);
        helper.saveOne(dy);
        return dy;
    }

    private static void set(DynamicObject dy, Object... fieldValues) {
        // Pairs are applied in order, so a later pair for the same field wins. A trailing key with
        // no value is silently ignored.
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            dy.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    public static Date date(String text) {
        return DynamicObject.toDate(text);
    }

    private static long person(long id, String number, String name) {
        save("hrpi_person", "id", id, "number", number, "name", name);
        return id;
    }

    /**
     * One attendance file version of a person in {@link #ORG} / {@link #ADMIN_ORG}: valid [bsed, bsled], attending
     * [startdate, enddate] (the file's whole period, the same on every version); current when id == boid.
     * More field/value pairs override the defaults.
     */
    private static DynamicObject attFile(long id, long boid, long personId, String number, String bsed, String bsled,
                                        String startDate, String endDate, Object... more) {
        // Only the version whose id equals its bo id is current.
        DynamicObject dy = save("wtp_attfilebase", "id", id, "boid", boid, "iscurrentversion", id == boid,
                "number", number, "name", number, "datastatus", "1", "usablestatus", "0", "bsed", bsed, "bsled", bsled,
                "firstbsed", startDate, "startdate", startDate, "enddate", endDate, "attperson", personId, "org", ORG,
                "affiliateadminorg", ADMIN_ORG, "adminorg", ADMIN_ORG, "atttag", ATT_TAG, "person", personId);
        // The row is already saved, so overrides need a second save.
        if (more.length > 0) {
            set(dy, more);
            new HRBaseServiceHelper("wtp_attfilebase").saveOne(dy);
        }
        return dy;
    }

    /** A person with one file version (id = boid), valid and attending from start to {@link #FOREVER}. */
    public static long personWithFile(long personId, String name, long fileBoId, String start) {
        person(personId, "P" + personId, name);
        attFile(fileBoId, fileBoId, personId, "F" + fileBoId, start, FOREVER, start, FOREVER);
        return fileBoId;
    }

    /**
     * A working shift version with one time segment from start to end ("HH:mm"); an end at or before the start
     * ends the next day. Current when id == boid.
     */
    public static long shift(long id, long boid, String number, String name, String start, String end, String bsed,
                             String bsled) {
        int from = seconds(start);
        int to = seconds(end);
        // An end at or before the start ends on the next day, so equal times give a 24-hour shift.
        String endRef = to <= from ? "1" : "0";
        DynamicObject dy = shiftHead(id, boid, number, name, bsed, bsled, false);
        dy.set("shiftstart", from);
        dy.set("shiftend", to);
        dy.set("referencestartday", "0");
        dy.set("referenceendday", endRef);
        // Seconds of work. For 20:00-08:30: 30600 + 86400 - 72000 = 45000, which is 12.5 hours.
        dy.set("standardtime", (to + ("1".equals(endRef) ? 86400 : 0) - from));
        DynamicObject seg = dy.getDynamicObjectCollection("entryentity").addNew();
        seg.set("refstartday", "0");
        seg.set("refendday", endRef);
        seg.set("shiftstartdate", from);
        seg.set("shiftenddate", to);
        seg.set("isworktimestart", true);
        seg.set("isworktimeend", true);
        // This reads standardtime back, so it must come after standardtime is set above.
        seg.set("worktime", dy.getInt("standardtime"));
        new HRBaseServiceHelper("wtbd_shift").saveOne(dy);
        return id;
    }

    /** A current working shift valid from 2000-01-01 on. */
    public static long shift(long id, String number, String name, String start, String end) {
        return shift(id, id, number, name, start, end, "2000-01-01", FOREVER);
    }

    /** A current off shift (休息, no time segments, not planned as work) valid from 2000-01-01 on. */
    public static long offShift(long id, String number, String name) {
        // Off shifts have no time segment and no start or end seconds.
        new HRBaseServiceHelper("wtbd_shift").saveOne(shiftHead(id, id, number, name, "2000-01-01", FOREVER, true));
        return id;
    }

    private static DynamicObject shiftHead(long id, long boid, String number, String name, String bsed, String bsled,
                                           boolean off) {
        DynamicObject dy = new HRBaseServiceHelper("wtbd_shift").generateEmptyDynamicObject();
        set(dy, "id", id, "boid", boid, "iscurrentversion", id == boid, "datastatus", "1", "number", number,
                "name", name, "bsed", bsed, "bsled", bsled, "firstbsed", "2000-01-01", "isoff", off, "offnonplan", off,
                "createtime", new Date());
        return dy;
    }

    private static int seconds(String hhmm) {
        String[] parts = hhmm.split(":");
        // "08:30" gives 8 * 3600 + 30 * 60 = 30600. Only "HH:mm" works: "8" throws
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    public static long holiday(long id, String number, String name) {
        save("wtbd_holiday", "id", id, "number", number, "name", name);
        return id;
    }

    /** A work schedule whose days are generated for [from, to]. */
    public static long workSchedule(long id, String number, String name, String from, String to) {
        save("wtbd_workschedule", "id", id, "number", number, "name", name, "floorgendate", from, "ceilinggendate", to);
        return id;
    }

    /** The date property of a date type of {@link #reset()}. */
    private static long propOf(long dateTypeId) {
        // Any other id, including an unknown one, maps to the work property.
        return dateTypeId == DT_OFF ? PROP_OFF : dateTypeId == DT_HOLIDAY ? PROP_HOLIDAY : PROP_WORK;
    }

    /** One day of a work schedule: its shift, date type (one of reset's) and holiday ids ("1,2" or null). */
    public static void workDay(long scheduleId, String day, long shiftId, long dateTypeId, String holidayIds) {
        // A null holiday list is stored as an empty string.
        save("wtbd_workscheduleentryq", "fid", scheduleId, "workdate", day, "shiftid", shiftId,
                "holidayid", holidayIds == null ? "" : holidayIds, "datetype", dateTypeId, "datepropertyid",
                propOf(dateTypeId), "oridatetype", dateTypeId, "oridatepropertyid", propOf(dateTypeId));
    }

    /** Assigns the work schedule to the file (its bo id) over [bsed, bsled]. */
    public static void assignSchedule(long fileBoId, long scheduleId, String bsed, String bsled) {
        // The bo id is used as both file id and version id.
        save("wtp_attfileschedule", "attfileid", fileBoId, "attfilevid", fileBoId, "ws", scheduleId, "bsed", bsed,
                "bsled", bsled, "datastatus", "1");
    }

    /**
     * A current roster row (its own bo) of the file's person: type "0" plan / "1" actual, the shift and date type
     * (its date property follows); more field/value pairs (holiday, islock, plancomplete ...) override.
     */
    public static DynamicObject roster(long fileBoId, Object day, String rosterType, long shiftId, long dateTypeId,
                                       Object... more) {
        // The person is taken from the file row, so the file must be saved first.
        long personId = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(fileBoId).getLong("attperson_id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_personroster");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        // Generated ids keep these rows clear of the small ids that callers pick.
        long id = kd.bos.id.ID.genLongId();
        set(dy, "id", id, "boid", id, "iscurrentversion", true, "datastatus", "1", "attfilebase", fileBoId,
                "attperson", personId, "rosterdate", day, "rostertype", rosterType, "rostersource", "0",
                "shift", shiftId, "datetype", dateTypeId, "orgindatetype", dateTypeId, "dateproperty", propOf(dateTypeId),
                "orgindateproperty", propOf(dateTypeId), "holiday", "", "islock", false, "plancomplete", false,
                "ischange", false, "creator", USER, "createtime", new Date(), "modifier", USER, "modifytime", new Date());
        set(dy, more);
        // Overrides are applied before this one save, unlike attFile and orgRoster, which save
        // twice.
        helper.saveOne(dy);
        return dy;
    }

    /** A current org roster row (its own bo) of the admin org on the day; more field/value pairs override. */
    public static DynamicObject orgRoster(long adminOrgId, String day, long shiftId, Object... more) {
        long id = kd.bos.id.ID.genLongId();
        DynamicObject dy = save("wts_orgroster", "id", id, "boid", id, "iscurrentversion", true, "datastatus", "1",
                "adminorg", adminOrgId, "rosterdate", day, "shift", shiftId, "islock", false, "plancomplete", false,
                "ischange", false, "creator", USER, "createtime", new Date(), "modifier", USER, "modifytime", new Date());
        if (more.length > 0) {
            set(dy, more);
            new HRBaseServiceHelper("wts_orgroster").saveOne(dy);
        }
        return dy;
    }

    /** An exception record (wtte_exrecord) of the file's person on the day. */
    private static void exRecord(long personId, long fileBoId, String day, long exTypeId) {
        save("wtte_exrecord", "attperson", personId, "attfilebo", fileBoId, "ownerdate", day, "extype", exTypeId);
    }

    /** A frozen attendance range of the file; turns freezing on (wtp "isfrozenopen", wtte "schedule"). */
    public static void frozen(long fileBoId, String from, String to) {
        save("wtp_attstateinfo", "attfilebo", fileBoId, "frozenstart", from, "frozenend", to);
        // Each call saves the two parameter rows again. A later param call for the same key wins.
        param("wtp", "isfrozenopen", "true");
        param("wtte", "schedule", "true");
    }

    /** An app parameter (bos_sysparameter); the last one saved for a key wins. */
    public static void param(String app, String key, String value) {
        save("bos_sysparameter", "app", app, "paramkey", key, "paramvalue", value);
    }

    /** Makes the user current; a super user passes every permission check. */
    public static void currentUser(long userId, String name, boolean superUser) {
        save("bos_user", "id", userId, "number", "u" + userId, "name", name);
        if (superUser) {
            save("perm_superuser", "user", userId);
        }
        RequestContext.get().setCurrUserId(userId);
    }

    /** A current, audited shift group (its own bo) listing the shifts in order; enable "1"/"0", not authorised. */
    public static long shiftGroup(long id, String number, String name, String enable, long... shiftIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_shiftgroup");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        set(dy, "id", id, "boid", id, "iscurrentversion", true, "status", "C", "enable", enable, "authstatus", "0",
                "number", number, "name", name, "org", ORG, "modifytime", new Date());
        for (long shiftId : shiftIds) {
            // Entries keep the order of shiftIds.
            dy.getDynamicObjectCollection("wts_shiftentry").addNew().set("shift", shiftId);
        }
        helper.saveOne(dy);
        return id;
    }

    /** Authorises the shift group to the admin org (a wts_shiftauthorg row) and marks the group authorised. */
    public static void authShiftGroup(long groupId, long adminOrgId) {
        save("wts_shiftauthorg", "shiftgroup", groupId, "adminorg", adminOrgId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_shiftgroup");
        DynamicObject group = helper.loadSingle(groupId);
        group.set("authstatus", "1");
        // The group must already exist; loadSingle reads it back before the update.
        helper.updateOne(group);
    }

    /** Plan rows (type "0", source work schedule) of the file copying the schedule's days in [from, to]. */
    private static void planFromSchedule(long fileBoId, long scheduleId, String from, String to) {
        // Both bounds are inclusive.
        QFilter filter = new QFilter("fid", "=", scheduleId).and(new QFilter("workdate", ">=", date(from)))
                .and(new QFilter("workdate", "<=", date(to)));
        for (DynamicObject day : new HRBaseServiceHelper("wtbd_workscheduleentryq").queryOriginalArray(
                "workdate,shiftid,datetype,holidayid", new QFilter[]{filter})) {
            // The trailing pairs override the roster defaults: the source becomes "1" and the
            // holiday comes from the schedule day.
            roster(fileBoId, day.getDate("workdate"), "0", day.getLong("shiftid"), day.getLong("datetype"),
                    "holiday", day.getString("holidayid"), "workschedule", scheduleId, "rostersource", "1");
        }
    }

    /** A swap-shift bill (wts_swshiftbill) of the file's person; each entry is field/value pairs (swdate, swtype ...). */
    public static DynamicObject swShiftBill(long id, String billNo, String billStatus, long fileBoId, Object[]... entries) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_swshiftbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        long personId = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(fileBoId).getLong("attperson_id");
        set(bill, "id", id, "billno", billNo, "billstatus", billStatus, "org", ORG, "attfile", fileBoId,
                "attfilebasef7", fileBoId, "personid", personId, "creator", USER, "createtime", new Date());
        for (Object[] entry : entries) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            set(row, "fromattfilebo", fileBoId, "fromattfilebase", fileBoId);
            set(row, entry);
        }
        helper.saveOne(bill);
        return bill;
    }

    // ------------------------------------------------------------ a sample month (November 2026)

    public static final long P1 = 11L;
    public static final long P2 = 12L;
    private static final long P3 = 13L;
    /** Files (bo ids) of P1, P2, P3; F2 has an older version F2_OLD (to 2026-11-15); F3 ends on 2026-11-20. */
    public static final long F1 = 21L;
    public static final long F2 = 22L;
    private static final long F2_OLD = 2201L;
    public static final long F3 = 23L;
    /** Day shift 08:30-17:30 (its older version DAY_OLD, valid to 2026-11-09, 08:00-17:00), night 20:00-08:30 next day, off. */
    public static final long DAY = 501L;
    public static final long DAY_OLD = 5011L;
    public static final long NIGHT = 502L;
    public static final long OFF = 503L;
    public static final long HOLIDAY = 601L;
    public static final long WS = 701L;
    public static final long EX_TYPE = 801L;

    /**
     * reset() plus: three people with files, the shifts, holiday HOLIDAY, work schedule WS for November 2026 (weekdays
     * DAY, weekends OFF, the 5th NIGHT, the 20th OFF as holiday HOLIDAY) assigned to all files; plan rows of F1 and F2
     * for the 1st-10th and the 20th, an actual OFF row (rest day) of F1 on the 3rd, an exception record of P1 on the
     * 4th, F1 frozen on the 1st-2nd. F3 has no roster rows.
     */
    public static void sampleMonth() {
        reset();
        personWithFile(P1, "张三", F1, "2026-01-01");
        person(P2, "P12", "李四");
        attFile(F2_OLD, F2, P2, "F22", "2026-01-01", "2026-11-15", "2026-01-01", FOREVER);
        // F2_OLD carries bo F2 and ends the day before F2 starts. Both keep the same attending
        // period.
        attFile(F2, F2, P2, "F22", "2026-11-16", FOREVER, "2026-01-01", FOREVER);
        person(P3, "P13", "王五");
        attFile(F3, F3, P3, "F23", "2026-11-01", "2026-11-20", "2026-11-01", "2026-11-20");
        // DAY_OLD has bo DAY but a different id, so it is the non-current version and takes over
        // before DAY starts.
        shift(DAY_OLD, DAY, "BC01", "白班", "08:00", "17:00", "2000-01-01", "2026-11-09");
        shift(DAY, DAY, "BC01", "白班", "08:30", "17:30", "2026-11-10", FOREVER);
        shift(NIGHT, "BC02", "夜班", "20:00", "08:30");
        offShift(OFF, "BC03", "休息");
        holiday(HOLIDAY, "H01", "厂庆日");
        workSchedule(WS, "WS01", "标准日程表", "2026-11-01", "2026-11-30");
        // Runs while the month stays 11, covering all 30 days.
        for (LocalDate d = LocalDate.of(2026, 11, 1); d.getMonthValue() == 11; d = d.plusDays(1)) {
            boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
            // The 20th is checked before the weekend test, so it is always a holiday OFF day.
            if (d.getDayOfMonth() == 20) {
                workDay(WS, d.toString(), OFF, DT_HOLIDAY, String.valueOf(HOLIDAY));
            } else {
                // The weekend test comes first, so the 5th gets NIGHT only when it falls on a
                // weekday.
                workDay(WS, d.toString(), weekend ? OFF : d.getDayOfMonth() == 5 ? NIGHT : DAY, weekend ? DT_OFF : DT_WORK, null);
            }
        }
        for (long file : new long[]{F1, F2, F3}) {
            assignSchedule(file, WS, "2026-11-01", FOREVER);
        }
        for (long file : new long[]{F1, F2}) {
            // Plan rows for the 1st-10th and the 20th only. F3 is left without roster rows.
            planFromSchedule(file, WS, "2026-11-01", "2026-11-10");
            planFromSchedule(file, WS, "2026-11-20", "2026-11-20");
        }
        // Type "1" makes this an actual row, so F1 has both a plan and an actual row on the 3rd.
        roster(F1, "2026-11-03", "1", OFF, DT_OFF);
        exRecord(P1, F1, "2026-11-04", EX_TYPE);
        // Besides the range, this also switches freezing on for every file.
        frozen(F1, "2026-11-01", "2026-11-02");
    }

    /**
     * A swap-shift plan (wtp_swshiftplan planId) whose rule (planId + 1) gives the base set planId + 2 and the
     * attendance policy planId + 3 with the given content; the base set allows every swap type and roster type and
     * date-type changes, more field/value pairs override its fields. All valid from 2000-01-01 on.
     */
    public static void swShiftPlan(long planId, String policy, Object... baseSet) {
        // Ids planId to planId + 3 are all used, so plans must be at least 4 apart to avoid
        // clashes.
        long ruleId = planId + 1;
        long baseSetId = planId + 2;
        save("wtbd_attpolicy", "id", planId + 3, "number", "POL" + planId, "name", "换班政策", "content", policy);
        // The local named set does not hide the method set(); Java keeps variable and method names
        // apart.
        DynamicObject set = save("wtp_swshiftbaseset", "id", baseSetId, "boid", baseSetId, "iscurrentversion", true,
                "datastatus", "1", "bsed", "2000-01-01", "bsled", FOREVER, "number", "SET" + planId, "name", "换班设置",
                "modifyroster", true, "selfexchange", true, "otherexchange", true, "allowplan", true, "allowactual", true,
                "allowdatetypeadj", true);
        if (baseSet.length > 0) {
            set(set, baseSet);
            new HRBaseServiceHelper("wtp_swshiftbaseset").saveOne(set);
        }
        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtp_swshiftrule");
        DynamicObject rule = ruleHelper.generateEmptyDynamicObject();
        set(rule, "id", ruleId, "boid", ruleId, "iscurrentversion", true, "datastatus", "1", "bsed", "2000-01-01",
                "bsled", FOREVER, "number", "RULE" + planId, "name", "换班规则");
        set(rule.getDynamicObjectCollection("entryentity").addNew(), "seq", 1, "swshiftbaseset", baseSetId,
                "swshiftpolicy", planId + 3);
        // The rule refers to the base set and the policy by id, and the plan refers to the rule.
        ruleHelper.saveOne(rule);
        save("wtp_swshiftplan", "id", planId, "boid", planId, "iscurrentversion", true, "datastatus", "1",
                "bsed", "2000-01-01", "bsled", FOREVER, "number", "PLAN" + planId, "name", "换班方案", "swshiftrule", ruleId);
    }

    /** Assigns the swap-shift plan to the file (its bo id) from 2000-01-01 on. */
    public static void assignSwShiftPlan(long fileBoId, long planId) {
        // A separate wtp_attfileschedule row from the one assignSchedule writes.
        save("wtp_attfileschedule", "attfileid", fileBoId, "attfilevid", fileBoId, "swshiftplan", planId,
                "bsed", "2000-01-01", "bsled", FOREVER, "datastatus", "1");
    }

    /** The shift (bo id) of the file's current roster row of the type ("0"/"1") on the day, 0 when there is none. */
    public static long rosterShift(long fileBoId, String day, String rosterType) {
        DynamicObject[] rows = new HRBaseServiceHelper("wts_personroster").queryOriginalArray("shift", new QFilter[]{
                new QFilter("attfilebase", "=", fileBoId), new QFilter("rosterdate", "=", date(day)),
                new QFilter("rostertype", "=", rosterType), new QFilter("iscurrentversion", "=", true)});
        // With several matching rows, only the first one returned is used.
        return rows.length == 0 ? 0L : rows[0].getLong("shift");
    }

    /** Sets the shift of the file's current plan row on the day; more field/value pairs (ischange ...) too. */
    public static void setPlanShift(long fileBoId, String day, long shiftId, Object... more) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_personroster");
        // Throws ArrayIndexOutOfBoundsException when the file has no current plan row on that day.
        DynamicObject row = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("attfilebase", "=", fileBoId),
                new QFilter("rosterdate", "=", date(day)), new QFilter("rostertype", "=", "0"),
                new QFilter("iscurrentversion", "=", true)})[0];
        row.set("shift", shiftId);
        set(row, more);
        helper.saveOne(row);
    }
}
