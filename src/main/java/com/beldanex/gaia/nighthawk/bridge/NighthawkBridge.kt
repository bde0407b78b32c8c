/*
 * The Nighthawk engine's answers to a page's JS calls: getCaprManifest (the page's manifest),
 * getPrefetchData (data prefetched for an operation type) and checkNeedReloadPage. The callback
 * gets a code (0 success, 1 failure), a message and the data.
 */
package com.beldanex.gaia.nighthawk.bridge

class NighthawkBridge {
    private val impl = NighthawkBridgeImpl()

    fun callAction(action: String?, params: Map<String, Any>?, callback: (Int?, String?, Any?) -> Unit) {
        when (action) {
            "getCaprManifest" -> impl.getCaprManifest(params, callback)
            "getPrefetchData" -> impl.getOperationType(params, callback)
            "checkNeedReloadPage" -> impl.checkNeedReloadPage(params, callback)
            else -> callback(1, "invalid action", null)
        }
    }
}
