// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam, written from the project's callers.
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/** Conditions of a query of attendance-file assignments (e.g. work schedules) valid over a date range. */
public class AttFileScheduleQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Long> fileBoIdSet;
    private Date startDate;
    private Date endDate;
    private String properties;

    /** File bo ids; null for all files. */
    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
