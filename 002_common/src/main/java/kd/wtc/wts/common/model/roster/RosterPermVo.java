/*
 * Serializable result of a permission check, a flag plus a message, set through the two-argument
 * constructor or the setters; the no-argument constructor leaves hasPerm false and msg null.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;

public class RosterPermVo implements Serializable {
    private static final long serialVersionUID = 8448276645722589373L;
    public RosterPermVo() {

    }

    public RosterPermVo(boolean hasPerm, String msg) {
        this.hasPerm = hasPerm;
        this.msg = msg;
    }

    private boolean hasPerm;
    private String msg;

    public boolean isHasPerm() {
        return hasPerm;
    }

    public void setHasPerm(boolean hasPerm) {
        this.hasPerm = hasPerm;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
