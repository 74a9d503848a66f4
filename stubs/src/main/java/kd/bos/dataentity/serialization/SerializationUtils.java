// Stand-in for Kingdee Cosmic kd.bos.dataentity.serialization.SerializationUtils, written from the project's callers.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Parses JSON; in untyped maps and lists whole numbers come back as Long (ids are longs). */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<?> clazz) {
        if (json == null) {
            return null;
        }
        Object parsed = JSON.parseObject(json, clazz);
        return (T) (Map.class.isAssignableFrom(clazz) || Collection.class.isAssignableFrom(clazz) ? longs(parsed) : parsed);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> clazz) {
        if (json == null) {
            return null;
        }
        return (List<T>) (clazz == Object.class ? longs(JSON.parseArray(json)) : JSON.parseArray(json, clazz));
    }

    @SuppressWarnings("unchecked")
    private static Object longs(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof Map) {
            ((Map<Object, Object>) v).replaceAll((k, x) -> longs(x));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(SerializationUtils::longs);
        } else if (v instanceof Collection) {
            Collection<Object> c = (Collection<Object>) v;
            List<Object> copy = new ArrayList<>(c);
            c.clear();
            copy.forEach(x -> c.add(longs(x)));
        }
        return v;
    }

    /** Java serialization, Base64-encoded. */
    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException("serializeToBase64 failed: " + e, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("deSerializeFromBase64 failed: " + e, e);
        }
    }
}
