/*
 * Form plugin that syncs planned rosters. On new data it sets the org. After a successful "ok" it
 * fills a SyncRosterParam from the form, writes a roster log for the SYNC_ROSTER_FROM_ROSTERVIEW
 * operation and starts a background save task on the parent view, with a RosterPlugin
 * "taskclosecallback" callback. It then returns "success" and closes.
 */
package kd.wtc.wts.formplugin.web.roster.syncroster;

import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.SyncRosterParam;
import kd.wtc.wts.formplugin.web.roster.RosterPlugin;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 同步计划排班表单插件：按人员的工作日程重新生成日期范围内的计划排班（后台任务）
 */
public class SyncPlanRosterPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        RosterViewService.getInstance().initOrgId(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful "ok" starts the sync; other operations and failures leave the form
        // open.
        if (!"ok".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        SyncRosterParam syncRosterParam = new SyncRosterParam();
        // Selected file rows map to their boid, and distinct keeps one entry when several selected
        // rows share the same boid.
        syncRosterParam.setAttFileBoIds(dataEntity.getDynamicObjectCollection("attfilebases").stream()
                .map(dy -> dy.getLong("fbasedataid.boid")).distinct().collect(Collectors.toList()));
        syncRosterParam.setStartDate(dataEntity.getDate("startdate"));
        syncRosterParam.setEndDate(dataEntity.getDate("enddate"));
        syncRosterParam.setCover(dataEntity.getBoolean("iscover"));
        // The log records the form's org, the file ids, the parameter object as payload, the date
        // range, the operation type and the form description.
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance().genRosterLogAddParam(dataEntity.getLong("org.id"),
                syncRosterParam.getAttFileBoIds(), syncRosterParam, syncRosterParam.getStartDate(), syncRosterParam.getEndDate(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_ROSTERVIEW, dataEntity.getString("description"));
        // The log is created before the task and is handed to it together with the same log
        // parameters.
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        String jobName = ResManager.loadKDString("同步计划排班后台任务", "SyncPlanRosterPlugin_0", "wtc-wts-formplugin");
        RosterDataService.getInstance().saveRosterDataWithTask(rosterAddLogParam, this.getView().getParentView(),
                new CloseCallBack(RosterPlugin.class.getName(), "taskclosecallback"), jobName, rosterLog, "SyncRosterParam");
        this.getView().returnDataToParent("success");
        this.getView().close();
    }
}
