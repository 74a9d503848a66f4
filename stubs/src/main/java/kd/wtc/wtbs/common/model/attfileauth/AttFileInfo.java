// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.attfileauth.AttFileInfo, written from the project's callers.
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/** An attendance file with the base data it refers to. */
public class AttFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private AttFile attFile = new AttFile();

    public AttFile getAttFile() {
        return attFile;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    /** The file itself (as AttFileAuthBase) and its attendance management org. */
    public static class AttFile extends AttFileAuthBase {

        private static final long serialVersionUID = 1L;

        private AttFileAuthBase org;

        public AttFileAuthBase getOrg() {
            return org;
        }

        public void setOrg(AttFileAuthBase org) {
            this.org = org;
        }
    }
}
