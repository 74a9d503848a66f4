// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd, written from the project's callers.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

/** A task request over a date range. */
public class WTCTaskRequestStd extends WTCTaskRequest {
    private static final long serialVersionUID = 1L;
    private Date startDate;
    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
