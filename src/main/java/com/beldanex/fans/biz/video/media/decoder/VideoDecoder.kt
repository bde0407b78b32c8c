/*
 * Decodes the video track of a file onto a Surface (the given one, or the SurfaceView's), so that
 * each released frame reaches whoever draws from that surface.
 */
package com.beldanex.fans.biz.video.media.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceView
import com.beldanex.fans.biz.video.media.BaseDecoder

class VideoDecoder(path: String, private val surfaceView: SurfaceView?, private val surface: Surface?) :
    BaseDecoder(path) {

    override val renders: Boolean = true

    override fun acceptsMime(mime: String): Boolean = mime.startsWith("video/")

    override fun configure(codec: MediaCodec, format: MediaFormat) {
        codec.configure(format, surface ?: surfaceView?.holder?.surface, null, 0)
    }
}
