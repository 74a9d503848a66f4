// Stand-in for Kingdee Cosmic kd.bos.form.plugin.impt.ImportContext, written from the project's callers.
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/** An import run: the import page's view, the form imported into and the options plug-ins set. */
public class ImportContext {
    private final IFormView view;
    private final String formId;
    private final Map<String, Object> options = new HashMap<>();

    public ImportContext(IFormView view, String formId) {
        this.view = view;
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public Object getOption(String key) {
        return options.get(key);
    }
}
