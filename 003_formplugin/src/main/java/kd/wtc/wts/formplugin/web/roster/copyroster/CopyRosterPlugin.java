/*
 * Form plugin for copying rosters. On new data it sets the org and picks the person or admin-org
 * category from the caller's "rostertarget" parameter. After a successful "ok" it builds the copy
 * request from the form and starts it on the parent view. It then returns "success" to the caller
 * and closes.
 */
package kd.wtc.wts.formplugin.web.roster.copyroster;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wts.business.web.roster.copyroster.CopyRosterService;
import kd.wtc.wts.common.enums.roster.RosterCategoryEnum;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.formplugin.web.roster.RosterPlugin;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 复制排班（人员/行政组织）表单插件：确定后通过后台任务复制排班，任务结果由排班视图展示
 */
public class CopyRosterPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        RosterViewService.getInstance().initOrgId(this.getView());
        // "org" selects the admin-org category; any other value, including null, selects the
        // person category.
        String rosterTarget = (String) this.getView().getFormShowParameter().getCustomParam("rostertarget");
        this.getModel().setValue("rostercategory", "org".equals(rosterTarget)
                ? RosterCategoryEnum.ADMINORG.getCode() : RosterCategoryEnum.PERSON.getCode());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful "ok" starts the copy; other operations and failures leave the form
        // open.
        if (!"ok".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        CopyRosterBO copyRosterBO = CopyRosterService.getInstance().genCopyRosterBO(this.getModel().getDataEntity());
        // The copy runs against the parent view with a RosterPlugin "taskclosecallback" callback,
        // so the opening roster view handles the task result after this form closes.
        CopyRosterService.getInstance().executeCopyRoster(copyRosterBO, this.getView().getParentView(),
                new CloseCallBack(RosterPlugin.class.getName(), "taskclosecallback"));
        this.getView().returnDataToParent("success");
        this.getView().close();
    }
}
