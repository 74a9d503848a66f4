/*
 * Moves non-current (history) person-roster rows into the roster snapshot entity, file by file,
 * under a distributed lock so that only one run works at a time. It first deletes the roster's
 * business-event relations and their events in chunks of up to 1000. It then selects
 * current-version attendance files that have no upgrade-log record of type "2" and processes them
 * in chunks of handlerFileCount. For each chunk, the history rows are copied into snapshots, and
 * the instance-level buffers are flushed every updaterRosterCount rows. Each flush runs in its own
 * transaction, which deletes the originals and their event-history rows, saves the snapshots and
 * saves the log records.
 */
package kd.wtc.wts.business.web.roster.task.upgrade;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @description: 排班日志数据升级
 */
public class RosterSnapDataUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOGGER = LogFactory.getLog(RosterSnapDataUpgrade.class);

    private static final HRBaseServiceHelper personRoster = new HRBaseServiceHelper("wts_personroster");

    private static final HRBaseServiceHelper personRosterSnap = new HRBaseServiceHelper("wts_personrosterhis");

    private static final HRBaseServiceHelper fileUpdateDataRecord = new HRBaseServiceHelper("wtp_attfileupgradelog");

    private static final HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");

    private static final HRBaseServiceHelper eventHelper = new HRBaseServiceHelper("wtbs_eventtpl");

    private static final HRBaseServiceHelper eventHisHelper = new HRBaseServiceHelper("wtbs_eventrelhistpl");

    private static final HRBaseServiceHelper businessEventHelper = new HRBaseServiceHelper("wtbs_busieventreltpl");

    /**
     * Upgrade-log type written for each moved file and used to skip those files on later runs.
     */
    private static final String UPDATE_ROSTER_TYPE = "2";

    /**
     * Default number of snapshot rows buffered before a flush. The job parameter
     * "updaterRosterCount" can override it.
     */
    private int updaterRosterCount = 5000;

    /**
     * Default number of attendance files per query chunk. The job parameter "handlerFileCount" can
     * override it.
     */
    private int handlerFileCount = 20;

    /**
     * These three buffers are shared across chunks and flushes. updateOrmData empties them only
     * after a successful commit.
     */
    private final DynamicObjectCollection snapDynamicObjectList = new DynamicObjectCollection();

    private final DynamicObjectCollection fileUpdateDataRecordDynamicObjectList = new DynamicObjectCollection();

    private final List<Long> hisRosterDataIdList = Lists.newArrayListWithExpectedSize(50000);


    private final static String personRosterProper = "id,shift,rosterdate,islock,plancomplete,ischange,workschedule,"
            + "rostersource,rostertype,attperson,datetype,orgindatetype,dateproperty,orgindateproperty,holiday,iswssync,attfilebase,"
            + "creator,boid,iscurrentversion,datastatus,createtime,modifier,modifytime";

    @Override
    protected String getJobId() {
        return "3Q0M81=AQZJ2";
    }

    @Override
    protected String getScheduleId() {
        return "3Q136NZDQOD4";
    }

    @Override
    protected boolean process() {
        throw new IllegalStateException();
    }

    @Override
    protected boolean process(Map<String, Object> map) {
        LOGGER.info("RosterSnapDataUpgrade start process...");
        paramMapDataHandler(map);
        DLock dLock = DLock.create("WTS-RosterSnapDataUpgrade-doRosterUpdate", "RosterSnapDataUpgrade");
        boolean locked = false;
        try {
            locked = dLock.tryLock();
            if (!locked) {
                LOGGER.warn("RosterSnapDataUpgrade can not get lock");
                throw new IllegalStateException("can not get lock");
            }
            doRosterUpdate();
        } catch (Exception exception) {
            LOGGER.warn("RosterSnapDataUpgrade error", exception);
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        } finally {
            if (locked) {
                dLock.unlock();
            }
            dLock.close();
        }

        LOGGER.info("RosterSnapDataUpgrade process end ...");
        return true;
    }

    /**
     * Values that are zero or negative keep the current default. For example, handlerFileCount "0"
     * leaves 20, and "50" sets 50.
     */
    private void paramMapDataHandler(Map<String, Object> map) {
        Object batchSizeObj = map.get("handlerFileCount");
        if (batchSizeObj != null) {
            int configInt = Integer.parseInt(batchSizeObj.toString());
            handlerFileCount = configInt > 0 ? configInt : handlerFileCount;
        }
        Object loopSizeObj = map.get("updaterRosterCount");
        if (loopSizeObj != null) {
            int configInt = Integer.parseInt(loopSizeObj.toString());
            updaterRosterCount = configInt > 0 ? configInt : updaterRosterCount;
        }
    }

    /**
     * Event cleanup runs before and independently of the file chunks, so it is repeated on every
     * run.
     */
    private void doRosterUpdate() {
        //处理排班事件的历史数据
        dealPersonRosterHisEventData();
        //查询升级日志表表是否存在成功升级的数据，如果存在不在处理
        QFilter successFileQFilter = null;
        DynamicObject[] successFileRecord = fileUpdateDataRecord.queryOriginalArray("boid",
                new QFilter[]{new QFilter("type", QCP.equals, UPDATE_ROSTER_TYPE)});
        // When no log records exist, successFileQFilter stays null and is passed that way in the
        // filter array.
        if (successFileRecord != null && successFileRecord.length > 0) {
            Set<Long> successFileBoId = Arrays.stream(successFileRecord).map(d -> d.getLong("boid")).collect(Collectors.toSet());
            if (WTCCollections.isNotEmpty(successFileBoId)) {
                successFileQFilter = new QFilter("boid", QCP.not_in, successFileBoId);
            }
        }

        //需要处理的人员档案id
        QFilter[] qFilters = new QFilter[]{new QFilter("iscurrentversion", QCP.equals, '1'), successFileQFilter};
        DynamicObject[] updateFileDy = fileHelper.queryOriginalArray("id", qFilters);
        if (updateFileDy == null || updateFileDy.length == 0) {
            return;
        }
        List<Long> updateFileBoIdList = Arrays.stream(updateFileDy).map(d -> d.getLong("id")).collect(Collectors.toList());
        int size = updateFileBoIdList.size();
        LOGGER.info("updateFileBoIdList size {}", size);
        // Each chunk takes the next handlerFileCount ids, and the last one is trimmed. For
        // example, 45 files with a chunk size of 20 give limits of 20, 20 and then 20 - (60 - 45)
        // = 5.
        for (int index = 0; index < size; index += handlerFileCount) {
            int end = index + handlerFileCount, limit = handlerFileCount;
            if (end > size) {
                limit -= end - size;
            }
            List<Long> consumerList = updateFileBoIdList.stream().skip(index).limit(limit).collect(Collectors.toList());
            batchUpdateRosterData(consumerList, personRoster, personRosterSnap);
        }
    }

    /**
     * Relation rows whose source entity is the person roster are read in a stream, and their ids
     * and event ids are collected. Matching events and relations are deleted whenever either set
     * reaches 1000, and the remainder is deleted after the loop.
     */
    private void dealPersonRosterHisEventData() {
        DataSet dataSet = null;
        try {
            StopWatch stopWatch = StopWatch.createStarted();
            dataSet = businessEventHelper.queryDataSet("wtc", "id,event", new QFilter[]{new QFilter("sourceentity", QCP.equals, "wts_personroster")});
            Set<Long> businessFidSet = Sets.newHashSetWithExpectedSize(1000);
            Set<Long> businessEventIdSet = Sets.newHashSetWithExpectedSize(1000);
            for (Row next : dataSet) {
                Long id = next.getLong("id");
                Long eventId = next.getLong("event");
                businessFidSet.add(id);
                businessEventIdSet.add(eventId);
                // Below the threshold, the loop keeps collecting. Otherwise it deletes and clears,
                // so the sets are never larger than 1000.
                if (businessFidSet.size() < 1000 && businessEventIdSet.size() < 1000) {
                    continue;
                }
                deleteRosterEventData(businessFidSet, businessEventIdSet);
            }
            if (WTCCollections.isNotEmpty(businessFidSet)
                    || WTCCollections.isNotEmpty(businessEventIdSet)) {
                deleteRosterEventData(businessFidSet, businessEventIdSet);
            }
            stopWatch.stop();
            LOGGER.info("dealPersonRosterHisEventData consuming {}", stopWatch.getTime());
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Both sets are cleared after deletion because the caller reuses the same instances for the
     * next chunk.
     */
    private void deleteRosterEventData(Set<Long> businessFidSet, Set<Long> businessEventIdSet) {
        eventHelper.deleteByFilter(new QFilter[]{new QFilter("id", QCP.in, businessEventIdSet)});
        businessEventHelper.deleteByFilter(new QFilter[]{new QFilter("id", QCP.in, businessFidSet)});
        businessFidSet.clear();
        businessEventIdSet.clear();
    }

    /**
     * isCurrentVersion(false) selects the non-current rows for the chunk's files. If a chunk has
     * no such rows, it writes no log records, so those files are selected again on the next run.
     */
    private void batchUpdateRosterData(List<Long> subAttFileBoIds, HRBaseServiceHelper currentRoster, HRBaseServiceHelper snapRoster) {
        LOGGER.info("updateFileBoIdList  subAttFileBoIds size {}", subAttFileBoIds.size());
        QFilter attFileBoIdFilter = new QFilter("attfilebase", QCP.in, subAttFileBoIds);
        QFilter currentVersion = WTCHisServiceHelper.isCurrentVersion(false);
        DynamicObject[] queryHisData = currentRoster.query(personRosterProper,
                new QFilter[]{attFileBoIdFilter, currentVersion});
        if (queryHisData == null || queryHisData.length == 0) {
            return;
        }
        List<DynamicObject> fileUpdateDataSuccessRecords = Lists.newArrayList();
        for (DynamicObject queryHisDatum : queryHisData) {
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(queryHisDatum, "attfilebase");
            // Rows without a file id are skipped, so they are neither moved nor deleted.
            if (attFileId != 0L) {
                DynamicObject snapDynamicObject = snapRoster.generateEmptyDynamicObject();
                DynamicObject fileUpdateDataSuccessRecord = fileUpdateDataRecord.generateEmptyDynamicObject();
                fileUpdateDataSuccessRecord.set("boid", attFileId);
                fileUpdateDataSuccessRecord.set("type", UPDATE_ROSTER_TYPE);
                HRDynamicObjectUtils.copy(queryHisDatum, snapDynamicObject);
                // The snapshot keeps the original row id, which is also the id deleted from the
                // roster in updateOrmData.
                snapDynamicObject.set("id", queryHisDatum.getLong("id"));
                snapDynamicObjectList.add(snapDynamicObject);
                fileUpdateDataSuccessRecords.add(fileUpdateDataSuccessRecord);
                hisRosterDataIdList.add(queryHisDatum.getLong("id"));
                // An in-loop flush writes rows and snapshots but not this chunk's log records,
                // which are still held in the local list.
                if (snapDynamicObjectList.size() >= updaterRosterCount) {
                    updateOrmData(currentRoster, snapRoster);
                }
            }
        }
        // Log records join the shared buffer only after every row of the chunk has been buffered.
        // A file is therefore logged as done only in the chunk's final flush. One record is
        // created per moved row, so a file with several rows gets several records with the same
        // boid.
        fileUpdateDataRecordDynamicObjectList.addAll(fileUpdateDataSuccessRecords);
        // The log-record check also covers the case where an in-loop flush already moved every row
        // and only log records remain to be saved.
        if (WTCCollections.isNotEmpty(hisRosterDataIdList)
                || WTCCollections.isNotEmpty(fileUpdateDataRecordDynamicObjectList)) {
            updateOrmData(currentRoster, snapRoster);
        }
    }

    private void updateOrmData(HRBaseServiceHelper currentRoster, HRBaseServiceHelper snapRoster) {
        // requiresNew gives each flush its own transaction. The deletes and saves commit or roll
        // back together, separately from any outer transaction.
        try (TXHandle required = TX.requiresNew()) {
            try {
                StopWatch stopWatch = StopWatch.createStarted();
                currentRoster.delete(hisRosterDataIdList.toArray());
                // Event-history rows are matched by vid against the moved roster ids.
                eventHisHelper.deleteByFilter(new QFilter[]{new QFilter("vid", QCP.in, hisRosterDataIdList)});
                snapRoster.save(snapDynamicObjectList);
                fileUpdateDataRecord.save(fileUpdateDataRecordDynamicObjectList);
                stopWatch.stop();
                LOGGER.info("batchUpdateRosterData update data size {},consuming {}", updaterRosterCount, stopWatch.getTime());
                // Buffers are cleared only after every step succeeds. On failure the transaction
                // is marked for rollback and the original exception is replaced by a generic
                // KDBizException.
                hisRosterDataIdList.clear();
                snapDynamicObjectList.clear();
                fileUpdateDataRecordDynamicObjectList.clear();
            } catch (Exception exception) {
                required.markRollback();
                throw new KDBizException("RosterSnapDataUpgrade save data Error");
            }
        }
    }


}
