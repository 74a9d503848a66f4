/*
 * Turns shift-swap bill entries into per-person, per-day detail rows, and those rows into unsaved
 * person-roster objects. SwShiftBillDataService calls genDetailDys to expand the bills it loads,
 * and getSwsDataInAuditing folds the in-audit rows into date strings per file. genRosterDys takes
 * the detail rows plus a context that supplies each file's existing rosters and file records. It
 * copies selected fields from the day's existing roster and then overwrites file, person, date,
 * roster type, shift and date type from the row. Nothing is saved here.
 */
package kd.wtc.wts.business.web.swshift;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;

/**
 * 调班单服务：调班明细、调班后的排班
 */
public class SwShiftBillService {

    private static final Log LOG = LogFactory.getLog(SwShiftBillService.class);

    private static final SwShiftBillService INS = WTCAppContextHelper.getBean(SwShiftBillService.class);

    /**
     * 调班后排班沿用原排班的字段
     */
    private static final String[] ROSTER_KEEP_FIELDS = {"id", "boid", "rostersource", "holiday", "islock",
            "plancomplete", "iscurrentversion", "datastatus", "sourcevid"};
    /**
     * These base-data fields are copied as ids via getBaseDataId, while the fields above are
     * copied as raw values.
     */
    private static final String[] ROSTER_KEEP_BASE_FIELDS = {"workschedule", "dateproperty", "orgindatetype",
            "orgindateproperty"};

    public static SwShiftBillService getInstance() {
        return INS;
    }

