// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope, written from the project's callers.
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.util.Date;

/** The date range an attendance file F7 limits its versions to (sent as JSON in the F7's "dateScope" custom param). */
public class AttFileF7DateScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date startDate;
    private final Date endDate;
    private final boolean intersect;

    /** @param intersect true: versions meeting the range; false: versions covering it. */
    public AttFileF7DateScope(Date startDate, Date endDate, boolean intersect) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.intersect = intersect;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isIntersect() {
        return intersect;
    }
}
