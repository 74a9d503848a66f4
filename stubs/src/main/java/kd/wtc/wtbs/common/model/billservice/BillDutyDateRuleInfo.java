// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A (file, day) whose bill rule is looked up through its plan; the rule service fills ruleCalList with
 * the rule rows whose scope the bill entry (billDy's entry at entryIndex) and the file fall in, best first.
 */
public class BillDutyDateRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long attFileBoId;
    private final Date queryDate;
    private final DynamicObject planDy;
    private List<DynamicObject> ruleCalList;
    private DynamicObject currentAttFileBoDy;
    private DynamicObject attFileVersionDy;
    private DynamicObject billDy;
    private String entryKey;
    private int entryIndex;

    public BillDutyDateRuleInfo(long attFileBoId, Date queryDate, DynamicObject planDy, List<DynamicObject> ruleCalList) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.planDy = planDy;
        this.ruleCalList = ruleCalList == null ? new ArrayList<>() : ruleCalList;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList == null ? new ArrayList<>() : ruleCalList;
    }

    public DynamicObject getCurrentAttFileBoDy() {
        return currentAttFileBoDy;
    }

    public void setCurrentAttFileBoDy(DynamicObject currentAttFileBoDy) {
        this.currentAttFileBoDy = currentAttFileBoDy;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }
}
