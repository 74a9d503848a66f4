// Stand-in for Kingdee Cosmic kd.bos.metadata.form.Style, written from the project's callers.
package kd.bos.metadata.form;

public class Style {
    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
