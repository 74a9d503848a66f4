// Stand-in for Kingdee Cosmic kd.bos.form.field.DateEdit, written from the project's callers.
package kd.bos.form.field;

import kd.bos.mvc.form.FormView;

public class DateEdit extends FieldEdit {
    public DateEdit(String key, FormView view) {
        super(key, view);
    }
}
