/*
 * The app's config source for the device score: reads its keys from the online config.
 */
package scoreconfig

import com.beldanex.fans.util.ConfigUtil

open class ScoreConfig {
    open fun getString(key: String, defaultValue: String?): String? =
        ConfigUtil.getConfig(key, defaultValue)
}
