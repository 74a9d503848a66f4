// Stand-in for Kingdee Cosmic kd.bos.dataentity.entity.DataEntityBase, written from the project's callers.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Object getPkValue();
}
