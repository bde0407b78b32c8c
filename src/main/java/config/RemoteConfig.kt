/*
 * Remote settings of the device score, read through the source installed in ScoreConfigProvider;
 * the default while none is installed.
 */
package config

import com.beldanex.devicescore.ScoreConfigProvider

object RemoteConfig {
    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? =
        ScoreConfigProvider.config()?.getString(key, defaultValue) ?: defaultValue
}
