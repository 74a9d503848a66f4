// Stand-in for Kingdee Cosmic kd.bos.form.field.OrgEdit, written from the project's callers.
package kd.bos.form.field;

import kd.bos.mvc.form.FormView;

public class OrgEdit extends BasedataEdit {
    public OrgEdit(String key, FormView view) {
        super(key, view);
    }
}
