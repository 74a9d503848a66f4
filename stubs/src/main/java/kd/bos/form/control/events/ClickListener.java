// Stand-in for Kingdee Cosmic kd.bos.form.control.events.ClickListener, written from the project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
