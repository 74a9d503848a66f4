// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.extplugin.WTCPluginProxy, written from the project's callers.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The extension plug-ins registered for one extension point; with none registered nothing runs. */
public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = new ArrayList<>(plugins);
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Runs the action on each registered plug-in in order. */
    public void invokeReplace(Consumer<T> action) {
        for (T plugin : plugins) {
            action.accept(plugin);
        }
    }
}
