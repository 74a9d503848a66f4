// Stand-in for Kingdee Cosmic kd.bos.form.ConfirmTypes, written from the project's callers.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
