/*
 * Finds person-roster rows that share one attendance file, roster date and roster type among
 * current versions, keeps one per group and rewrites the rest so they stop colliding.
 * processAndUpdateData streams the duplicate groups from a raw SQL aggregate and records each
 * group key in repeatKeySet, then hands batches of 100 groups to processRepeatData.
 * processRepeatData re-reads the matching rows through the ORM, and generateParam picks the
 * survivor of each group and builds the update parameters that updateData sends as a single JDBC
 * batch.
 */
package kd.wtc.wts.business.web.roster.task.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.model.RosterUpdateModel;

/**
 * 定时任务：人员排班重复数据升级
 **/
public class PersonRosterRepeatDataUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOGGER = LogFactory.getLog(PersonRosterRepeatDataUpgrade.class);

    private static final DBRoute DBROUTE = new DBRoute("wtc");

    /**
     * Counts current-version rows per file, date and type and returns only the groups with more
     * than one row. Rows whose modify time is 1900-01-01 are left out, and that is the value this
     * job writes, so rows it has already rewritten are not counted again on a rerun.
     */
    private final static String SELECT_REPEAT_DATA_SQL = "select * from " +
            "(select count(*) as fcount, max(fattfilebaseboid) as fattfilebaseboid  " +
            ",max(frosterdate) as frosterdate " +
            ",max(frostertype) as frostertype " +
            ",max(fiscurrentversion) as fiscurrentversion " +
            " from t_wts_personroster where fiscurrentversion = '1' and fmodifytime !='1900-01-01' " +
            "group by fattfilebaseboid ,frosterdate ,frostertype ,fiscurrentversion) A where  fcount> 1;";

    /**
     * Parameter order must match the arrays built in generateParam: new file boid, new modify
     * time, then the boid of the row to change.
     */
    private final static String UPDATE_REPEAT_DATA_SQL = "update t_wts_personroster set fattfilebaseboid =? ,fmodifytime =? where fboid =?;";

    /**
     * Holds the key of every duplicate group read so far. generateParam uses it to drop rows that
     * the broader ORM query returns but that belong to no duplicate group. It is never cleared, so
     * it grows across all batches of one run.
     */
    private final Set<String> repeatKeySet = new HashSet<>(16);

    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wts_personroster");


    @Override
    protected String getJobId() {
        return "39NQOZ6PEMU/";
    }

    @Override
    protected String getScheduleId() {
        return "39NR5F40GQR9";
    }

    @Override
    protected boolean process() {
        LOGGER.info("PersonRosterRepeatDataUpgrade start process...");
        processAndUpdateData();
        LOGGER.info("PersonRosterRepeatDataUpgrade process end ...");
        return true;
    }

    private void processAndUpdateData() {
        DataSet firstStepDataSet = null;
        try {
            // The DataSet is closed in finally whether the loop completes or throws. Any failure
            // is logged and rethrown unchanged.
            firstStepDataSet = HRDBUtil.queryDataSet("PersonRosterRepeatDataUpgrade.firstQuery", DBROUTE, SELECT_REPEAT_DATA_SQL, null);
            List<RosterUpdateModel> modelList = new ArrayList<>(100);
            while (firstStepDataSet.hasNext()) {
                Row next = firstStepDataSet.next();
                Long fileBoId = next.getLong("fattfilebaseboid");
                Date rosterDate = next.getDate("frosterdate");
                String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
                String rosterType = next.getString("frostertype");
                RosterUpdateModel model = new RosterUpdateModel();
                model.setFileBoId(fileBoId);
                model.setRosterDate(rosterDate);
                model.setRosterType(rosterType);
                modelList.add(model);
                // The key is the file boid, the date formatted as yyyy-MM-dd and the roster type
                // joined with no separator. For example, boid 1001 and type "1" give "1001" + date
                // + "1". generateParam builds its keys the same way, so the two must match.
                repeatKeySet.add(fileBoId + rosterDateStr + rosterType);
                // Flushes once 100 groups have been collected. The leftover partial batch is
                // handled after the loop.
                if (modelList.size() == 100) {
                    processRepeatData(modelList);
                    modelList.clear();
                }
            }
            if (!CollectionUtils.isEmpty(modelList)) {
                processRepeatData(modelList);
            }
        } catch (Exception exception) {
            LOGGER.error("PersonRosterRepeatDataUpgrade.processAndUpdateData error", exception);
            throw exception;
        } finally {
            if (firstStepDataSet != null) {
                firstStepDataSet.close();
            }
        }
    }

    /**
     * The three IN filters are applied independently, so the query returns every combination of
     * the batch's files, dates and types. With two groups (A, d1, t1) and (B, d2, t1), it also
     * returns A's rows on d2. generateParam then removes any row whose key is not in repeatKeySet.
     */
    private void processRepeatData(List<RosterUpdateModel> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return;
        }
        QFilter currentVersionFilter = WTCHisServiceHelper.isCurrentVersion(true);
        Set<Long> fileBoIdSet = new HashSet<>(16);
        Set<Date> rosterDateSet = new HashSet<>(16);
        Set<String> rosterTypeSet = new HashSet<>(16);
        for (RosterUpdateModel model : modelList) {
            fileBoIdSet.add(model.getFileBoId());
            rosterDateSet.add(model.getRosterDate());
            rosterTypeSet.add(model.getRosterType());
        }
        String selectFields = "boid,shift,attfilebase,rosterdate ,rostertype ,modifytime";
        QFilter fileBoIdFilter = new QFilter("attfilebase", QCP.in, fileBoIdSet);
        QFilter rosterDateFilter = new QFilter("rosterdate", QCP.in, rosterDateSet);
        QFilter rosterTypeFilter = new QFilter("rostertype", QCP.in, rosterTypeSet);
        DynamicObjectCollection collection = HELPER.queryOriginalCollection(selectFields, new QFilter[]{fileBoIdFilter, rosterDateFilter, rosterTypeFilter, currentVersionFilter});
        List<Object[]> updateParamList = generateParam(collection);
        updateData(updateParamList);
    }

    private void updateData(List<Object[]> updateParamList) {
        if (CollectionUtils.isEmpty(updateParamList)) {
            LOGGER.info("PersonRosterRepeatDataUpgrade updateData end for updateParamList.size is empty");
            return;
        }
        HRDBUtil.executeBatch(DBROUTE, UPDATE_REPEAT_DATA_SQL, updateParamList);
    }

    private List<Object[]> generateParam(DynamicObjectCollection collection) {
        List<RosterUpdateModel> repeatRosterModels = new ArrayList<>(100);
        List<Object[]> updateParamList = new ArrayList<>(1000);
        for (DynamicObject dy : collection) {
            long boid = dy.getLong("boid");
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase");
            long shiftId = WTCDynamicObjectUtils.getBaseDataId(dy, "shift");
            Date rosterDate = dy.getDate("rosterdate");
            String rosterDateStr = WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
            String rosterType = dy.getString("rostertype");
            Date modifyTime = dy.getDate("modifytime");
            String repeatKey = fileBoId + rosterDateStr + rosterType;
            // Skips rows whose file, date and type combination was not reported as a duplicate
            // group.
            if (!repeatKeySet.contains(repeatKey)) {
                continue;
            }
            RosterUpdateModel model = new RosterUpdateModel(repeatKey, boid, fileBoId, modifyTime, shiftId);
            repeatRosterModels.add(model);
        }
        Map<String, List<RosterUpdateModel>> map = repeatRosterModels.stream().collect(Collectors.groupingBy(RosterUpdateModel::getRepeatKey));
        if (CollectionUtils.isEmpty(map)) {
            return updateParamList;
        }
        // This value doubles as a marker: the selection SQL excludes 1900-01-01, so rewritten rows
        // drop out of later runs.
        Date newModifyTime = WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd");
        Set<Map.Entry<String, List<RosterUpdateModel>>> entries = map.entrySet();
        for (Map.Entry<String, List<RosterUpdateModel>> entry : entries) {
            List<RosterUpdateModel> updateModels = entry.getValue();
            // A group with only one row here has nothing to resolve. This can happen when the
            // batch query returns only one row for a key.
            if (updateModels.size() < 2) {
                continue;
            }
            // Rows are ordered by shift id, highest first. The first row whose modify time equals
            // the latest in the group is kept, because exclude turns false after it, and every
            // other row is queued for update. Example: shifts 9, 7 and 5, where shifts 9 and 7
            // share the latest time. Shift 9 is kept, and shifts 7 and 5 are rewritten.
            updateModels.sort((o1, o2) -> o2.getShiftId().compareTo(o1.getShiftId()));
            Date maxDate = updateModels.stream().map(RosterUpdateModel::getModifyTime).max(Date::compareTo).get();
            boolean exclude = true;
            for (RosterUpdateModel model : updateModels) {
                if (!(model.getModifyTime().compareTo(maxDate) == 0 && exclude)) {
                    Long boid = model.getBoid();
                    Long fileBoId = model.getFileBoId();

                    //异或翻转档案boid，使重复数据不再匹配原档案
                    final long newFileBoId = fileBoId ^ Long.MAX_VALUE;
                    updateParamList.add(new Object[]{newFileBoId, newModifyTime, boid});
                } else {
                    exclude = false;
                }
            }
        }
        return updateParamList;
    }
}
