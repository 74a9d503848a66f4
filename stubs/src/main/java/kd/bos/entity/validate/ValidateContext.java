// Stand-in for Kingdee Cosmic kd.bos.entity.validate.ValidateContext: what an operation's validators share.
package kd.bos.entity.validate;

import java.util.Map;

public class ValidateContext {
    private final ValidateResultCollection validateResults = new ValidateResultCollection();
    private final Map<String, Object> operateMetaMap;

    public ValidateContext(Map<String, Object> operateMetaMap) {
        this.operateMetaMap = operateMetaMap;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }

    public Map<String, Object> getOperateMetaMap() {
        return operateMetaMap;
    }
}
