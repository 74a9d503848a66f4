// Stand-in for Kingdee Cosmic kd.bos.mvc.cache.PageCache, written from the project's callers.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

// One store per page id for the JVM, so a cache made before a page opens is the page's cache.
public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> STORES = new ConcurrentHashMap<>();
    private final Map<String, String> store;

    public PageCache(String pageId) {
        this.store = STORES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>());
    }

    public String get(String key) {
        return store.get(key);
    }

    public void put(String key, String value) {
        if (value == null) {
            store.remove(key);
        } else {
            store.put(key, value);
        }
    }

    public void remove(String key) {
        store.remove(key);
    }

    public void batchRemove(java.util.List<String> keys) {
        keys.forEach(store::remove);
    }

    public String getBigObject(String key) {
        return get("big:" + key);
    }

    public void putBigObject(String key, String value) {
        put("big:" + key, value);
    }

    public void removeBigObject(String key) {
        remove("big:" + key);
    }
}
