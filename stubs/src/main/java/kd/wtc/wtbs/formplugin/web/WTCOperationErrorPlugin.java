// Stand-in for Kingdee Cosmic kd.wtc.wtbs.formplugin.web.WTCOperationErrorPlugin, written from the project's callers.
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The operation result popup: the counts ("allnum", "oknum", "failnum") and the operation name on their labels,
 * one "entryentity" row per failure of the "failList" parameter (the keys the entry has); clicks on the "more"
 * label ("nmore") reach the plug-in's click.
 */
public class WTCOperationErrorPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("nmore");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter parameter = getView().getFormShowParameter();
        for (String key : new String[]{"operatename", "allnum", "oknum", "failnum"}) {
            Control control = getView().getControl(key);
            Object value = parameter.getCustomParam(key);
            if (control instanceof Label && value != null) {
                ((Label) control).setText(String.valueOf(value));
            }
        }
        List<Map<String, Object>> failList = (List<Map<String, Object>>) parameter.getCustomParam("failList");
        IDataModel model = getModel();
        if (failList == null || model.getProperty("entryentity") == null) {
            return;
        }
        for (Map<String, Object> fail : failList) {
            DynamicObject row = model.getEntryEntity("entryentity").get(model.createNewEntryRow("entryentity"));
            fail.forEach((key, value) -> {
                if (row.getDynamicObjectType().getProperties().containsKey(key)) {
                    row.set(key, value);
                }
            });
        }
    }
}
