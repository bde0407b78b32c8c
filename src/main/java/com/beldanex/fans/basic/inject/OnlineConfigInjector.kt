/*
 * Connects the CollectiblePickerConfig hooks to the app's config and sync services the first time
 * the object is accessed. Config reads and resets go to ConfigUtil, and biz registration goes to
 * FansSync, with each pushed message applied to RemoteConfig. Per-key listeners pass online config
 * changes on to RemoteConfig.
 */
package com.beldanex.fans.basic.inject

import com.alipay.mobile.base.config.ConfigService
import com.beldanex.fans.foundation.sync.FansSync
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import bridge.CollectiblePickerConfig
import bridge.ConfigItem
import bridge.RemoteConfig

/**
 * 注入通过onlineConfig及其同步通道更新数据的实现
 */
object OnlineConfigInjector {

    /**
     * Holds one listener per config key, so repeated adds never register duplicates and a remove
     * can hand ConfigUtil the same instance it was given.
     */
    private val listeners: MutableMap<String, ConfigService.ConfigChangeListener> = mutableMapOf()

    init {
        CollectiblePickerConfig.instance.apply {
            setConfigGetter { key, default ->
                ConfigUtil.getConfig(key, default)
            }
            setBizRegistrar { biz, applier ->
                FansSync.instance.registerBiz(biz) { message ->
                    RemoteConfig.instance.applyItem(ConfigItem(message.key ?: "", message.value, message.type)
                    )
                }
            }
            setBizUnregistrar {
                FansSync.instance.unregisterBiz(it)
            }
            setConfigResetter {
                ConfigUtil.reset()
            }
            setListenerAdder {
                if (!listeners.containsKey(it)) {
                    val listener = object : ConfigService.ConfigChangeListener {
                        override fun getKeys() = listOf(it)

                        override fun onConfigChange(key: String?, value: String?) {
                            logDebug("OnlineConfigChange", "key: $key, value: $value")
                            RemoteConfig.instance.onConfigChanged(key, value)
                        }
                    }
                    listeners[it] = listener
                    ConfigUtil.addListener(listener)
                }
            }
            setListenerRemover {
                // Keys that were never added are ignored, and an entry leaves the map only after
                // ConfigUtil has been asked to remove its listener.
                if (listeners.containsKey(it)) {
                    ConfigUtil.removeListener(listeners[it])
                    listeners.remove(it)
                }
            }
        }
    }
}
