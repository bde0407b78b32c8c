/*
 * Kinds of playback notification that an audio player reports through the audio event handler.
 */
package com.beldanex.gaia.platform.media

internal enum class AudioEvent {
    ON_PREPARED,
    ON_PLAYED,
    ON_PAUSED,
    ON_STOPPED,
    ON_SOUGHT,
    ON_ENDED,
    ON_ERROR,
}
