// Stand-in for Kingdee Cosmic kd.bos.entity.property.BasedataProp, written from the project's callers.
package kd.bos.entity.property;

import kd.bos.stub.data.FieldProp;

public class BasedataProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BasedataProp(String name, String column, int ordinal, String caption, String refEntity) {
        super(name, "basedata", column, ordinal, caption, refEntity);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }
}
