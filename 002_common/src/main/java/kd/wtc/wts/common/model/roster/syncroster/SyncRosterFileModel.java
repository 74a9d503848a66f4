/*
 * Carries one attendance-file entry for roster synchronization: two ids, a validity date range, a
 * schedule id and the date up to which that schedule has already been generated. Instances travel
 * grouped in lists inside SyncRosterFileParam, so the class is serializable.
 */
package kd.wtc.wts.common.model.roster.syncroster;

import java.io.Serializable;
import java.util.Date;

public class SyncRosterFileModel implements Serializable {

    private static final long serialVersionUID = 1453774891855771683L;

    private long attFileBoId;

    private long orgId;

    /**
     * 生效日期
     */
    private Date startDate;

    /**
     * 失效日期
     */
    private Date endDate;

    /**
     * 班表id
     */
    private long workSchId;

    /**
     * 班表已生成日期，未设置时取生效日期
     */
    private Date workSchGenEndDate;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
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

    public long getWorkSchId() {
        return workSchId;
    }

    public void setWorkSchId(long workSchId) {
        this.workSchId = workSchId;
    }

    /**
     * Fills the field lazily from startDate on first read when it was never set, and keeps that
     * copy. For example, with startDate set and no generated date, the first call returns
     * startDate and stores it, so later calls keep returning it even if startDate changes
     * afterwards.
     */
    public Date getWorkSchGenEndDate() {
        if (workSchGenEndDate == null) {
            workSchGenEndDate = startDate;
        }
        return workSchGenEndDate;
    }

    public void setWorkSchGenEndDate(Date workSchGenEndDate) {
        this.workSchGenEndDate = workSchGenEndDate;
    }
}
