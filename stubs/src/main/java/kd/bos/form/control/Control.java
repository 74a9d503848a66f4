// Stand-in for Kingdee Cosmic kd.bos.form.control.Control, written from the project's callers.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    protected final String key;
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        view.addClickListener(key, listener);
    }
}
