/*
 * Carries the identifiers and date range of one roster synchronization request: business object,
 * attendance file, person and work schedule ids, with a start and end date. It is a plain
 * serializable holder with no logic, so every field stays null until a constructor or setter fills
 * it.
 */
package kd.wtc.wts.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 排班信息同步
 *
 */
public class RosterSyncModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2742665415234745241L;

    /**
     * 业务对象ID
     */
    private Long attFileBaseBoId;
    /**
     * 考勤档案ID
     */
    private Long attFileId;
    /**
     * 考勤人员
     */
    private Long attPersonId;
    /**
     * 工作档案
     */
    private Long workScheduleId;
    /**
     * 同步开始日期
     */
    private Date startDate;
    /**
     * 同步结束日期
     */
    private Date endDate;

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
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

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getWorkScheduleId() {
        return workScheduleId;
    }

    public void setWorkScheduleId(Long workScheduleId) {
        this.workScheduleId = workScheduleId;
    }

    public RosterSyncModel() {

    }

    /**
     * Parameter order differs from field order: the two dates come third and fourth, before
     * attPersonId and workScheduleId, so swapped Long arguments would compile without complaint.
     * Values are stored as given, with no check that the start precedes the end.
     */
    public RosterSyncModel(Long attFileBaseBoId, Long attFileId, Date startDate, Date endDate, Long attPersonId, Long workScheduleId) {
        this.attFileBaseBoId = attFileBaseBoId;
        this.attFileId = attFileId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.attPersonId = attPersonId;
        this.workScheduleId = workScheduleId;
    }
}
