// Stand-in for Kingdee Cosmic kd.bos.form.field.FieldEdit, written from the project's callers.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {
    public FieldEdit(String key, FormView view) {
        super(key, view);
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getProperty(key);
    }

    public void setMustInput(boolean mustInput) {
        view.setProperty(key, "mustInput", mustInput);
    }
}
