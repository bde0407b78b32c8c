/*
 * Reads the app's remote switches and settings from the mPaaS config service; a key that is
 * absent (or a service that is not there) gives the default.
 */
package com.beldanex.fans.util

import com.mpaas.configservice.adapter.api.MPConfigService

object ConfigUtil {
    @JvmStatic
    fun getConfig(key: String, defaultValue: String?): String? {
        val value = MPConfigService.getConfigService()?.getConfig(key)
        return if (value.isNullOrEmpty()) defaultValue else value
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = getConfig(key, defaultValue)

    @JvmStatic
    fun get(key: String, defaultValue: String?): String? = getConfig(key, defaultValue)

    @JvmStatic
    fun getConfigValue(key: String, defaultValue: String?): String? = getConfig(key, defaultValue)

    /**
     * Whether the comma-separated list under key holds value.
     */
    @JvmStatic
    fun isInList(key: String, value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        val list = getConfig(key, null) ?: return false
        return list.split(",").any { it.trim() == value }
    }
}
