// Stand-in for Kingdee Cosmic kd.bos.form.control.EntryGrid, written from the project's callers.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

// An entry on the form: its rows are the model's entry rows, its focus row is the model's current row.
public class EntryGrid extends Control {
    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public EntryGrid getEntryData() {
        return this;
    }

    public DynamicObject[] getDataEntitys() {
        return view.getModel().getEntryEntity(key).toArray(new DynamicObject[0]);
    }

    public EntryGrid getEntryState() {
        return this;
    }

    public int getFocusRow() {
        return view.getModel().getEntryCurrentRowIndex(key);
    }
}
