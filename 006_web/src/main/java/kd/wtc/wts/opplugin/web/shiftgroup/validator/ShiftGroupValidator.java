package kd.wtc.wts.opplugin.web.shiftgroup.validator;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wts.business.web.roster.RosterService;

/**
 * 班次组保存校验：班次分录不得重复
 */
public class ShiftGroupValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            String errorMsg = RosterService.getInstance().validatorShiftName(
                    extendedDataEntity.getDataEntity().getDynamicObjectCollection("wts_shiftentry"));
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.addErrorMessage(extendedDataEntity, errorMsg);
            }
        }
    }

}
