// Stand-in for the H5 container's provider registry: keeps the app's providers by interface name.
package com.alipay.mobile.nebula.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5ProviderManager {

    private final Map<String, Object> providers = new ConcurrentHashMap<>();

    public void setProvider(String name, Object provider) {
        if (name == null) {
            return;
        }
        if (provider == null) {
            providers.remove(name);
        } else {
            providers.put(name, provider);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getProvider(String name) {
        return name == null ? null : (T) providers.get(name);
    }
}
