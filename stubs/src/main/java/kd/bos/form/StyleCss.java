// Stand-in for Kingdee Cosmic kd.bos.form.StyleCss, written from the project's callers.
package kd.bos.form;

public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
