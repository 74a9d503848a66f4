// Stand-in for Kingdee Cosmic kd.bos.form.events.InitOperateOptionEventArgs, written from the project's callers.
package kd.bos.form.events;

import java.util.EventObject;

public class InitOperateOptionEventArgs extends EventObject {
    public InitOperateOptionEventArgs(Object source) {
        super(source);
    }
}
