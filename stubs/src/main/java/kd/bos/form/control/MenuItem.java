// Stand-in for Kingdee Cosmic kd.bos.form.control.MenuItem, written from the project's callers.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class MenuItem extends Control {
    public MenuItem(String key, FormView view) {
        super(key, view);
    }
}
