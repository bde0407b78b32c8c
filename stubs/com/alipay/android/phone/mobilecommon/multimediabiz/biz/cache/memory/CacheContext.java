// Stand-in for the mPaaS multimedia SDK's CacheContext: the media disk cache and an in-memory
// bitmap cache per business id.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoFileManager;
import com.alipay.xmedia.cache.api.disk.DiskCache;

import java.util.HashMap;
import java.util.Map;

public class CacheContext {
    private static final CacheContext INSTANCE = new CacheContext();
    private final MemoryCacheEngine memoryCacheEngine = new MemoryCacheEngine();

    public static CacheContext get() {
        return INSTANCE;
    }

    public DiskCache getDiskCache() {
        return VideoFileManager.getInstance().getDiskCache();
    }

    public MemoryCacheEngine getMemoryCacheEngine() {
        return memoryCacheEngine;
    }

    public static class MemoryCacheEngine {
        private final Map<String, MemCache> caches = new HashMap<>();

        public synchronized MemCache getMemCache(String businessId) {
            String key = businessId == null ? "" : businessId;
            MemCache cache = caches.get(key);
            if (cache == null) {
                cache = new MemCache();
                caches.put(key, cache);
            }
            return cache;
        }
    }

    public static class MemCache {
        private final LruCache<String, Bitmap> lru = new LruCache<>(32);

        public Bitmap get(String key) {
            return key == null ? null : lru.get(key);
        }

        public void put(String key, Bitmap bitmap) {
            if (key != null && bitmap != null) {
                lru.put(key, bitmap);
            }
        }
    }
}
