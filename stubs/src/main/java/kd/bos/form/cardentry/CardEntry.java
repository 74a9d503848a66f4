// Stand-in for Kingdee Cosmic kd.bos.form.cardentry.CardEntry, written from the project's callers.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;

public class CardEntry extends EntryGrid {
    public CardEntry(String key, FormView view) {
        super(key, view);
    }
}
