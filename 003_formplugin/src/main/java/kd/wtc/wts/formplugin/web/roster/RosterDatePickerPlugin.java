/*
 * Plugin for the roster calendar's date-picker control. When new data is created it fills the
 * control's custom data from a DatePickerModel. It then maps the control's "dateChange" and
 * "dateEmpty" custom events onto the form's "startdate" and "enddate" fields; any other event is
 * ignored.
 */
package kd.wtc.wts.formplugin.web.roster;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wts.business.web.roster.RosterControlService;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * @Description 排班日历日期选择控件插件
 */
public class RosterDatePickerPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // Passing null for both arguments gives the model the control first shows.
        DatePickerModel datePickerModel = RosterControlService.getInstance().setDatePickerModel(null, null);
        RosterViewService.getInstance().setDateCustomData(this.getView(), datePickerModel);
    }


    @Override
    public void customEvent(CustomEventArgs args) {
        String key = args.getEventName();
        String eventArgs = args.getEventArgs();
        if ("dateChange".equals(key)) {
            // The event arguments are a JSON array with the start date at index 0 and the end date
            // at index 1.
            JSONArray jsonArray = JSONObject.parseArray(eventArgs);

            Date startDate = jsonArray.getDate(0);
            Date endDate = jsonArray.getDate(1);
            // A null entry leaves its field unchanged, so an array with a start value and a null
            // end updates only startdate.
            if (startDate != null)
                this.getModel().setValue("startdate", startDate);
            if (endDate != null)
                this.getModel().setValue("enddate", endDate);
        } else if ("dateEmpty".equals(key)) {
            // "dateEmpty" clears both fields together.
            this.getModel().setValue("startdate", null);
            this.getModel().setValue("enddate", null);
        }
    }
}
