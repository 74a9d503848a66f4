// Stand-in for Kingdee Cosmic kd.bos.form.container.Container, written from the project's callers.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Container extends Control {
    public Container(String key, FormView view) {
        super(key, view);
    }

    // Controls added at run time (FlexPanelAp.createControl maps) become panels of the view.
    public void addControls(List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            view.addControl(String.valueOf(control.get("key")), "container");
        }
    }

    public void setCollapse(boolean collapse) {
        view.setProperty(key, "collapse", collapse);
    }
}
