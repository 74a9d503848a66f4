// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

/** Before the export's confirm: the page exported from; the plug-in sets the tips, the form and its params. */
public class BeforeShowConfirmMessageEventArgs {
    private final String pageId;
    private String tips;
    private String extParams;
    private String formId;

    public BeforeShowConfirmMessageEventArgs(String pageId, String formId) {
        this.pageId = pageId;
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
