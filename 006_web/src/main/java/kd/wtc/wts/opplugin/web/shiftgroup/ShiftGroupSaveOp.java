/*
 * Adds a ShiftGroupValidator to the save operation so that its checks run before a shift group is
 * saved.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wts.opplugin.web.shiftgroup.validator.ShiftGroupValidator;

public class ShiftGroupSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ShiftGroupValidator());
    }

}
