// Stand-in for the mPaaS transport's config store: no config server answers, so each key reads its default
// unless the app sets it.
package com.alipay.mobile.common.transport.config;

import java.util.concurrent.ConcurrentHashMap;

public final class TransportConfigureManager {
    private static final TransportConfigureManager INSTANCE = new TransportConfigureManager();
    private final ConcurrentHashMap<TransportConfigureItem, String> values = new ConcurrentHashMap<>();

    public static TransportConfigureManager getInstance() {
        return INSTANCE;
    }

    public void setValue(TransportConfigureItem item, String value) {
        values.put(item, value);
    }

    public String getStringValue(TransportConfigureItem item) {
        String value = values.get(item);
        return value != null ? value : item.getDefaultValue();
    }

    public boolean equalsString(TransportConfigureItem item, String expected) {
        return expected != null && expected.equals(getStringValue(item));
    }
}
