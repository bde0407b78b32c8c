/*
 * Contract for caches addressed by string key: lookup, store, removal, expiry, local path
 * resolution, entry count and total size.
 */
package com.beldanex.fans.remas.cache;

import com.beldanex.fans.remas.model.Resource;

public interface ResourceCache {
    boolean contains(String key);
    Resource get(String key);
    Resource set(String key,Resource value);
    void remove(String key);
    void removeExpired();
    void removeAll();
    String getPath(String key);
    int count();
    long size();
}
