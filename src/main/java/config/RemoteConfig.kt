/*
 * Remote settings of the device score, read through the source installed in CompressCallback;
 * the default while none is installed.
 */
package config

import com.beldanex.devicescore.CompressCallback

object RemoteConfig {
    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? =
        CompressCallback.config()?.getString(key, defaultValue) ?: defaultValue
}
