// Stand-in for the Kingdee Cosmic OpenAPI gateway's dispatch of custom APIs (@ApiController classes).
package kd.bos.openapi.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

public final class CustomApiDispatcher {
    // one controller class name a line, in every jar/module that offers APIs
    private static final String REGISTRY = "META-INF/kd/openapi-controllers.txt";
    private static Map<String, Method> routes;

    private CustomApiDispatcher() {
    }

    /**
     * POSTs a JSON body to "/" + app + @ApiMapping + @ApiPostMapping, e.g. "/wts/roster/getRosterData".
     * A body key named like a method parameter binds to it (fastjson); a method with one parameter and no such
     * key gets the whole body.
     */
    public static CustomApiResult<?> post(String path, String jsonBody) {
        Method method = routes().get(path);
        if (method == null) {
            throw new IllegalArgumentException("no OpenAPI at " + path);
        }
        JSONObject body = jsonBody == null || jsonBody.isBlank() ? new JSONObject() : JSON.parseObject(jsonBody);
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Object raw = body.containsKey(parameters[i].getName()) ? body.get(parameters[i].getName())
                    : (parameters.length == 1 ? body : null);
            args[i] = raw == null ? null : JSON.parseObject(JSON.toJSONString(raw), parameters[i].getParameterizedType());
        }
        try {
            // Each call builds a new controller through its no-argument constructor and invokes
            // the method in this JVM, unlike the OpenAPI gateway, which serves the path over HTTP
            // and needs an access token; neither the HTTP layer nor a token is involved here.
            return (CustomApiResult<?>) method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static synchronized Map<String, Method> routes() {
        if (routes != null) {
            return routes;
        }
        Map<String, Method> found = new HashMap<>();
        try {
            Enumeration<URL> files = CustomApiDispatcher.class.getClassLoader().getResources(REGISTRY);
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        if (!line.isBlank() && !line.trim().startsWith("#")) {
                            addController(Class.forName(line.trim()), found);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        routes = found;
        return routes;
    }

    private static void addController(Class<?> controller, Map<String, Method> found) {
        ApiController app = controller.getAnnotation(ApiController.class);
        ApiMapping mapping = controller.getAnnotation(ApiMapping.class);
        String base = "/" + app.value() + (mapping == null ? "" : mapping.value());
        for (Method method : controller.getMethods()) {
            ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
            if (post != null) {
                found.put(base + post.value(), method);
            }
        }
    }
}
