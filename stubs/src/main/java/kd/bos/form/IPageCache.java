// Stand-in for Kingdee Cosmic kd.bos.form.IPageCache, written from the project's callers.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void batchRemove(java.util.List<String> keys);

    String getBigObject(String key);

    void putBigObject(String key, String value);

    void removeBigObject(String key);
}
