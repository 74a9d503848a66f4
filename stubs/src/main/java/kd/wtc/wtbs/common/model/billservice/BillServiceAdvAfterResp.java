// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp, written from the project's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.io.Serializable;

/** Result of one submit-time check of one bill entry: passed or not, the limit (number and BaseSetUnitTypeEnum code) and, for period limits, the period result. */
public class BillServiceAdvAfterResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean passCheck;
    private int limitNum;
    private String limitUnit;
    private BillPeriodInfoResp billPeriodInfoResp;

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public void setBillPeriodInfoResp(BillPeriodInfoResp billPeriodInfoResp) {
        this.billPeriodInfoResp = billPeriodInfoResp;
    }
}
