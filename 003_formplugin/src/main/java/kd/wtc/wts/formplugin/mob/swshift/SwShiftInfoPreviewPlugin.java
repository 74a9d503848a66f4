/*
 * Fills this mobile preview form's flexpanelap container with swap-shift entry blocks built from
 * its parent page, but only when that parent shows one of the two swap-shift bill entities.
 */
package kd.wtc.wts.formplugin.mob.swshift;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wts.formplugin.util.swshift.SwShiftViewUtils;

import org.apache.commons.lang3.StringUtils;

public class SwShiftInfoPreviewPlugin extends AbstractMobFormPlugin {

    private static final Log LOG = LogFactory.getLog(SwShiftInfoPreviewPlugin.class);

    @Override
    public void afterBindData(EventObject evt){
        super.afterBindData(evt);
        // The parent is looked up by the page id carried in the show parameter; a missing parent
        // or any other entity leaves the panel untouched.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null && StringUtils.equalsAny(parentView.getEntityId(), "wts_swshiftbill", "wts_swshiftselfbill")) {
            SwShiftViewUtils.getInstance().loadEntryFlex(this.getView(), parentView, "flexpanelap", false);
        }
    }
}
