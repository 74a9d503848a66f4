/*
 * Serializable parameter bean for syncing planned rosters: which attendance files, which date
 * range, and whether adjusted rosters are covered. SyncPlanRosterPlugin fills it and hands it to
 * the roster log as the task payload.
 */
package kd.wtc.wts.common.model.roster.syncroster;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 排班视图同步计划排班参数：按工作日程重新生成档案在日期范围内的计划排班
 */
public class SyncRosterParam implements Serializable, Cloneable {

    private static final long serialVersionUID = 4017327615934520861L;

    private List<Long> attFileBoIds;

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
    public SyncRosterParam clone() {
        try {
            return (SyncRosterParam) super.clone();
        } catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so this branch is not expected to run; if it does,
            // it rethrows as a KDBizException with an empty code.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
}
