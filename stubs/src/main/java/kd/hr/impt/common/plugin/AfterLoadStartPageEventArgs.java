// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs, written from the project's callers.
package kd.hr.impt.common.plugin;

/** The import start page was opened from a page: plug-ins set the form imported into and its params. */
public class AfterLoadStartPageEventArgs {
    private final String pageId;
    private boolean serialModel;
    private String formId;
    private String extParams;

    public AfterLoadStartPageEventArgs(String pageId, String formId) {
        this.pageId = pageId;
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isSerialModel() {
        return serialModel;
    }

    public void setSerialModel(Boolean serialModel) {
        this.serialModel = Boolean.TRUE.equals(serialModel);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
