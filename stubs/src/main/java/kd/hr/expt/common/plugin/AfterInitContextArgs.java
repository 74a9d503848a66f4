// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.AfterInitContextArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

/** After the export context is made: a plug-in may ask for serial (batch after batch) export. */
public class AfterInitContextArgs {
    private boolean serialModel;

    public boolean isSerialModel() {
        return serialModel;
    }

    public void setSerialModel(boolean serialModel) {
        this.serialModel = serialModel;
    }
}
