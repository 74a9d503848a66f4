// Stand-in for Kingdee Cosmic kd.bos.entity.EntityMetadataCache, written from the project's callers.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.FormMeta;
import kd.bos.stub.data.Schema;

public class EntityMetadataCache {
    private static final Map<String, Map<String, Object>> OPERATIONS = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return Schema.require(entity);
    }

    /** The metadata of a form's operation (key, type, plugins ... as in its metadata file); the same map on every call. */
    public static Map<String, Object> getDataEntityOperate(String formId, String operateKey) {
        return OPERATIONS.computeIfAbsent(formId + "#" + operateKey, k -> {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject op = FormMeta.of(formId).getOperation(operateKey);
            if (op != null) {
                map.putAll(op);
            }
            map.put("key", operateKey);
            return map;
        });
    }
}
