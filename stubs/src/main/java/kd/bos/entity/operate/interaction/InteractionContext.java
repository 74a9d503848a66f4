// Stand-in for Kingdee Cosmic kd.bos.entity.operate.interaction.InteractionContext: values an operation hands back.
package kd.bos.entity.operate.interaction;

import java.util.Map;

public class InteractionContext {
    private final Map<String, Object> custShowParameter;

    public InteractionContext(Map<String, Object> custShowParameter) {
        this.custShowParameter = custShowParameter;
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }
}
