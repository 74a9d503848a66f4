// Stand-in for Kingdee Cosmic kd.bos.form.control.events.TabSelectListener, written from the project's callers.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent tabSelectEvent);
}
