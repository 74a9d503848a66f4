/*
 * Previews a cycle roster and then runs it as a background task. The CycleRosterBO arrives as JSON
 * in the "cache_cycle_roster_param" show parameter and is parsed again on every use. The preview
 * is paged by attendance file, and the paging state is saved in the page cache after each render
 * and restored on "pageChange". After a successful "doroster", the plugin writes a roster log and
 * starts the save task against the roster view named in the "wts_personroster" parameter. It then
 * returns "success" and closes.
 */
package kd.wtc.wts.formplugin.web.roster.cycleroster;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.cycleroster.CycleRosterService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.RosterShowEnum;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.formplugin.web.roster.RosterPlugin;

/**
 * 循环排班预览插件：展示按周期生成的班次，执行排班（后台任务）
 */
public class CycleRosterPreviewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Holds the paging state as JSON. afterCreateNewData writes it on the first render, and every
     * later render replaces it.
     */
    private static final String CACHE_PAGE_INFO = "cache_cycle_roster_curr_page_info";

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // The total count is the number of file ids in the BO; current page, page size and
        // part-page list start at PaginationData defaults.
        PaginationData paginationData = new PaginationData(PaginationData.DEFAULT_CURRENT_PAGE, PaginationData.DEFAULT_PAGE_SIZE,
                getCycleRosterBo().getAttFileBoIds().size(), PaginationData.DEFAULT_PART_PAGE_LIST);
        showRoster("initdata", paginationData);
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        if ("pageChange".equals(args.getEventName())) {
            // Only the current page and current part page change; page size and total come from
            // the cached state. fastjson's getIntValue gives 0 for a missing key.
            PaginationData paginationData = SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_PAGE_INFO), PaginationData.class);
            JSONObject page = JSONObject.parseObject(args.getEventArgs());
            paginationData.setCurPage(page.getIntValue("curPage"));
            paginationData.setCurPartPage(page.getIntValue("curPartPage"));
            // Re-renders with "updatedata", while the first render uses "initdata"; setCustomData
            // receives the event name.
            showRoster("updatedata", paginationData);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!"doroster".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        CycleRosterBO cycleRosterBo = getCycleRosterBo();
        RosterAddLogParam rosterAddLogParam = CycleRosterService.getInstance().genRosterLogAddParam(cycleRosterBo);
        // The log is written before the task starts and is passed to it with the same log
        // parameters.
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        // 任务结果展示在打开循环排班的排班视图上
        String rosterPageId = (String) this.getView().getFormShowParameter().getCustomParam("wts_personroster");
        // An empty page id passes a null view to the task.
        IFormView rosterView = HRStringUtils.isEmpty(rosterPageId) ? null : this.getView().getView(rosterPageId);
        String jobName = ResManager.loadKDString("循环排班后台任务", "CycleRosterPreviewPlugin_01", "wtc-wts-formplugin");
        RosterDataService.getInstance().saveRosterDataWithTask(rosterAddLogParam, rosterView,
                new CloseCallBack(RosterPlugin.class.getName(), "taskclosecallback"), jobName, rosterLog, "CycleRosterBO");
        this.getView().returnDataToParent("success");
        this.getView().close();
    }

    /**
     * Builds the current page's shift models and the date and weekday header from start to end
     * date. It renders them with SHOW_ALL, pushes the data to the client, and only then saves the
     * paging state.
     */
    private void showRoster(String eventName, PaginationData paginationData) {
        CycleRosterBO cycleRosterBo = getCycleRosterBo();
        List<RosterShiftModel> rosterShiftModels = CycleRosterService.getInstance().getRosterShiftModels(cycleRosterBo, paginationData);
        List<String> dateList = RosterService.getInstance().getDateAndWeekStrList(cycleRosterBo.getStartDate(), cycleRosterBo.getEndDate());
        Map<String, Object> data = CycleRosterViewService.getInstance().genRosterViewInitData(rosterShiftModels, dateList,
                paginationData, RosterShowEnum.SHOW_ALL.name(), cycleRosterBo, this.getView());
        CycleRosterViewService.getInstance().setCustomData(eventName, data, this.getView());
        this.getPageCache().put(CACHE_PAGE_INFO, SerializationUtils.toJsonString(paginationData));
    }

    private CycleRosterBO getCycleRosterBo() {
        String param = (String) this.getView().getFormShowParameter().getCustomParam("cache_cycle_roster_param");
        return SerializationUtils.fromJsonString(param, CycleRosterBO.class);
    }
}
