/*
 * Edit form for a roster main task that fills its sub-task grid and summary fields when the form
 * binds data. It loads the sub-tasks with this task id, ordered by create time, into the
 * "entryentity" grid. It then reads the task's roster log bill and copies its period, description,
 * counts, start and end times, and operate type into the form. A record whose id is 0 shows only
 * "flexpanelap" and loads nothing.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;

/**
 * 排班任务主任务编辑界面
 */
public class RosterMainTaskEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(RosterMainTaskEdit.class);

    @Override
    public void beforeBindData(EventObject evt) {
        // Runs after the base form's binding preparation, so the entity id read below is the one
        // about to be shown.
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long taskId = dataEntity.getLong("id");
        this.setTaskInfo(taskId);
    }

    private void setTaskInfo(long taskId) {
        // An id of 0 marks a record with no stored task. That choice toggles which panels are
        // visible before any data is loaded.
        boolean isExistTask = taskId != 0;
        this.getView().setVisible(isExistTask, "conentpanel", "titleapanel");
        this.getView().setVisible(!isExistTask, "flexpanelap");
        if (taskId == 0) {
            return;
        }
        DynamicObject[] subTaskDys = new HRBaseServiceHelper("wts_rostersubtask").query("id", new QFilter[]{new QFilter("taskid", "=", taskId)}, "createtime");
        // One column, "subtask", gets one row per sub-task id in the queried create-time order.
        TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
        tableValueSetter.addField("subtask", new Object[0]);
        for (DynamicObject subTask : subTaskDys) {
            tableValueSetter.addRow(new Object[]{subTask.getLong("id")});
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first so rebinding doesn't duplicate them. Rows are added
        // between beginInit and endInit, then updateView refreshes the grid on screen.
        model.deleteEntryData("entryentity");
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
        // The form's figures all come from this single log bill, so every field read below must
        // exist on it.
        DynamicObject rosterLogDy = RosterLogService.getInstance().queryLogBillOne(taskId);
        this.getModel().setValue("calstartdate", rosterLogDy.get("startdate"));
        this.getModel().setValue("calenddate", rosterLogDy.get("enddate"));
        this.getModel().setValue("taskdesc", rosterLogDy.get("description"));
        int allFileNum = rosterLogDy.getInt("allrosternum");
        int allPersonNum = rosterLogDy.getInt("allrosterpersonnum");
        int successFileNum = rosterLogDy.getInt("succrosternum");
        int successPersonNum = rosterLogDy.getInt("succrosterpersonnum");
        int failFileNum = rosterLogDy.getInt("failrosternum");
        int failPersonNum = rosterLogDy.getInt("failrosterpersonnum");
        int unExeFileNum = rosterLogDy.getInt("unexerosternum");
        int unExePersonNum = rosterLogDy.getInt("unexepersonnum");
        // The form's total is the run count plus the not-run count. For example, allrosternum 80
        // and unexerosternum 20 give totalattfile 100 and runattfile 80.
        this.getModel().setValue("totalattperson", allPersonNum + unExePersonNum);
        this.getModel().setValue("totalattfile", allFileNum + unExeFileNum);
        this.getModel().setValue("succeedattperson", successPersonNum);
        this.getModel().setValue("succeedattfile", successFileNum);
        this.getModel().setValue("failedattperson", failPersonNum);
        this.getModel().setValue("failedattfile", failFileNum);
        this.getModel().setValue("notrunattperson", unExePersonNum);
        this.getModel().setValue("notrunattfile", unExeFileNum);
        this.getModel().setValue("runattperson", allPersonNum);
        this.getModel().setValue("runattfile", allFileNum);
        Date startTime = rosterLogDy.getDate("taskstarttime");
        Date endTime = rosterLogDy.getDate("taskendtime");
        this.getModel().setValue("startdate", startTime);
        this.getModel().setValue("enddate", endTime);
        // timecost is the difference in milliseconds and is set only when both times exist;
        // otherwise the field keeps its prior value.
        if (null != startTime && null != endTime) {
            this.getModel().setValue("timecost", endTime.getTime() - startTime.getTime());
        }
        this.getModel().setValue("name", RosterKDString.NAME_ROSTER_TASK.loadKDString());
        // Reads the log's stored operatetype value and writes the matching combo item name into
        // "category".
        ComboProp operateTypeProp = (ComboProp) rosterLogDy.getDataEntityType().getProperties().get("operatetype");
        this.getModel().setValue("category", operateTypeProp.getItemByName((String) operateTypeProp.getValue(rosterLogDy)));
    }
}
