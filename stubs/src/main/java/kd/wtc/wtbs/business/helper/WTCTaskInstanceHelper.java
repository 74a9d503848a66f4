// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper, written from the project's callers.
package kd.wtc.wtbs.business.helper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;

/**
 * Finds a task category's classes. A category is registered by `taskcategory/<category>.json` on the classpath:
 * {"taskEntity", "subTaskEntity", "processor", "preHandler", "sharding", "converter", "task", "callBack"}
 * (the last six are class names; preHandler and converter fall back to the framework's own).
 */
public final class WTCTaskInstanceHelper {
    private static final Map<String, ObjectFactory> FACTORIES = new ConcurrentHashMap<>();

    private WTCTaskInstanceHelper() {
    }

    public static ObjectFactory getObjectFactory(WTCTaskRequest request) {
        return getObjectFactory(request.getCategory());
    }

    public static ObjectFactory getObjectFactory(String category) {
        return FACTORIES.computeIfAbsent(category, ObjectFactory::new);
    }

    public static final class ObjectFactory {
        private final JSONObject config;
        private final WTCTaskShardingConfig shardingConfig = new WTCTaskShardingConfig();

        private ObjectFactory(String category) {
            String path = "taskcategory/" + category + ".json";
            try (InputStream in = WTCTaskInstanceHelper.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new KDBizException("task category not registered: " + category);
                }
                config = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException ex) {
                throw new KDBizException(ex.getMessage());
            }
            shardingConfig.setTaskEntity(config.getString("taskEntity"));
            shardingConfig.setSubTaskEntity(config.getString("subTaskEntity"));
        }

        public WTCTaskShardingConfig getShardingConfig() {
            return shardingConfig;
        }

        /** A new instance of the class the config names under key, else of fallback (null if neither). */
        @SuppressWarnings("unchecked")
        public <T> T newInstance(String key, Class<?> fallback) {
            String className = config.getString(key);
            try {
                Class<?> clazz = className == null ? fallback : Class.forName(className);
                return clazz == null ? null : (T) clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new KDBizException("cannot create " + key + " of task category: " + ex);
            }
        }
    }
}
