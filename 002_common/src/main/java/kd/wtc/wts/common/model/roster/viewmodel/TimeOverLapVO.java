/*
 * Key identifying a roster cell for time-overlap checks, either by attendance file, date and type,
 * or by admin org and date. Equality and hashing use all four fields, so it works as a HashSet or
 * HashMap key.
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import java.io.Serializable;
import java.util.Objects;

import kd.wtc.wts.common.enums.roster.RosterTypeEnum;

public class TimeOverLapVO implements Serializable{

    private static final long serialVersionUID = 8082100535081371510L;

    // 考勤档案id
    public String attFileId;
    // 行政组织id
    public String adminOrgId;
    // 排班日期
    public String rosterDate;
    // 排班类型
    public String rosterType;


    public TimeOverLapVO(String attFileId, String rosterDate, String rosterType) {
        this.attFileId = attFileId;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
    }

    /**
     * The org form fixes the type to ACTUAL and leaves attFileId null. An org key and a file key
     * built from the same date therefore never compare equal, because their adminOrgId values
     * differ.
     */
    public TimeOverLapVO(String adminOrgId,String rosterDate) {
        this.adminOrgId = adminOrgId;
        this.rosterDate = rosterDate;
        this.rosterType = RosterTypeEnum.ACTUAL.getValue();
    }

    /**
     * getClass is compared exactly, so a subclass instance never equals this class. The fields are
     * public, so they must not be changed while an instance sits in a hash collection, or later
     * lookups hash to a different bucket.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeOverLapVO that = (TimeOverLapVO) o;
        return Objects.equals(attFileId, that.attFileId) &&
                Objects.equals(adminOrgId, that.adminOrgId)&&
                Objects.equals(rosterDate, that.rosterDate) &&
                Objects.equals(rosterType, that.rosterType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileId, adminOrgId, rosterDate, rosterType);
    }
}
