// Stand-in for Kingdee Cosmic kd.bos.form.field.ComboEdit, written from the project's callers.
package kd.bos.form.field;

import java.util.List;

import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key, FormView view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        view.setProperty(key, "comboItems", items);
    }
}
