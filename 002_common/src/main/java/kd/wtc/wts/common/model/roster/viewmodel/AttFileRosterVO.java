/*
 * Holds the planned and the actual roster of one attendance file side by side, and returns one of
 * them for a roster-type string.
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import java.io.Serializable;

import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.roster.RosterBO;

public class AttFileRosterVO implements Serializable {

    private static final long serialVersionUID = -1614105808253627658L;

    /**
     * 计划排班
     */
    private RosterBO planRosterData;

    /**
     * 实际排班
     */
    private RosterBO actualRosterData;

    public RosterBO getPlanRosterData() {
        return planRosterData;
    }

    public void setPlanRosterData(RosterBO planRosterData) {
        this.planRosterData = planRosterData;
    }

    public RosterBO getActualRosterData() {
        return actualRosterData;
    }

    public void setActualRosterData(RosterBO actualRosterData) {
        this.actualRosterData = actualRosterData;
    }

    /**
     * The argument is compared against the ACTUAL value first, then PLAN. equals is called on the
     * enum value, so a null or unknown type returns null instead of throwing.
     */
    public RosterBO getRosterBO(String rosterType){
        if (RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            return actualRosterData;
        } else if (RosterTypeEnum.PLAN.getValue().equals(rosterType)) {
            return planRosterData;
        }
        return null;
    }
}
