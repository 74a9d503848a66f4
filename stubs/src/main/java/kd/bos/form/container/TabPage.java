// Stand-in for Kingdee Cosmic kd.bos.form.container.TabPage, written from the project's callers.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormView;

public class TabPage extends Container {
    public TabPage(String key, FormView view) {
        super(key, view);
    }

    public void setText(LocaleString text) {
        view.setText(key, text == null ? null : text.toString());
    }
}
