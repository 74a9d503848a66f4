// Stand-in for Kingdee Cosmic kd.bos.metadata.form.container.FlexPanelAp, written from the project's callers.
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.Style;

public class FlexPanelAp {
    private String key;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("key", key);
        if (style != null && style.getMargin() != null) {
            control.put("margintop", style.getMargin().getTop());
        }
        return control;
    }
}
