/*
 * Bundles the input of a roster synchronization run: lists of SyncRosterFileModel grouped under
 * long keys, the overall earliest start and latest end dates, and whether the run is asynchronous.
 * clone gives a copy whose flag and dates can be changed on their own.
 */
package kd.wtc.wts.common.model.roster.syncroster;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class SyncRosterFileParam implements Serializable, Cloneable {

    private static final long serialVersionUID = -3323124560759189830L;

    private boolean async;

    private Map<Long, List<SyncRosterFileModel>> rosterFileModelMap;

    private Date minStartDate;

    private Date maxEndDate;

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public Map<Long, List<SyncRosterFileModel>> getRosterFileModelMap() {
        return rosterFileModelMap;
    }

    public void setRosterFileModelMap(Map<Long, List<SyncRosterFileModel>> rosterFileModelMap) {
        this.rosterFileModelMap = rosterFileModelMap;
    }

    public Date getMinStartDate() {
        return minStartDate;
    }

    public void setMinStartDate(Date minStartDate) {
        this.minStartDate = minStartDate;
    }

    public Date getMaxEndDate() {
        return maxEndDate;
    }

    public void setMaxEndDate(Date maxEndDate) {
        this.maxEndDate = maxEndDate;
    }

    @Override
    public SyncRosterFileParam clone() {
        try {
            return (SyncRosterFileParam) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
}
