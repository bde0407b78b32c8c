/*
 * The native actions behind the Gaia audio players: the host (the app's MultiAudioManager, under the
 * name MediaHost) registers how to play, pause, stop and release a track; AudioPlayer fetches them.
 * Nothing is played before the host registers its actions.
 */
package com.beldanex.gaia.platform.media

import jsapi.JsApiResult

typealias MediaHost = ActionRegistry

object ActionRegistry {

    private var play: ((String, String?, AudioConfig?, ((JsApiResult) -> Unit)?) -> Unit)? = null
    private var pause: ((String, ((JsApiResult) -> Unit)?) -> Unit)? = null
    private var stop: ((String, ((JsApiResult) -> Unit)?) -> Unit)? = null
    private var release: ((String, ((JsApiResult) -> Unit)?) -> Unit)? = null
    private var error: ((String, Map<String, String>?) -> Unit)? = null
    private var audioEvent: ((String, AudioEvent, Map<String, String>?) -> Unit)? = null

    fun play(action: (id: String, url: String?, config: AudioConfig?, completion: ((JsApiResult) -> Unit)?) -> Unit) {
        play = action
    }

    fun pause(action: (id: String, completion: ((JsApiResult) -> Unit)?) -> Unit) {
        pause = action
    }

    fun stop(action: (id: String, completion: ((JsApiResult) -> Unit)?) -> Unit) {
        stop = action
    }

    fun release(action: (id: String, completion: ((JsApiResult) -> Unit)?) -> Unit) {
        release = action
    }

    fun error(action: (id: String, detail: Map<String, String>?) -> Unit) {
        error = action
    }

    internal fun audioEvent(handler: (id: String, event: AudioEvent, detail: Map<String, String>?) -> Unit) {
        audioEvent = handler
    }

    fun playAction() = play

    fun pauseAction() = pause

    fun stopAction() = stop

    fun releaseAction() = release

    fun errorAction() = error

    internal fun audioEventHandler() = audioEvent
}
