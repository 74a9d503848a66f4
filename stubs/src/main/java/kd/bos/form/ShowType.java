// Stand-in for Kingdee Cosmic kd.bos.form.ShowType, written from the project's callers.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, NonModal, InContainer, Floating
}
