// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** A (file, day) whose bill plan is looked up; the plan service fills planDy (null when the file has none). */
public class BillDutyDatePlanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long attFileBoId;
    private final Date queryDate;
    private DynamicObject planDy;

    public BillDutyDatePlanInfo(long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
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

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }
}
