/*
 * Holds the dated versions of one shift under its business id, in insertion order, and finds the
 * version whose range covers a given date. Versions are added through addShiftVersion before
 * lookups, which scan the list in that order.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.wtc.wts.common.model.ShiftModel;

public class ShiftHisModel implements Serializable {
    private static final long serialVersionUID = 4632972340738101119L;
    public long getBoId() {
        return boId;
    }

    private long boId;
    private List<ShiftModel> hisModels;

    public ShiftHisModel(long shiftBoId){
        this.hisModels = new LinkedList<>();
        this.boId = shiftBoId;
    }

    public void addShiftVersion(ShiftModel model){
        this.hisModels.add(model);
    }

    public List<ShiftModel> getHisModels() {
        return hisModels;
    }

    /**
     * chainDate must not be null, since getTime is called on it; returns null when no version
     * covers it.
     */
    public ShiftModel getVersionModelByDate(Date chainDate){
        long chainDateTime = chainDate.getTime();
        for(ShiftModel hisModel : this.hisModels){
            long bsedTime = hisModel.getBsed().getTime();
            long bsledTime = hisModel.getBsled().getTime();
            // Both bounds are inclusive, so a date equal to the end still matches; with
            // overlapping ranges the earliest added version wins.
            if(bsedTime<=chainDateTime && bsledTime>=chainDateTime){
                return hisModel;
            }
        }
        return null;
    }
}
