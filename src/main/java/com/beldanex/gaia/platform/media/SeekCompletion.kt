/*
 * Acts as the completion handed to a seek action. On a success code it moves the player to PLAYING
 * and, if the sought flag is set, reports ON_SOUGHT with the position as a string, such as "12.5".
 */
package com.beldanex.gaia.platform.media

import jsapi.JsApiResult

internal class SeekCompletion(
    private val player: AudioPlayer,
    private val position: Double,
    private val completion: ((JsApiResult) -> Unit)?
) : (JsApiResult) -> Unit {
    override fun invoke(result: JsApiResult) {
        if (result.code == MediaResults.Default.success().code) {
            player.state = PlayerState.PLAYING
            if (player.sought) {
                ActionRegistry.audioEventHandler()?.invoke(player.audioPlayerId,
                    AudioEvent.ON_SOUGHT,
                    mapOf("position" to position.toString()))
            }
        }
        completion?.invoke(result)
    }
}