    /**
     * 查询审批中的调班单占用的人员日期
     *
     * @return key为档案boId，value为日期（yyyy-MM-dd）
     */
    public Map<Long, Set<String>> getSwsDataInAuditing(List<Long> attFileBoIds, Date startDate, Date endDate) {
        // A file in several in-audit bills on the same day still gets that date only once, because
        // the set dedupes it; files with no rows are absent.
        Map<Long, Set<String>> retMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (DynamicObject detailDy : SwShiftBillDataService.getInstance().queryInAuditWayInfo(attFileBoIds, startDate, endDate)) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(detailDy, "attfilebo");
            retMap.computeIfAbsent(fileBoId, key -> new HashSet<>(16))
                    .add(WTCDateUtils.date2Str(detailDy.getDate("swdate"), "yyyy-MM-dd"));
        }
        LOG.info("SwShiftBillService.getSwsDataInAuditing.size:{}", retMap.size());
        return retMap;
    }

    /**
     * 生成分录调班后每人每天的调班明细：修改排班为发起人一行，换班为发起人、交换人各一行
     *
     * @param billDy  调班单（未用：明细只取分录的值）
     * @param entryDy 调班单分录
     * @param context 调班单上下文（未用：调用方均传空，人员取自分录上的档案）
     * @return 调班明细
     */
    public List<DynamicObject> genDetailDys(DynamicObject billDy, DynamicObject entryDy, SwShiftBillContext context) {
        // Two is the most rows one entry can produce.
        List<DynamicObject> detailDys = new ArrayList<>(2);
        String swType = entryDy.getString("swtype");
        Date swDate = entryDy.getDate("swdate");
        long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "fromattfilebo");
        String swapScope = entryDy.getString("swapscope");
        // A scope containing "A" exchanges shifts between the two rows and "B" exchanges date
        // types; both, one or neither may apply, and a null scope applies neither.
        boolean swapShift = swapScope != null && swapScope.contains("A");
        boolean swapDateType = swapScope != null && swapScope.contains("B");
        String fromRosterType = entryDy.getString("fromrostertype");

        // Type "1" yields one row for the from-file with the entry's after shift and date type,
        // ignoring the to-side; it yields nothing when the from-file is 0 or the date is null.
        if ("1".equals(swType)) {
            if (fromFileBoId != 0 && swDate != null) {
                detailDys.add(genDetailDy(entryDy, "fromattfilebo", swDate, fromRosterType,
                        WTCDynamicObjectUtils.getBaseDataId(entryDy, "aftershift"),
                        WTCDynamicObjectUtils.getBaseDataId(entryDy, "afterdatetype")));
            }
            return detailDys;
        }

        long fromShift = WTCDynamicObjectUtils.getBaseDataId(entryDy, "fromshift");
        long fromDateType = WTCDynamicObjectUtils.getBaseDataId(entryDy, "fromdatetype");
        long toShift = WTCDynamicObjectUtils.getBaseDataId(entryDy, "toshift");
        long toDateType = WTCDynamicObjectUtils.getBaseDataId(entryDy, "todatetype");
        // With shift X on the from-side, Y on the to-side and scope "A", the from-row gets Y and
        // the to-row gets X, while date types stay unchanged.
        if (fromFileBoId != 0 && swDate != null) {
            detailDys.add(genDetailDy(entryDy, "fromattfilebo", swDate, fromRosterType,
                    swapShift ? toShift : fromShift, swapDateType ? toDateType : fromDateType));
        }
        long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "toattfilebo");
        Date toDate = entryDy.getDate("todate");
        // The to-row needs both a to-file and a to-date; an empty to roster type falls back to the
        // from roster type.
        if (toFileBoId != 0 && toDate != null) {
            String toRosterType = entryDy.getString("torostertype");
            detailDys.add(genDetailDy(entryDy, "toattfilebo", toDate,
                    HRStringUtils.isEmpty(toRosterType) ? fromRosterType : toRosterType,
                    swapShift ? fromShift : toShift, swapDateType ? fromDateType : toDateType));
        }
        return detailDys;
    }

    private DynamicObject genDetailDy(DynamicObject entryDy, String fileBoField, Date swDate, String rosterType,
                                      long afterShift, long afterDateType) {
        DynamicObject detailDy = new HRBaseServiceHelper(SwShiftBillDataService.DETAIL_ENTITY).generateEmptyDynamicObject();
        // The person comes from the file object on the entry; it is 0 when that object is absent,
        // and genRosterDys then falls back to the context's file map.
        DynamicObject fileBoDy = entryDy.getDynamicObject(fileBoField);
        detailDy.set("attfilebo", WTCDynamicObjectUtils.getBaseDataId(entryDy, fileBoField));
        detailDy.set("attperson", fileBoDy == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(fileBoDy, "attperson"));
        detailDy.set("swdate", swDate);
        detailDy.set("rostertype", rosterType);
        detailDy.set("aftershift", afterShift);
        detailDy.set("afterdatetype", afterDateType);
        return detailDy;
    }

    /**
     * 按调班明细生成调班后的人员排班（未保存），沿用当天原排班的其他信息
     *
     * @param context   调班单上下文，提供原排班
     * @param detailDys 调班明细
     * @return 调班后的排班数据
     */
    public List<DynamicObject> genRosterDys(SwShiftBillContext context, List<DynamicObject> detailDys) {
        HRBaseServiceHelper rosterHelper = new HRBaseServiceHelper("wts_personroster");
        List<DynamicObject> rosterDys = new ArrayList<>(detailDys.size());
        for (DynamicObject detailDy : detailDys) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(detailDy, "attfilebo");
            Date swDate = detailDy.getDate("swdate");
            String rosterType = detailDy.getString("rostertype");
            DynamicObject rosterDy = rosterHelper.generateEmptyDynamicObject();
            // The context array for this file and day is indexed 1 for roster type "1" and 0
            // otherwise. A null array or slot leaves the new roster without copied fields.
            DynamicObject[] existDys = context.getRosterDys(fileBoId, swDate);
            DynamicObject existDy = existDys == null ? null : existDys["1".equals(rosterType) ? 1 : 0];
            if (existDy != null) {
                for (String field : ROSTER_KEEP_FIELDS) {
                    rosterDy.set(field, existDy.get(field));
                }
                for (String field : ROSTER_KEEP_BASE_FIELDS) {
                    rosterDy.set(field, WTCDynamicObjectUtils.getBaseDataId(existDy, field));
                }
            }
            long personId = WTCDynamicObjectUtils.getBaseDataId(detailDy, "attperson");
            // A person id of 0 on the row is replaced from the context's current file record when
            // one exists.
            if (personId == 0 && context.getAttFileBoDyMap().get(fileBoId) != null) {
                personId = WTCDynamicObjectUtils.getBaseDataId(context.getAttFileBoDyMap().get(fileBoId), "attperson");
            }
            rosterDy.set("attfilebase", fileBoId);
            rosterDy.set("attperson", personId);
            rosterDy.set("rosterdate", swDate);
            rosterDy.set("rostertype", rosterType);
            rosterDy.set("shift", WTCDynamicObjectUtils.getBaseDataId(detailDy, "aftershift"));
            rosterDy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(detailDy, "afterdatetype"));
            // Every generated roster is flagged as changed, whether or not an existing roster was
            // found.
            rosterDy.set("ischange", Boolean.TRUE);
            rosterDys.add(rosterDy);
        }
        return rosterDys;
    }
}
