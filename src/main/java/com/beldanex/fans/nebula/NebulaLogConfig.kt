/*
 * The log gateway that H5 pages' logs go to; MpaasConfigManager sets it when the remote gateway
 * config changes, null until then (the manifest's gateway applies).
 */
package com.beldanex.fans.nebula

object NebulaLogConfig {
    @Volatile
    private var logGateway: String? = null

    @JvmStatic
    fun setLogGateway(gateway: String?) {
        logGateway = gateway
    }

    @JvmStatic
    fun getLogGateway(): String? = logGateway
}
