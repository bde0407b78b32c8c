/*
 * Connects the page's JS API calls to a registry-driven dispatcher. refreshActions copies the
 * registry's action names into a shared list and registers the plugin for them. onPrepare then
 * subscribes the event filter to that list, so refreshActions must run before pages prepare this
 * plugin. handleEvent forwards each action to the dispatcher, which reports success or an error
 * code back through the bridge context.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.beldanex.fans.nebula.jsapi.JsApiResponder
import com.beldanex.gaia.jsapi.base.Registry
import com.mpaas.nebula.adapter.api.MPNebula
import com.beldanex.gaia.jsapi.base.JsApiDispatcher

class GaiaJsApiPlugin : H5SimplePlugin() {
    companion object {
        /**
         * Shared by every instance, because it lives in the companion object.
         */
        private val pluginActions = mutableListOf<String>()
        fun refreshActions() {
            val allActions = Registry.getOptions()
            // An empty registry leaves the previous actions in place and skips registration.
            if (allActions.isNotEmpty()) {
                pluginActions.clear()
                pluginActions += allActions
                MPNebula.registerH5Plugin(GaiaJsApiPlugin::class.java.name, null, "page", pluginActions.toTypedArray())
            }
        }
    }

    override fun handleEvent(event: H5Event, context: H5BridgeContext?): Boolean {
        val action = event.action
        val params = event.param
        // Multi-audio actions are not handled by this plugin
        when (action) {
            "playMultiAudio", "pauseMultiAudio", "resumeMultiAudio", "stopMultiAudio" -> return false
        }
        // A result code of 0 sends the result data as a string, or an empty string if the data is
        // null. Any other code sends an error with that code and its message.
        JsApiDispatcher.dispatch(action!!, params, event) { result ->
            if (result.code == 0) {
                JsApiResponder.success(context, result.data?.toString() ?: "")
            } else {
                JsApiResponder.error(context, result.code, result.message)
            }
        }
        // Returns the superclass result, whatever the dispatch outcome.
        return super.handleEvent(event, context)
    }

    override fun onPrepare(filter: H5EventFilter?) {
        super.onPrepare(filter)
        filter?.run {
            pluginActions.forEach {
                addAction(it)
            }
        }
    }
}
