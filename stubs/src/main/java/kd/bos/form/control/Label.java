// Stand-in for Kingdee Cosmic kd.bos.form.control.Label, written from the project's callers.
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.mvc.form.FormView;

public class Label extends Control implements TipsSupport {
    public Label(String key, FormView view) {
        super(key, view);
    }

    public void setText(String text) {
        view.setText(key, text);
    }

    public void addTips(Tips tips) {
        view.setText(key + ".tips", tips.getContent() == null ? null : tips.getContent().toString());
    }
}
