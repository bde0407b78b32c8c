/*
 * The settings of one audio player, made by AudioPlayer.AudioPlayerBuilder and applied by the host
 * when it plays the track. A track that does not loop ends, so the host listens for its end.
 */
package com.beldanex.gaia.platform.media

data class AudioConfig(
    val loop: Boolean,
    val startPosition: Double,
    val interruptOthers: Boolean,
    val volume: Double,
    val speed: Double,
    val backgroundPlay: Boolean,
    val cacheEnabled: Boolean,
    val bindApp: Boolean,
    val bindPage: Boolean,
) {
    fun isLooping() = loop

    fun hasCompletionCallback() = !loop
}
