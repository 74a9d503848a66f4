// Stand-in for Kingdee Cosmic kd.bos.ext.form.control.CustomControl, written from the project's callers.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class CustomControl extends Control {
    public CustomControl(String key, FormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        view.setCustomData(key, data);
    }
}
