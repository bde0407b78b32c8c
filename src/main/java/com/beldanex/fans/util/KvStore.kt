/*
 * Small string values kept on disk by domain, group and key, over the app's KvStorage: each
 * domain and group pair is one storage group. The "user" domain is kept apart per signed-in user.
 */
package com.beldanex.fans.util

import account.AccountHolder
import com.beldanex.fans.foundation.storage.KvStorage

object KvStore {
    private fun storage(domain: String, group: String): KvStorage {
        val owner = if (domain == "user") "user_${AccountHolder.getUserId()}" else domain
        return KvStorage.getInstance("${owner}_$group")
    }

    fun get(domain: String, group: String = "default", key: String): String? =
        storage(domain, group).getString(key)

    fun put(domain: String, group: String = "default", key: String, value: String?) {
        storage(domain, group).putString(key, value)
    }

    fun remove(domain: String, group: String = "default", key: String) {
        storage(domain, group).remove(key)
    }

    fun getString(domain: String, group: String, key: String): String? = get(domain, group, key)

    fun putString(domain: String, group: String, key: String, value: String?): Boolean {
        put(domain, group, key, value)
        return true
    }
}
