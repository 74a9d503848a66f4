// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;

/** Result of a submit-time check counted in attendance periods: the tip to show and whether the period exists. */
public class BillPeriodInfoResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tipInfo;
    private boolean passPeriodExistCheck;

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public boolean isPassPeriodExistCheck() {
        return passPeriodExistCheck;
    }

    public void setPassPeriodExistCheck(boolean passPeriodExistCheck) {
        this.passPeriodExistCheck = passPeriodExistCheck;
    }
}
