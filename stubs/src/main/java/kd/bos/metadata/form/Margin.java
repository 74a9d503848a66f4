// Stand-in for Kingdee Cosmic kd.bos.metadata.form.Margin, written from the project's callers.
package kd.bos.metadata.form;

public class Margin {
    private String top;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
