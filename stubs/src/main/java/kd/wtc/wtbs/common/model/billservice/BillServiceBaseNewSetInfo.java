// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;

/** Input of a submit-time check: the file, its person, the base set row holding the limits and the days applied for. */
public class BillServiceBaseNewSetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long attFileBoId;
    private long personId;
    private DynamicObject baseSetDy;
    private Set<LocalDate> checkDates;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public Set<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(Set<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }
}
