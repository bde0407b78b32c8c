// Stand-in for the mPaaS (Quinox) hot-patch data store: values kept by key for the process.
package com.alipay.mobile.quinox.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotPatchDataProvider {
    private static final Map<String, Object> DATA = new ConcurrentHashMap<>();

    public static void putData(String key, Object value) {
        if (key != null && value != null) {
            DATA.put(key, value);
        }
    }

    public static Object getData(String key) {
        return key == null ? null : DATA.get(key);
    }
}
