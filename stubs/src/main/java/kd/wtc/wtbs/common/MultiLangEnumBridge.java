// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.MultiLangEnumBridge, written from the project's callers.
package kd.wtc.wtbs.common;

import java.io.Serializable;
import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;

/** A translatable text: default text, resource id and resource project; loaded on use. */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String getDescription() {
        return description;
    }

    /** The text in the current language; arguments fill "{0}" or "%s" placeholders. */
    public String loadKDString(Object... args) {
        String text = ResManager.loadKDString(description, resourceID, systemType);
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        return text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
