// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillRuleField, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;

/** Where a bill's rule sits: bill type, the plan's rule field, the rule entity, its calculation entry and its scope JSON key. */
public class BillRuleField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billType;
    private String ruleInPlan;
    private String ruleEntityName;
    private String ruleCalEntryKeyName;
    private String limitJsonKeyName;

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getRuleInPlan() {
        return ruleInPlan;
    }

    public void setRuleInPlan(String ruleInPlan) {
        this.ruleInPlan = ruleInPlan;
    }

    public String getRuleEntityName() {
        return ruleEntityName;
    }

    public void setRuleEntityName(String ruleEntityName) {
        this.ruleEntityName = ruleEntityName;
    }

    public String getRuleCalEntryKeyName() {
        return ruleCalEntryKeyName;
    }

    public void setRuleCalEntryKeyName(String ruleCalEntryKeyName) {
        this.ruleCalEntryKeyName = ruleCalEntryKeyName;
    }

    public String getLimitJsonKeyName() {
        return limitJsonKeyName;
    }

    public void setLimitJsonKeyName(String limitJsonKeyName) {
        this.limitJsonKeyName = limitJsonKeyName;
    }
}
