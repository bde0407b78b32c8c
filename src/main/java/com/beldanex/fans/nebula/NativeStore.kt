/*
 * Keeps process-wide values in nested concurrent maps, the outer one keyed by groupId and the
 * inner one by key; the outer map is built lazily on first access.
 */
package com.beldanex.fans.nebula

import java.util.concurrent.ConcurrentHashMap

/**
 * 按groupId分组缓存的键值存储
 */
object NativeStore {

    private val mapDelegate: Lazy<ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>> = lazy {
        ConcurrentHashMap()
    }

    fun getMap(): ConcurrentHashMap<String, ConcurrentHashMap<String, Any>> {
        return mapDelegate.value
    }

    fun <T> put2(groupId: String, key: String, value: T) {
        // A group appears on its first put; get2 on an unknown group returns null and remove does
        // nothing.
        if (getMap()[groupId] == null) {
            getMap().putIfAbsent(groupId, ConcurrentHashMap<String, Any>())
        }
        getMap()[groupId]?.put(key, value as Any)
    }

    fun <T> get2(groupId: String, key: String): T? {
        return getMap()[groupId]?.get(key) as T?
    }

    fun remove(groupId: String, key: String) {
        getMap()[groupId]?.remove(key)
    }
}
