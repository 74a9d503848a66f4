/*
 * Runs one page of roster saving as a Callable. It loads shift models for its archive ids and
 * validates them. It saves the valid ones inside a transaction and writes a log detail, returning
 * the resulting RosterTaskResult. Before and after saving, it checks whether the owning main task
 * has been stopped and aborts with a business exception if so. RosterContext is set up for the
 * archive ids and date range for the duration of call().
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.task.RosterTaskService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

/**
 * @desc 保存排班数据子任务实现类
 */
public class RosterSubTask implements Callable<RosterTaskResult> {

    private static final Log LOG = LogFactory.getLog(kd.wtc.wts.formplugin.web.roster.task.RosterSubTask.class);

    /**
     * 主任务id
     */
    private String mainTaskId;

    /**
     * 排班日志id
     */
    private long rosterLogId;

    /**
     * 人员考勤档案
     */
    private List<Long> attFileBoIds;

    /**
     * 日志参数
     */
    private RosterAddLogParam rosterLogParam;

    /**
     * 分页的页数
     */
    private int pageNum;

    /**
     * 当前页码
     */
    private int currPage;
    /**
     * Id of the sharded sub-task this page belongs to; it is passed into the log detail.
     */
    private long subTaskId;

    /**
     * The owning task, queried for its stopped state before work starts and after saving.
     */
    private RosterTask mainTask;

    public RosterSubTask(String mainTaskId, long subTaskId, long rosterLogId, List<Long> attFileBoIds, RosterAddLogParam rosterLogParam, int pageNum, int currPage, RosterTask mainTask) {
        this.mainTaskId = mainTaskId;
        this.rosterLogId = rosterLogId;
        this.attFileBoIds = attFileBoIds;
        this.rosterLogParam = rosterLogParam;
        // Writes this page's archive ids into the shared log parameter object itself, so the
        // caller's instance now carries them too.
        rosterLogParam.attFileBaseIds = attFileBoIds;
        this.pageNum = pageNum;
        this.currPage = currPage;
        this.mainTask = mainTask;
        this.subTaskId = subTaskId;
    }

    /**
     * The context is initialised before any work and removed in finally, so it is cleared on
     * failure as well. Errors are logged and rethrown to the caller.
     */
    @Override
    public RosterTaskResult call() {
        try {
            RosterContext.init(attFileBoIds, rosterLogParam.startDate, rosterLogParam.endDate);
            return executeSubTask();
        } catch (Exception ex) {
            LOG.info("RosterSubTask.execute.error", ex);
            throw ex;
        } finally {
            RosterContext.remove();
        }

    }

    /**
     * 在执行前，主任务业务状态已结束，停止执行还没执行的子任务，不再往下继续执行
     */
    private RosterTaskResult executeSubTask() {
        LOG.info("rosterValidateService.subTask.start.currentPage:{}, pageNum:{},mainTaskId:{},startTime:{},logId:{}", currPage, pageNum, mainTaskId, System.currentTimeMillis(), rosterLogId);
        // A stopped main task aborts the page before any data is read or saved.
        if (mainTask.isStop()) {
            throw new KDBizException(RosterKDString.DESC_TASK_STOP.loadKDString());
        }
        // Builds the shift models for this page's archives from the log parameter; a copy of the
        // id list is passed.
        List<RosterShiftModel> currPageDataList = RosterTaskService.getInstance().getRosterShiftModels(rosterLogParam, new ArrayList<>(attFileBoIds));
        RosterValidateResult rosterValidateResult = saveRosterData(currPageDataList);
        // The log detail is written with both the page's models and the validation outcome, after
        // the save transaction has closed.
        RosterTaskResult rosterTaskResult = RosterLogService.getInstance().addLogDetail(rosterLogId, subTaskId, currPageDataList, rosterValidateResult, new Date(), rosterLogParam);
        LOG.info("rosterValidateService.subTask.end:{}", System.currentTimeMillis());
        return rosterTaskResult;
    }

    /**
     * Validation runs outside the transaction. Only the success list is saved, with before- and
     * after-save hooks around the write. An empty or null success list skips saving but still
     * reaches the stop check.
     */
    private RosterValidateResult saveRosterData(List<RosterShiftModel> currPageDataList) {
        RosterDataService.getInstance().beforeValidateData(currPageDataList);
        //排班DataEntity集合
        List<DynamicObject> rosterList = RosterDataService.getInstance().convertRosterModel2Dys(currPageDataList);
        RosterValidateService rosterValidateService = RosterValidateService.getInstance();
        RosterValidateResult rosterValidateResult = rosterValidateService.validRosterDy(rosterList, rosterLogParam.startDate, rosterLogParam.endDate, rosterLogParam, Long.parseLong(mainTaskId));

        // Joins or opens a transaction. Any exception marks it for rollback, and close() in
        // finally ends it either way.
        TXHandle txHandle = TX.required();
        try {
            if (rosterValidateResult.getSuccessList() != null && !rosterValidateResult.getSuccessList().isEmpty()) {
                DynamicObject[] saveRosterDys = rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]);
                RosterDataService.getInstance().beforeSaveRosterData(rosterValidateResult, rosterLogParam);
                LOG.info("rosterDataService.saveDataSize:{}", rosterValidateResult.getSuccessList().size());
                WTCRosterService.saveRosterData(saveRosterDys);
                RosterDataService.getInstance().afterSaveRosterData(rosterValidateResult, rosterLogParam);
            }
            // 保存数据中，如果任务被停止了，抛出异常
            if (mainTask.isStop()) {
                throw new KDBizException(RosterKDString.DESC_TASK_STOP.loadKDString());
            }
        } catch (Exception ex) {
            LOG.info("RosterSubTask.execute.save.error", ex);
            txHandle.markRollback();
            throw ex;
        } finally {
            txHandle.close();
        }
        return rosterValidateResult;
    }
}
