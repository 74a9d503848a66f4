// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.bill.BillSystemParam, written from the project's callers.
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

/** The bill system parameters: systemdes - how policies are described ("1" all applying policies, "2" the last one only). */
public class BillSystemParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String systemdes;

    public String getSystemdes() {
        return systemdes;
    }

    public void setSystemdes(String systemdes) {
        this.systemdes = systemdes;
    }
}
