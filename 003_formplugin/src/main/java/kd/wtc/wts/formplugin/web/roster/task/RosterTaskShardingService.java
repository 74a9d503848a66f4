/*
 * Splits a roster task's attendance file ids into subtasks whose size shrinks as the date range
 * grows, then writes a slimmed log parameter back into the request. shard() decodes the request
 * params, looks up the person ids for the sorted file ids, works out a page size and builds one
 * WTCShardingTask per page. Each page's details come from getRosterShardingDetail, which adds data
 * that depends on the operation type. The taskRequest field must be set through setTaskRequest
 * before shard() or getCalTaskSharingConfig() runs, since both read it directly.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.AbsWTCTaskShardingService;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterFileParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

public class RosterTaskShardingService extends AbsWTCTaskShardingService {

    private static final Log LOG = LogFactory.getLog(RosterTaskShardingService.class);

    /**
     * Acts as a budget of file-days per subtask, read from the project params with a default of
     * 10000.
     */
    private static final int PAGE_FACTOR = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.taskBatchSize",10000);
    /**
     * Lower bound on files per subtask, default 10; it is also the page size when either date is
     * missing.
     */
    private static final int MIN_PAGE_SIZE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.taskMinPageSize",10);

    /**
     * Holds the request whose params shard() reads and then rewrites.
     */
    private WTCTaskRequest taskRequest;

    @Override
    protected WTCTaskShardingConfig getCalTaskSharingConfig() {
        return WTCTaskInstanceHelper.getObjectFactory(taskRequest).getShardingConfig();
    }

    @Override
    public List<WTCShardingTask> shard() {
        Map<String, Object> paramMap = taskRequest.getParams();
        RosterAddLogParam rosterLogParam = SerializationUtils.deSerializeFromBase64(paramMap.get("rosterLogParam").toString());
        String taskType = paramMap.get("taskType").toString();
        Long jobId = Long.parseLong(paramMap.get("jobId").toString());
        LOG.info("RosterTaskShardingService.shard.start.currTimeMills:{},jobId:{},taskType:{}",System.currentTimeMillis(),jobId,taskType);
        // Sorting in place gives a fixed ascending order, so the skip/limit slices below split the
        // ids the same way on every run.
        rosterLogParam.attFileBaseIds.sort(Long::compareTo);//排序
        List<Long> allRosterFileBoIds = rosterLogParam.attFileBaseIds;
        // 根据所有的档案查询人员
        Map<Long, Long> personIdMap = RosterDataService.getInstance().queryAttPersonIds(allRosterFileBoIds);

        int pageSize = MIN_PAGE_SIZE;
        LocalDate startLocalDate = WTCDateUtils.toLocalDate(rosterLogParam.startDate);
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(rosterLogParam.endDate);
        if(Objects.nonNull(startLocalDate) && Objects.nonNull(endLocalDate)){
            // The day count is inclusive, so the range size divides the budget. For a 31-day
            // range, until gives 30, plus 1 is 31, and 10000/31 is 322 files per page. For 2001
            // days, 10000/2001 is 4, which is raised to the minimum of 10.
            pageSize = Math.max(MIN_PAGE_SIZE,(int)(PAGE_FACTOR / (startLocalDate.until(endLocalDate, ChronoUnit.DAYS)+1)));
        }

        int totalSize = allRosterFileBoIds.size();

        // Ceiling division: 1000 files at 322 per page make three full pages plus one partial
        // page, so 4 subtasks. An empty id list yields 0 subtasks and an empty result.
        int subTaskNum = totalSize%pageSize==0?totalSize/pageSize:totalSize/pageSize+1;

        List<WTCShardingTask> shardResult = Lists.newArrayListWithExpectedSize(subTaskNum);
        // One generated id per subtask, picked by page position.
        long[] ids = IDService.get().genLongIds(subTaskNum);
        for (int currentPage = 0; currentPage < subTaskNum; currentPage++) {
            WTCShardingTask task = new WTCShardingTask();
            task.setTaskId(taskRequest.getTaskId());
            task.setSubTaskId(ids[currentPage]);
            // The index is 1-based, while currentPage starts at 0.
            task.setIndex(currentPage + 1);
            // Page 3 at size 322 skips 966 ids and takes the remaining 34.
            List<Object> shardDetails = allRosterFileBoIds.stream().skip((long) currentPage * pageSize).limit(pageSize).map(
                    attFileBoId ->
                            getRosterShardingDetail(rosterLogParam,personIdMap ,attFileBoId)
            ).collect(Collectors.toList());

            task.setTaskShardingDetails(shardDetails);
            shardResult.add(task);
        }
        // 所有明细均已处理过，将明细信息slim掉
        slimLogParam(rosterLogParam);

        // This runs after the loop because slimLogParam clears the maps that
        // getRosterShardingDetail reads. The slimmed, re-encoded parameter replaces the original
        // in the same params map.
        paramMap.put("rosterLogParam",SerializationUtils.serializeToBase64(rosterLogParam));

        return shardResult;

    }

    /**
     * Builds one detail per file id. The person id is filled only when the lookup found one, and
     * the type of operateInfo decides which extra payload is attached.
     */
    private RosterShardingDetail getRosterShardingDetail(RosterAddLogParam rosterLogParam, Map<Long, Long> personIdMap ,Long attFileBoId) {
        RosterShardingDetail rosterShardingDetail = new RosterShardingDetail();
        rosterShardingDetail.setAttFileBoId(attFileBoId);
        Long personId = personIdMap.get(attFileBoId);
        if (personId != null) {
            rosterShardingDetail.setAttPersonId(personIdMap.get(attFileBoId));
        }
        // 按操作类型区分数据
        if (rosterLogParam.operateInfo instanceof SyncRosterFileParam) {
            SyncRosterFileParam syncRosterFileParam = (SyncRosterFileParam) rosterLogParam.operateInfo;
            // For file sync, that file's own model entry is carried as a base64 string, so each
            // subtask holds only its own models.
            rosterShardingDetail.setObjEncodeBase64(SerializationUtils.serializeToBase64(syncRosterFileParam.getRosterFileModelMap().get(attFileBoId)));
        } else if (rosterLogParam.operateInfo instanceof CycleRosterBO) {
            // Cycle and copy operations both map the file id to a separate file id, and that id is
            // set only when the map exists and has an entry.
            CycleRosterBO cycleRosterBO = (CycleRosterBO) rosterLogParam.operateInfo;
            if (cycleRosterBO.getAttFileBoIdMap() != null) {
                Long attFileId = cycleRosterBO.getAttFileBoIdMap().get(attFileBoId);
                if (attFileId != null) {
                    rosterShardingDetail.setAttFileId(attFileId);
                }
            }
        } else if (rosterLogParam.operateInfo instanceof CopyRosterBO) {
            CopyRosterBO copyRosterBO = (CopyRosterBO) rosterLogParam.operateInfo;
            if (copyRosterBO.getAttFileBoIdMap() != null) {
                Long attFileId = copyRosterBO.getAttFileBoIdMap().get(attFileBoId);
                if (attFileId != null) {
                    rosterShardingDetail.setAttFileId(attFileId);
                }
            }
        }
        return rosterShardingDetail;
    }

    /**
     * Drops the id lists and per-file maps that are now copied into the sharding details. For
     * cycle and copy, the map is replaced with an empty LinkedHashMap instead of null.
     */
    private void slimLogParam(RosterAddLogParam rosterLogParam ) {
        // 这里将履历中的用不到的数据内容slim掉
        rosterLogParam.attFileBaseIds = null;
        if (rosterLogParam.operateInfo instanceof SyncRosterParam) {
            ((SyncRosterParam) rosterLogParam.operateInfo).setAttFileBoIds(null);
        } else if (rosterLogParam.operateInfo instanceof CycleRosterBO) {
            ((CycleRosterBO) rosterLogParam.operateInfo).setAttFileBoIds(null);
            ((CycleRosterBO) rosterLogParam.operateInfo).setAttFileBoIdMap(new LinkedHashMap<>());
        } else if (rosterLogParam.operateInfo instanceof CopyRosterBO) {
            ((CopyRosterBO) rosterLogParam.operateInfo).setTargetAttFileBaseBoIds(null);
            ((CopyRosterBO) rosterLogParam.operateInfo).setAttFileBoIdMap(new LinkedHashMap<>());
        } else if (rosterLogParam.operateInfo instanceof WorkSchSyncParam) {
            ((WorkSchSyncParam) rosterLogParam.operateInfo).setAttFileBoIds(null);
        } else if (rosterLogParam.operateInfo instanceof SyncRosterFileParam) {
            ((SyncRosterFileParam) rosterLogParam.operateInfo).setRosterFileModelMap(null);
        }
    }

    @Override
    public boolean isShardingNecessary() {
        // Always true, so sharding is requested even when the file list fits in one page.
        return true;
    }

    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }
}
