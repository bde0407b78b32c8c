// Stand-in for the mPaaS framework adapter's service lookup: one instance per external service
// class name, made on first request.
package com.mpaas.framework.adapter.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MPFramework {
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    public static Object getExternalService(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        });
    }
}
