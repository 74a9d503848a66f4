// Stand-in for Kingdee Cosmic kd.bos.servicehelper.DispatchServiceHelper: the service call by app and interface name.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;

public final class DispatchServiceHelper {
    // "<app>.<interface>=<implementing class>" lines, one file per module that offers services
    private static final String REGISTRY = "META-INF/kd/services.properties";
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();
    private static Properties registry;

    private DispatchServiceHelper() {
    }

    /** Calls {@code methodName} of the service registered as {@code appId.serviceName}; the cloud id is not used. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        // The service is found in this JVM and called directly with the caller's own argument
        // objects, unlike the platform, which sends the call through its microservice dispatch and
        // may run it in another service.
        Object service = getService(appId, serviceName);
        Object[] params = args == null ? new Object[0] : args;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && fits(method.getParameterTypes(), params)) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause()
                            : new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " on service " + appId + "." + serviceName);
    }

    /** The one instance of the service registered as {@code appId.serviceName}. */
    public static Object getService(String appId, String serviceName) {
        String key = appId + "." + serviceName;
        return SERVICES.computeIfAbsent(key, k -> {
            String className = registry().getProperty(k);
            if (className == null) {
                throw new IllegalArgumentException("no service registered as " + k);
            }
            try {
                return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !ClassUtils.primitiveToWrapper(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static synchronized Properties registry() {
        if (registry == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> files = DispatchServiceHelper.class.getClassLoader().getResources(REGISTRY);
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        all.load(in);
                    }
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            registry = all;
        }
        return registry;
    }
}
