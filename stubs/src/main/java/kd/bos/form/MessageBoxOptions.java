// Stand-in for Kingdee Cosmic kd.bos.form.MessageBoxOptions, written from the project's callers.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
