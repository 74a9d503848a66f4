// Stand-in for Kingdee Cosmic kd.bos.dataentity.entity.DataEntityState, written from the project's callers.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object pkSnapshotSet;
    private boolean fromDatabase;
    private final Set<Integer> bizChanged = new HashSet<>();

    public Object getPkSnapshotSet() {
        return pkSnapshotSet;
    }

    public void setPkSnapshotSet(Object pkSnapshotSet) {
        this.pkSnapshotSet = pkSnapshotSet;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }
}
