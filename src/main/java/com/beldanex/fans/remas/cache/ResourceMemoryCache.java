/*
 * Satisfies ResourceCache with fixed answers: contains is false, get, set and getPath return null,
 * count and size return zero, and the remove methods do nothing.
 */
package com.beldanex.fans.remas.cache;

import com.beldanex.fans.remas.model.Resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceMemoryCache implements ResourceCache {
    /**
     * Static, so one map is shared by every instance. ConcurrentHashMap allows concurrent access
     * but rejects null keys and values.
     */
    private static Map<String, String> arLocalPathCache = new ConcurrentHashMap<String, String>();

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public Resource get(String key) {
        return null;
    }

    @Override
    public Resource set(String key, Resource value) {
        return null;
    }

    @Override
    public void remove(String key) {

    }

    @Override
    public void removeExpired() {

    }

    @Override
    public void removeAll() {

    }

    @Override
    public String getPath(String key) {
        return null;
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public long size() {
        return 0;
    }
}
