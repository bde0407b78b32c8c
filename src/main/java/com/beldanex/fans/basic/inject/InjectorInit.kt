/*
 * Starts injector setup by referencing objects so that their initializers run. It then routes
 * preference reads and writes to KvStorage groups and registers the title bar callbacks.
 */
package com.beldanex.fans.basic.inject

import com.beldanex.fans.foundation.storage.KvStorage
import reporter.Reporter
import preference.PreferenceRegistry

class InjectorInit {

    fun initialize() {
        Reporter
        LogInjector
        AppEventInjector
        OnlineConfigInjector
        initPreferences()
        TitleBarInjector.registerCallbacks()
    }

    private fun initPreferences() {
        PreferenceRegistry.apply {
            // A null fromPrivate is stored as false.
            registerSetter { group, key, value, fromPrivate ->
                KvStorage.of(group).put(key, value, fromPrivate ?: false)
            }

            registerGetter { group, key ->
                KvStorage.of(group).getString(key)
            }
        }
    }
}
