// Stand-in for the mPaaS framework's ImageMemCacheService: an in-memory bitmap cache keyed by
// owner and key (remove drops a key for every owner).
package com.alipay.mobile.framework.service.common;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemCacheService {
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    public void put(String owner, String key, Bitmap bitmap) {
        cache.put(owner + "/" + key, bitmap);
    }

    public Bitmap get(String owner, String key) {
        return cache.get(owner + "/" + key);
    }

    public void remove(String key) {
        cache.keySet().removeIf(k -> k.endsWith("/" + key));
    }
}
