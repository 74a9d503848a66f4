/*
 * For each shift-group entity being validated, fills an empty shiftname on every shift entry row
 * with the linked shift's own name, then passes the whole entry collection to
 * RosterService.validatorShiftName and records any non-empty message it returns as an error on
 * that entity. The name is written into the entry row itself, so it also stays on the data after
 * validation.
 */
package kd.wtc.wts.opplugin.web.shiftgroup.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wts.business.web.roster.RosterService;

/**
 * 班次组保存校验：班次分录中的班次不得重复
 */
public class ShiftGroupValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObjectCollection shiftEntry = extendedDataEntity.getDataEntity().getDynamicObjectCollection("wts_shiftentry");
            for (DynamicObject shiftDy : shiftEntry) {
                //如果班次名称为空取班次默认的
                DynamicObject shift = shiftDy.getDynamicObject("shift");
                // The fill has to happen before the check on the next lines, so rows without a
                // typed name are compared by the shift's name. A row with neither a name nor a
                // shift stays empty.
                if (HRStringUtils.isEmpty(shiftDy.getString("shiftname")) && shift != null) {
                    shiftDy.set("shiftname", shift.getString("name"));
                }
            }
            String errorMsg = RosterService.getInstance().validatorShiftName(shiftEntry);
            // A null or empty result means the entries passed.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.addErrorMessage(extendedDataEntity, errorMsg);
            }
        }
    }

}
