/*
 * Limits this list to records whose id is among the attendance file ids that
 * CycleRosterViewService reads from the parent view's page cache.
 */
package kd.wtc.wts.formplugin.web.roster.cycleroster;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * description: 排班人员
 */
public class RosterPersonList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);

        IFormView parentView = this.getView().getParentView();
        // Starts empty so that a list opened without a parent view still passes a list, not null,
        // to the filter below.
        List<Long> attFileIds = new ArrayList<>(0);
        if (parentView != null) {
            attFileIds = CycleRosterViewService.getInstance()
                    .getAttFileIds(parentView.getPageCache());
        }

        evt.getQFilters().add(new QFilter("id", "in", attFileIds));
    }

}
