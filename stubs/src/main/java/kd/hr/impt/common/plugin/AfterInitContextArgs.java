// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.AfterInitContextArgs, written from the project's callers.
package kd.hr.impt.common.plugin;

/** After the import context is made: the operation that submits the imported data (default save). */
public class AfterInitContextArgs {
    private String submitOP = "save";

    public String getSubmitOP() {
        return submitOP;
    }

    public void setSubmitOP(String submitOP) {
        this.submitOP = submitOP;
    }
}
