// Stand-in for Kingdee Cosmic kd.bos.form.field.events.AfterF7SelectListener, written from the project's callers.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent afterF7SelectEvent);
}
