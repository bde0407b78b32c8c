/*
 * Keeps the audio players of the pages by audioPlayerID and runs the audio JS API commands on them:
 * play builds a player on its first call for an id and reuses it later; pause and stop address one
 * player by id, or every player of an appId; getState answers "invalid" for an unknown id.
 */
package com.beldanex.gaia.platform.media

import jsapi.JsApiResult

object AudioPlayerManager {

    private val players = linkedMapOf<String, AudioPlayer>()

    fun play(
        audioPlayerId: String,
        url: String,
        loop: Boolean?,
        startTime: Double?,
        obeyMuteSwitch: Boolean?,
        aliveType: String,
        appId: String?,
        sourceUrl: String?,
        pauseType: String?,
        volume: Double?,
        playbackRate: Double?,
        cacheable: Boolean?,
        mixWithOthers: Boolean?,
        observeEvents: Set<String>?,
        callback: (JsApiResult) -> Unit,
    ) {
        val player = synchronized(players) {
            players.getOrPut(audioPlayerId) {
                AudioPlayer.AudioPlayerBuilder()
                    .setAudioPlayerId(audioPlayerId)
                    .setAppId(appId)
                    .setPageId(sourceUrl)
                    .setUrl(url)
                    .setAliveType(aliveType)
                    .setPauseType(pauseType)
                    .setLoop(loop)
                    .setStartPosition(startTime)
                    .setInterruptOthers(mixWithOthers?.not())
                    .setVolume(volume)
                    .setSpeed(playbackRate)
                    .setCacheEnabled(cacheable)
                    .setNotifyEvents(observeEvents)
                    .build()
            }
        }
        player.play(callback)
    }

    fun pause(audioPlayerId: String?, appId: String?, callback: (JsApiResult) -> Unit) {
        forPlayers(audioPlayerId, appId, callback) { player, completion -> player.pause(completion) }
    }

    fun stop(audioPlayerId: String?, appId: String?, callback: (JsApiResult) -> Unit) {
        forPlayers(audioPlayerId, appId, callback) { player, completion -> player.stop(completion) }
    }

    fun pauseAll() {
        snapshot().forEach { it.pause() }
    }

    fun stopAll() {
        snapshot().forEach { it.stop() }
    }

    fun getState(audioPlayerId: String): PlayerState =
        synchronized(players) { players[audioPlayerId]?.state } ?: PlayerState.INVALID

    private fun snapshot() = synchronized(players) { players.values.toList() }

    /** One player by id answers with its own result; the players of an app answer success together. */
    private fun forPlayers(
        audioPlayerId: String?,
        appId: String?,
        callback: (JsApiResult) -> Unit,
        command: (AudioPlayer, ((JsApiResult) -> Unit)?) -> Unit,
    ) {
        if (audioPlayerId != null) {
            val player = synchronized(players) { players[audioPlayerId] }
            if (player == null) {
                callback(MediaResults.Default.playerNotFound())
            } else {
                command(player, callback)
            }
            return
        }
        val appPlayers = snapshot().filter { it.appId == appId }
        if (appPlayers.isEmpty()) {
            callback(MediaResults.Default.playerNotFound())
            return
        }
        appPlayers.forEach { command(it, null) }
        callback(MediaResults.Default.success())
    }
}
