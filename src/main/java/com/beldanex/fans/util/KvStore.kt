/*
 * String values kept by domain ("user", "video"...), group and key, over the app's KvStorage:
 * each domain and group pair is one store.
 */
package com.beldanex.fans.util

import com.beldanex.fans.foundation.storage.KvStorage

object KvStore {
    private const val DEFAULT_DOMAIN = "default"
    private const val DEFAULT_GROUP = "default"

    private fun store(domain: String, group: String): KvStorage =
        KvStorage.getInstance("${domain}_$group")

    fun get(domain: String = DEFAULT_DOMAIN, group: String = DEFAULT_GROUP, key: String): String? =
        store(domain, group).getString(key)

    fun getString(domain: String = DEFAULT_DOMAIN, group: String = DEFAULT_GROUP, key: String): String? =
        get(domain, group, key)

    fun put(domain: String = DEFAULT_DOMAIN, group: String = DEFAULT_GROUP, key: String, value: String?) {
        store(domain, group).putString(key, value)
    }

    /**
     * Answers true once the value is stored.
     */
    fun putString(domain: String = DEFAULT_DOMAIN, group: String = DEFAULT_GROUP, key: String, value: String?): Boolean {
        put(domain, group, key, value)
        return true
    }

    fun remove(domain: String = DEFAULT_DOMAIN, group: String = DEFAULT_GROUP, key: String) {
        store(domain, group).remove(key)
    }
}
