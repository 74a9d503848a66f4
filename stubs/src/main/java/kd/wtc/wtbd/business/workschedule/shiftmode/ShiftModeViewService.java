// Stand-in for Kingdee Cosmic kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeViewService, written from the project's callers.
package kd.wtc.wtbd.business.workschedule.shiftmode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * The holiday-handling part of a shift-mode form (fields "handleholiday", "holdatetypes0",
 * "holhandlemethod0", "assignshift0") and its cycle mode ("cyclemode" d/w with "shiftrule").
 */
public class ShiftModeViewService {

    private static final String[] HOLIDAY_FIELDS = {"holdatetypes0", "holhandlemethod0", "assignshift0"};

    public static ShiftModeViewService getInstance() {
        return WTCAppContextHelper.getBean(ShiftModeViewService.class);
    }

    /** Holiday date-type F7 offers holiday types only; the assigned-shift F7 offers current shift versions. */
    public void handleF7(IFormView view, String holDateTypesKey, String assignShiftKey) {
        Control dateTypes = view.getControl(holDateTypesKey);
        if (dateTypes instanceof BasedataEdit) {
            ((BasedataEdit) dateTypes).addBeforeF7SelectListener(
                    evt -> evt.addCustomQFilter(new QFilter("dateproperty", "=", DateAttribute.HOLIDAY.getId())));
        }
        Control assignShift = view.getControl(assignShiftKey);
        if (assignShift instanceof BasedataEdit) {
            ((BasedataEdit) assignShift).addBeforeF7SelectListener(
                    evt -> evt.addCustomQFilter(new QFilter("iscurrentversion", "=", Boolean.TRUE)));
        }
    }

    /** Shows the holiday fields (and makes them required) only while "handleholiday" is ticked. */
    public void handleHolidayPanel(IFormView view, DynamicObject dataEntity) {
        boolean handle = dataEntity.getBoolean("handleholiday");
        view.setVisible(handle, HOLIDAY_FIELDS);
        for (String key : HOLIDAY_FIELDS) {
            Control control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(handle);
            }
        }
    }

    /** A chosen shift mode that cycles another way than the new "cyclemode" no longer applies: it is cleared. */
    public void handleModeChange(IFormView view, DynamicObject dataEntity) {
        DynamicObject shiftRule = dataEntity.getDynamicObject("shiftrule");
        String cycleMode = dataEntity.getString("cyclemode");
        if (shiftRule != null && cycleMode != null && !cycleMode.equals(shiftRule.getString("cyclemode"))) {
            view.getModel().setValue("shiftrule", null);
        }
    }
}
