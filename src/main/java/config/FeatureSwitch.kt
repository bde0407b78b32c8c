/*
 * Small persisted switches and stamps, one SharedPreferences file per group, kept as strings.
 */
package config

import android.content.Context
import com.beldanex.fans.basic.util.AppContextHolder

object FeatureSwitch {
    private fun prefs(group: String) = AppContextHolder.context?.getSharedPreferences(group, Context.MODE_PRIVATE)

    @JvmStatic
    fun put(group: String, key: String, value: String) {
        prefs(group)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun get(group: String, key: String): String? = prefs(group)?.getString(key, null)

    /** A switch of the remote config, on when its value is "true". */
    @JvmStatic
    fun isEnabled(key: String): Boolean = "true" == com.beldanex.fans.util.ConfigUtil.getString(key, "false")
}
