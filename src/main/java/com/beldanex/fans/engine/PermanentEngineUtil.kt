/*
 * Starts the permanent Unity engine at most once per process, when remote config allows it. Two
 * helpers read config keys with defaults, and init combines them. If PermanentEngineManager
 * already holds an application, init does nothing. Otherwise it registers log tags, sets the init
 * mode and starts the engine.
 */
package com.beldanex.fans.engine

import android.app.Application
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.biz.tab3.LogTags
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.LogHub
import com.beldanex.siref.PermanentEngineManager

object PermanentEngineUtil {

    fun isKeepAliveEnabled(): Boolean {
        val result: String = ConfigUtil.getConfig(
            "unity_keep_alive", "false"
        )
        logDebug("UnityEngineTag", "unity_keep_alive mpaas 开关 $result")
        // Only true, in any letter case, enables keep-alive. The default false, or any other
        // value, disables it.
        return "true".equals(result, ignoreCase = true)
    }

    fun getKeepAliveInitMode(): String {
        val result: String = ConfigUtil.getConfig(
            "unity_keep_alive_init_mode", ""
        )
        logDebug("UnityEngineTag", "mpaas 开关 unity_keep_alive_init_mode=$result")
        // Returns an empty string when the key is absent.
        return result
    }

    fun init() {
        // This check makes repeat calls do nothing once an application has been set.
        if (!PermanentEngineManager.hasApplication()) {
            val isKeepAliveEnabled = isKeepAliveEnabled()
            logDebug("UnityEngineTag", "check permanent engine config $isKeepAliveEnabled")
            if (isKeepAliveEnabled) {
                LogHub.register(LogTags())
                // Logging and the init mode are both configured before start is called.
                PermanentEngineManager.setInitUnityMode(getKeepAliveInitMode())
                val application: Application = AppContextHolder.getApplication()
                // The lambda looks up HomeActivity in the activity stack each time it runs,
                // instead of holding one instance.
                PermanentEngineManager.start(application) { ActivityStackManager.getInstance().findActivity(HomeActivity::class.java) }
            }
        }
    }
}
