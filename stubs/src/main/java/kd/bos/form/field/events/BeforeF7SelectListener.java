// Stand-in for Kingdee Cosmic kd.bos.form.field.events.BeforeF7SelectListener, written from the project's callers.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent);
}
