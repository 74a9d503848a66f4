// Stand-in for Kingdee Cosmic kd.bos.form.IClientViewProxy, written from the project's callers.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
