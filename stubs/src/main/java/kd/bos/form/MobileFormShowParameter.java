// Stand-in for Kingdee Cosmic kd.bos.form.MobileFormShowParameter, written from the project's callers.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
    private boolean locate = true;

    public void setLocate(boolean locate) {
        this.locate = locate;
    }
}
