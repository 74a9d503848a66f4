// Stand-in for Kingdee Cosmic kd.bos.form.control.RichTextEditor, written from the project's callers.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class RichTextEditor extends Control {
    public RichTextEditor(String key, FormView view) {
        super(key, view);
    }

    public void setText(String text) {
        view.setText(key, text);
    }
}
