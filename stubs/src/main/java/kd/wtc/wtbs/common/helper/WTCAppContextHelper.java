// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.helper.WTCAppContextHelper, written from the project's callers.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one instance per bean class (or per name) and the project's configuration parameters. */
public class WTCAppContextHelper {

    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();
    private static final ProjectParams PROJECT_PARAMS = new ProjectParams();

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> clazz) {
        return getBean(clazz.getName(), clazz);
    }

    /**
     * The singleton registered under the name, created with the class's no-arg constructor (private ones
     * too). Beans call this from their own static initialiser, so it must not go through getInstance().
     */
    public static <T> T getBean(String name, Class<T> clazz) {
        Object bean = BEANS.get(name);
        if (bean == null) {
            // created outside any lock: a bean's constructor may itself ask for other beans
            Object created = newInstance(clazz);
            bean = BEANS.putIfAbsent(name, created);
            if (bean == null) {
                bean = created;
            }
        }
        return clazz.cast(bean);
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bean " + clazz.getName(), e);
        }
    }

    public static ProjectParams getProjectParams() {
        return PROJECT_PARAMS;
    }

    /** Configuration values ("kd.wtc.wts..."): set here or as JVM system properties, else the caller's default. */
    public static class ProjectParams {

        private final Map<String, String> values = new ConcurrentHashMap<>();

        public void set(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, String.valueOf(value));
            }
        }

        public String getString(String key) {
            String value = values.get(key);
            return value != null ? value : System.getProperty(key);
        }

        public Integer getInteger(String key, Integer defaultValue) {
            String value = getString(key);
            if (value == null || value.trim().isEmpty()) {
                return defaultValue;
            }
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public Boolean getBoolean(String key, Boolean defaultValue) {
            String value = getString(key);
            if (value == null || value.trim().isEmpty()) {
                return defaultValue;
            }
            return Boolean.valueOf(value.trim());
        }
    }
}
