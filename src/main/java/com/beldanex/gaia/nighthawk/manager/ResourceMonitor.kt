/*
 * Listens, once the first page has loaded, to the engine's sync channel: an "update" message
 * refreshes the resources of the top-level apps; every message is logged.
 */
package com.beldanex.gaia.nighthawk.manager

import com.beldanex.devicescore.NighthawkLogger
import providers.SyncProvider

class ResourceMonitor(
    private val resourceManager: ManagerCallbacks,
    private val manifestManager: ManifestManager,
) {
    fun init(bizId: String) {
        SyncProvider.register(bizId)
    }

    fun report(bizId: String, data: String) {
        NighthawkLogger.log(mapOf("stage" to "syncMessage", "biz" to bizId, "data" to data))
        if (data.contains("update")) {
            manifestManager.updateTopManifestResources()
        }
    }
}
