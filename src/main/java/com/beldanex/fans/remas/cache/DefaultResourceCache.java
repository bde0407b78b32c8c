/*
 * Every method forwards to one ResourceDiskCache instance, so contains, get, getPath, count and
 * size all reflect files under the remas directory. The memory cache field is built with each
 * instance but takes part in none of these calls.
 */
package com.beldanex.fans.remas.cache;

import com.beldanex.fans.remas.model.Resource;

/**
 * 默认的资源缓存，读写均委托给磁盘缓存
 * @see com.beldanex.fans.remas.cache.ResourceCache
 */
public class DefaultResourceCache implements ResourceCache{
    private ResourceMemoryCache memoryCache =new ResourceMemoryCache();
    /**
     * Each DefaultResourceCache owns its own disk cache object, but they all resolve to the same
     * remas directory, so separate instances see the same files.
     */
    private ResourceDiskCache diskCache=new ResourceDiskCache();


    @Override
    public boolean contains(String key) {
        return diskCache.contains(key);
    }

    @Override
    public Resource get(String key) {
        return diskCache.get(key);
    }

    @Override
    public Resource set(String key, Resource value) {

        return diskCache.set(key, value);
    }

    @Override
    public void remove(String key) {
        diskCache.remove(key);
    }

    @Override
    public void removeExpired() {
        diskCache.removeExpired();
    }

    @Override
    public void removeAll() {
        diskCache.removeAll();
    }

    @Override
    public String getPath(String key) {
        return diskCache.getPath(key);
    }

    @Override
    public int count() {
        return diskCache.count();
    }

    @Override
    public long size() {
        return diskCache.size();
    }

}
