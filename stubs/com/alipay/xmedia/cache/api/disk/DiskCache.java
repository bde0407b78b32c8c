// Stand-in for the xmedia media disk cache: names the file a key is cached in (under the app's
// cache dir) and keeps the index of saved entries, with aliases, for this process.
package com.alipay.xmedia.cache.api.disk;

import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiskCache {
    private final File dir;
    private final Map<String, FileCacheModel> index = new ConcurrentHashMap<>();

    public DiskCache(File dir) {
        this.dir = dir;
    }

    public String genPathByKey(String key) {
        dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length()).getAbsolutePath();
    }

    public boolean save(String key, int type, int tag, String businessId, long expireTime) {
        FileCacheModel model = new FileCacheModel();
        model.cacheKey = key;
        model.path = genPathByKey(key);
        model.type = type;
        model.tag = tag;
        model.businessId = businessId;
        model.expireTime = expireTime;
        index.put(key, model);
        return true;
    }

    /** Lets the entry saved under key also be found under alias. */
    public boolean update(String key, String alias) {
        FileCacheModel model = index.get(key);
        if (model == null || alias == null) {
            return false;
        }
        index.put(alias, model);
        return true;
    }

    public FileCacheModel get(String key) {
        return key == null ? null : index.get(key);
    }

    public boolean remove(String key) {
        return key != null && index.remove(key) != null;
    }
}
