/*
 * Writes encoded tracks into an MPEG-4 file. start opens it (the listener hears onStarted); the
 * file's MediaMuxer starts writing once a track has been added, and stop finishes the file
 * (onStopped).
 */
package com.beldanex.fans.biz.video.media.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

class VideoMuxer(private val path: String) {

    interface Listener {
        fun onStarted() {
        }

        fun onStopped() {
        }
    }

    private var muxer: MediaMuxer? = null
    private var listener: Listener? = null
    private var started = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun start() {
        if (muxer == null) {
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            listener?.onStarted()
        }
    }

    /**
     * Adds the track and starts writing; answers the track index.
     */
    fun addTrackAndStart(format: MediaFormat): Int {
        val muxer = this.muxer ?: throw IllegalStateException("muxer not started")
        val track = muxer.addTrack(format)
        muxer.start()
        started = true
        return track
    }

    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) muxer?.writeSampleData(track, buffer, info)
    }

    fun stop() {
        val muxer = this.muxer ?: return
        if (started) runCatching { muxer.stop() }
        muxer.release()
        this.muxer = null
        started = false
        listener?.onStopped()
    }
}
