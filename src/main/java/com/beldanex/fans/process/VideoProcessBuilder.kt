/*
 * Sets up and starts the re-encode of one local video (MediaProcess) into outputPath. A crop
 * rectangle sets the output frame size to its width and height; frame rate and quality are kept
 * with the request, which the encoder (fixed settings of MediaEncoderConfig) does not vary. The
 * callback gets the output path and its video info, or the error, on the main thread.
 */
package com.beldanex.fans.process

import android.graphics.Rect
import com.beldanex.fans.codec.DecodeConfig
import com.beldanex.fans.codec.MediaProcess
import com.beldanex.fans.codec.ProcessCallback

class VideoProcessBuilder(private val inputPath: String) {
    private var outputPath = ""
    private var frameRate: Int? = null
    private var quality: Int? = null
    private var cropRect: Rect? = null
    private var callback: ProcessCallback? = null

    /** Duration of the input video, in milliseconds. */
    class MediaInfo(private val duration: Long) {
        fun duration(): Long = duration
    }

    fun setOutputPath(path: String): VideoProcessBuilder = apply { outputPath = path }

    fun setFrameRate(frameRate: Int?): VideoProcessBuilder = apply { this.frameRate = frameRate }

    fun setQuality(quality: Int): VideoProcessBuilder = apply { this.quality = quality }

    fun setCropRect(rect: Rect): VideoProcessBuilder = apply { cropRect = rect }

    fun setCallback(callback: ProcessCallback): VideoProcessBuilder = apply { this.callback = callback }

    /** Throws when the file has no readable video track. */
    fun mediaInfo(): MediaInfo = MediaInfo(MediaProcess.readVideoInfo(inputPath).duration / 1000)

    fun start() {
        val crop = cropRect
        MediaProcess.processVideo(
            DecodeConfig(inputPath, outputPath, crop?.width() ?: 0, crop?.height() ?: 0),
            callback
        )
    }
}
