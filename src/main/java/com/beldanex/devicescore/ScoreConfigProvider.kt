/*
 * Where the device score reads its remote settings: the app installs a factory of its config
 * source at start (DeviceScore.initialize); the source is made once, on first use.
 */
package com.beldanex.devicescore

import scoreconfig.ScoreConfig

object ScoreConfigProvider {
    private var factory: (() -> ScoreConfig)? = null
    private var config: ScoreConfig? = null

    @JvmStatic
    fun setFactory(factory: () -> ScoreConfig) {
        this.factory = factory
        config = null
    }

    @Synchronized
    fun config(): ScoreConfig? {
        if (config == null) config = factory?.invoke()
        return config
    }
}
