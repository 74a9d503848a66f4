// Stand-in for Kingdee Cosmic kd.bos.form.container.Tab, written from the project's callers.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key, FormView view) {
        super(key, view);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }

    public void activeTab(String tabPageKey) {
        view.setProperty(key, "activeTab", tabPageKey);
    }
}
