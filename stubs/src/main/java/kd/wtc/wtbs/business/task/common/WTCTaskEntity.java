// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCTaskEntity, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

import java.util.Date;

/** A main task as the framework keeps it (one row of the category's main task entity). */
public class WTCTaskEntity {
    private long id;
    private String category;
    private String version;
    private String desc;
    private String source;
    private long creatorId;
    private WTCTaskStatus status = WTCTaskStatus.RUNNING;
    private Date startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public WTCTaskStatus getStatus() {
        return status;
    }

    public void setStatus(WTCTaskStatus status) {
        this.status = status;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
