/*
 * Serializable parameter bean with the same fields as SyncRosterParam plus the ids of the selected
 * work schedules. Its fields are files, date range, cover flag and schedule ids, set and read
 * through plain accessors. clone gives a shallow copy.
 */
package kd.wtc.wts.common.model.roster.syncroster;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 工作日程同步排班参数：按所选工作日程重新生成档案在日期范围内的计划排班
 */
public class WorkSchSyncParam implements Serializable, Cloneable {

    private static final long serialVersionUID = -6630852245914370127L;

    private List<Long> attFileBoIds;

    /**
     * Declared as Collection, so any collection kind is accepted; it is stored as passed.
     */
    private Collection<Long> selectWorkSchIds;

    private Date startDate;

    private Date endDate;

    /**
     * 是否覆盖已调整过的排班
     */
    private boolean cover;

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Collection<Long> getSelectWorkSchIds() {
        return selectWorkSchIds;
    }

    public void setSelectWorkSchIds(Collection<Long> selectWorkSchIds) {
        this.selectWorkSchIds = selectWorkSchIds;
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

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    @Override
    public WorkSchSyncParam clone() {
        try {
            return (WorkSchSyncParam) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Not expected to run, since the class is Cloneable; it would rethrow as a
            // KDBizException with an empty code.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
}
