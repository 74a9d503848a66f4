// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.BeforeTemplateValidateEventArgs, written from the project's callers.
package kd.hr.impt.common.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Before the columns are checked against the entity: entity -> columns left out of the check. */
public class BeforeTemplateValidateEventArgs {
    private final String extParams;
    private Map<String, List<String>> ignoreValidateMap = new HashMap<>();

    public BeforeTemplateValidateEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public Map<String, List<String>> getIgnoreValidateMap() {
        return ignoreValidateMap;
    }

    public void setIgnoreValidateMap(Map<String, List<String>> ignoreValidateMap) {
        this.ignoreValidateMap = ignoreValidateMap;
    }
}
