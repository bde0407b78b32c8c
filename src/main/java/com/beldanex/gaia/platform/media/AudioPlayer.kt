/*
 * Holds one audio player's identity, playback state and settings, and runs play, pause and stop
 * through actions fetched from ActionRegistry. Each command first checks the current state and
 * refuses with a failure result when that state does not allow it; otherwise it hands off to the
 * registered action. The state changes and an event is reported only when that action's result
 * carries the success code. The nested builder turns nullable inputs into defaults, an AudioConfig
 * and per-event notification flags before it constructs the player.
 */
package com.beldanex.gaia.platform.media

import jsapi.JsApiResult

class AudioPlayer(
    val audioPlayerId: String,
    val appId: String,
    val pageId: String,
    private val url: String,
    var state: PlayerState = PlayerState.PREPARED,
    val aliveType: String,
    val pauseType: String,
    private val config: AudioConfig,
    private val prepared: Boolean,
    val played: Boolean,
    val paused: Boolean,
    val stopped: Boolean,
    private val ended: Boolean,
    val sought: Boolean,
    private val error: Boolean,
) {
    /**
     * Construction itself counts as preparation, so ON_PREPARED is sent once here, and only when
     * the prepared flag was set from notifyEvents.
     */
    init {
        if (prepared) {
            ActionRegistry.audioEventHandler()?.invoke(audioPlayerId, AudioEvent.ON_PREPARED, null)
        }
    }

    internal fun play(completion: ((JsApiResult) -> Unit)? = null) {
        // A player that is already PLAYING gets a failure without reaching the play action. If no
        // play action is registered, neither the state nor the completion is touched.
        if (state == PlayerState.PLAYING) {
            completion?.invoke(MediaResults.Default.failure())
            return
        }
        ActionRegistry.playAction()?.invoke(audioPlayerId, url, config) {
            // Success means matching the code of MediaResults.Default.success(). Any other code leaves the
            // state unchanged but is still passed to the completion.
            if (it.code == MediaResults.Default.success().code) {
                state = PlayerState.PLAYING
                if (played) {
                    ActionRegistry.audioEventHandler()?.invoke(audioPlayerId, AudioEvent.ON_PLAYED, null)
                }
            }
            completion?.invoke(it)
        }
    }

    internal fun pause(completion: ((JsApiResult) -> Unit)? = null) {
        // Pause is accepted only while PLAYING. PREPARED, PAUSED, STOPPED and ERROR all get an
        // immediate failure.
        if (state != PlayerState.PLAYING) {
            completion?.invoke(MediaResults.Default.failure())
            return
        }
        ActionRegistry.pauseAction()?.invoke(audioPlayerId) {
            if (it.code == MediaResults.Default.success().code) {
                state = PlayerState.PAUSED
                if (paused) {
                    ActionRegistry.audioEventHandler()?.invoke(audioPlayerId, AudioEvent.ON_PAUSED, null)
                }
            }
            completion?.invoke(it)
        }
    }

    internal fun stop(completion: ((JsApiResult) -> Unit)? = null) {
        // Like pause, stop is accepted only from PLAYING, so a paused player is refused here.
        if (state != PlayerState.PLAYING) {
            completion?.invoke(MediaResults.Default.failure())
            return
        }
        ActionRegistry.stopAction()?.invoke(audioPlayerId) {
            if (it.code == MediaResults.Default.success().code) {
                state = PlayerState.STOPPED
                if (stopped) {
                    ActionRegistry.audioEventHandler()?.invoke(audioPlayerId, AudioEvent.ON_STOPPED, null)
                }
            }
            completion?.invoke(it)
        }
    }

    /**
     * Reports through the error action with no detail, then marks the player ERROR
     * unconditionally, without consulting the error notification flag.
     */
    internal fun fail() {
        ActionRegistry.errorAction()?.invoke(audioPlayerId, null)
        state = PlayerState.ERROR
    }

    /**
     * The notification flags are left out of this text.
     */
    override fun toString(): String {
        return "AudioPlayer(audioPlayerId=$audioPlayerId, appId=$appId, pageId=$pageId, url=$url, state=$state, aliveType=$aliveType, pauseType=$pauseType, config=$config)"
    }

    /**
     * Collects nullable settings through chained setters. Nothing is checked until build, which
     * substitutes a default for every unset value.
     */
    class AudioPlayerBuilder {
        private var audioPlayerId: String? = null
        private var appId: String? = null
        private var pageId: String? = null
        private var url: String? = null
        private var aliveType: String? = null
        private var pauseType: String? = null
        private var loop: Boolean? = null
        private var startPosition: Double? = null
        private var interruptOthers: Boolean? = null
        private var volume: Double? = null
        private var speed: Double? = null
        private var backgroundPlay: Boolean? = null
        private var cacheEnabled: Boolean? = null
        private var notifyEvents: Set<String>? = null
        fun setAudioPlayerId(audioPlayerId: String?) = apply { this.audioPlayerId = audioPlayerId }
        fun setAppId(appId: String?) = apply { this.appId = appId }
        fun setPageId(pageId: String?) = apply { this.pageId = pageId }
        fun setUrl(url: String?) = apply { this.url = url }
        fun setAliveType(aliveType: String?) = apply { this.aliveType = aliveType }
        fun setPauseType(pauseType: String?) = apply { this.pauseType = pauseType }
        fun setLoop(loop: Boolean?) = apply { this.loop = loop }
        fun setInterruptOthers(interruptOthers: Boolean?) = apply { this.interruptOthers = interruptOthers }
        fun setStartPosition(startPosition: Double?) = apply { this.startPosition = startPosition }
        fun setVolume(volume: Double?) = apply { this.volume = volume }
        fun setSpeed(speed: Double?) = apply { this.speed = speed }
        fun setBackgroundPlay(backgroundPlay: Boolean?) = apply { this.backgroundPlay = backgroundPlay }
        fun setCacheEnabled(cacheEnabled: Boolean?) = apply { this.cacheEnabled = cacheEnabled }
        fun setNotifyEvents(notifyEvents: Set<String>?) = apply { this.notifyEvents = notifyEvents }

        fun build(): AudioPlayer {
            // Looping is never enabled when aliveType is "0".
            val loop = aliveType != "0" && loop ?: false
            val startPosition = startPosition ?: 0.0
            val interruptOthers = interruptOthers ?: true
            val volume = volume ?: 1.0
            val speed = speed ?: 1.0
            val backgroundPlay = backgroundPlay ?: true
            val cacheEnabled = cacheEnabled ?: true
            // bindApp and bindPage read the raw builder values, so a null aliveType gives bindApp
            // false, although the player's aliveType later defaults to "0".
            val bindApp = aliveType == "0"
            val bindPage = pauseType == "2"
            val config = AudioConfig(
                loop,
                startPosition,
                interruptOthers,
                volume,
                speed,
                backgroundPlay,
                cacheEnabled,
                bindApp,
                bindPage
            )
            // This local shadows the field only after the config is built, so bindPage above saw
            // the raw value. When pauseType is unset it follows aliveType: "2" gives "1", while
            // "1", "0" or anything else gives "0".
            val pauseType = pauseType ?: when (aliveType) {
                "1" -> "0"
                "2" -> "1"
                else -> "0"
            }
            // Only the events named in notifyEvents are reported.
            var prepared = false
            var played = false
            var paused = false
            var stopped = false
            var ended = false
            var sought = false
            var error = false
            // Unrecognised names are ignored, and a null set leaves every flag false, so none of
            // these events are sent.
            notifyEvents?.forEach {
                when (it) {
                    "prepared" -> prepared = true
                    "played" -> played = true
                    "paused" -> paused = true
                    "stopped" -> stopped = true
                    "ended" -> ended = true
                    "sought" -> sought = true
                    "error" -> error = true
                }
            }
            // A missing id, appId, pageId or url becomes an empty string, and aliveType becomes
            // "0". The state keeps its PREPARED default.
            return AudioPlayer(
                audioPlayerId = audioPlayerId ?: "",
                appId = appId ?: "",
                pageId = pageId ?: "",
                url = url ?: "",
                aliveType = aliveType ?: "0",
                pauseType = pauseType,
                config = config,
                prepared = prepared,
                played = played,
                paused = paused,
                stopped = stopped,
                ended = ended,
                sought = sought,
                error = error
            )
        }
    }
}
