// Stand-in for Kingdee HR kd.hr.hbp.opplugin.validator.HRDataBaseValidator, written from the project's callers.
package kd.hr.hbp.opplugin.validator;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.validate.ValidateContext;

public abstract class HRDataBaseValidator {
    protected ValidateContext validateContext;
    private String entityKey;
    private String operateKey;
    private OperateOption option;
    private ExtendedDataEntitySet extendedDataEntitySet;

    // set by the operation host before validate()
    public void initialize(String entityKey, String operateKey, OperateOption option,
            ExtendedDataEntitySet extendedDataEntitySet, ValidateContext validateContext) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.extendedDataEntitySet = extendedDataEntitySet;
        this.validateContext = validateContext;
    }

    // the HR base layer adds no checks of its own here
    public void validate() {
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntitySet getExtendedDataEntitySet() {
        return extendedDataEntitySet;
    }

    public ExtendedDataEntity[] getDataEntities() {
        List<ExtendedDataEntity> list = extendedDataEntitySet.getExtDataEntityMap().get(entityKey);
        return list == null ? new ExtendedDataEntity[0] : list.toArray(new ExtendedDataEntity[0]);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateContext.getValidateResults().addError(dataEntity, message);
    }
}
