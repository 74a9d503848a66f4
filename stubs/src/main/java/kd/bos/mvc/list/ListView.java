// Stand-in for Kingdee Cosmic kd.bos.mvc.list.ListView, written from the project's callers.
package kd.bos.mvc.list;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.form.FormView;

public class ListView extends AbstractListView {
    public ListView(ListShowParameter parameter, FormMeta meta, FormView parent) {
        super(parameter, meta, parent);
    }
}
