// Stand-in for Kingdee Cosmic kd.bos.form.plugin.impt.BatchImportPlugin, written from the project's callers.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

/** Import plug-in of a form (template "importPlugins"); BatchImportRunner drives it. */
public class BatchImportPlugin {
    protected ImportContext ctx;
    protected List<String> sourceFields = new ArrayList<>();

    /** Controls of the import page locked for the user. */
    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    /** new: every row is added; override / overridenew: a row with the key fields of a stored row updates it. */
    public String getDefaultImportType() {
        return "new";
    }

    public String getDefaultKeyFields() {
        return "number";
    }

    public BatchImportPlugin setContext(RequestContext context, ImportContext ctx, List<String> sourceFields) {
        this.ctx = ctx;
        this.sourceFields = sourceFields;
        return this;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected int getBatchImportSize() {
        return 1000;
    }

    /** A batch's rows before they go into the form; throwing refuses the whole import. */
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** The operation that stores the imported data entities. */
    public AbstractOperateWebApi getSaveWebApi() {
        return new AbstractOperateWebApi("save");
    }
}
