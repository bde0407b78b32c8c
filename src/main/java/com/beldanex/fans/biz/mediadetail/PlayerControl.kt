/*
 * A player of a MediaSource that carries a PAG template: plays it in its view, reports through its
 * PlaybackListener, and pauses, resumes, seeks, loops, stops and is destroyed like the app's other
 * players.
 */
package com.beldanex.fans.biz.mediadetail

import android.view.View
import media.MediaSource
import player.PlaybackListener

interface PlayerControl {
    val view: View

    val duration: Int

    val isPlaying: Boolean

    fun playTemplate(source: MediaSource?)

    fun setMuted(mute: Boolean)

    fun pause()

    fun resume()

    fun seekTo(milliSec: Long)

    fun setLooping(isLooping: Boolean)

    fun stop()

    fun getListener(): PlaybackListener?

    fun getPagItem(): MediaSource?

    fun destroy()
}
