/*
 * Maps each JS API option name to a pair of a cached handler, which stays null until first use,
 * and a creator lambda. getHandler returns the cached handler if there is one, otherwise builds
 * one and caches it. getOptions exposes the live key set of that map.
 */
package com.beldanex.gaia.jsapi.base

import com.beldanex.gaia.jsapi.handler.AudioHandler
import com.beldanex.gaia.jsapi.handler.TitleBarHandler

object Registry {

    // option to creators
    private val creators: MutableMap<String, Pair<JsApiHandler?, () -> JsApiHandler?>> = mutableMapOf<String, Pair<JsApiHandler?, () -> JsApiHandler?>>(
        "setTitleBarOption" to (null to { TitleBarHandler() }),
    ).apply {
        listOf(
            "playMultiAudio",
            "pauseMultiAudio",
            "pauseAllMultiAudio",
            "stopMultiAudio",
            "stopAllMultiAudio",
            "getAudioState",
        ).forEach {
            put(it, null to { AudioHandler() })
        }
    }

    fun getHandler(option: String): JsApiHandler? {
        val triple = creators[option]
        val handler = triple?.first
        if (handler != null) {
            return handler
        }
        val creator = triple?.second
        return if (creator != null) {
            // Every entry whose creator equals this one gets the new handler. For example, once
            // "playMultiAudio" is first requested, any other option with an equal creator returns
            // that same instance and does not call the creator again.
            creator().let { handler ->
                // share the created handler among all options that use the same creator
                creators.filterValues { it.second == creator }.forEach { (key, _) ->
                    creators[key] = handler to creator
                }
                handler
            }
        } else {
            null
        }
    }

    fun getOptions() = creators.keys
}
