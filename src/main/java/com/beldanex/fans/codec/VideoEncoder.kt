/*
 * Encoder side of the re-encode: builds an H.264 encoder for the output size through
 * MediaEncoderConfig, hands its input surface to the decoder (one value on encodeChannel), and
 * drains the encoded frames into the shared muxer. The muxer starts when the encoder reports its
 * output format; audioChannel then lets the audio copy begin. Once the decoder sets isDone the
 * encoder is told the input has ended, and run returns after the last frame is written.
 */
package com.beldanex.fans.codec

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.beldanex.fans.biz.aigc.pag.MediaEncoderConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.yield

class VideoEncoder(
    private val extractor: MediaExtractor,
    private val muxer: MediaMuxer,
    private val config: DecodeConfig,
    private val videoTrack: Int,
    private val isDone: AtomicBoolean,
    private val audioChannel: Channel<Boolean>,
    private val encodeChannel: Channel<Unit>
) {

    suspend fun run() {
        var encoder: MediaCodec? = null
        try {
            val format = extractor.getTrackFormat(videoTrack)
            val width = if (config.width > 0) config.width else format.getInteger(MediaFormat.KEY_WIDTH)
            val height = if (config.height > 0) config.height else format.getInteger(MediaFormat.KEY_HEIGHT)
            val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) format.getInteger(MediaFormat.KEY_ROTATION) else 0
            encoder = MediaEncoderConfig.createCodec(width, height)
                ?: throw IllegalStateException("no H.264 encoder: ${MediaEncoderConfig.errorLog}")
            config.surface = encoder.createInputSurface()
            encoder.start()
            encodeChannel.send(Unit)

            val info = MediaCodec.BufferInfo()
            var muxerTrack = -1
            var endSignalled = false
            while (true) {
                if (isDone.get() && !endSignalled) {
                    encoder.signalEndOfInputStream()
                    endSignalled = true
                }
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerTrack = muxer.addTrack(encoder.outputFormat)
                    muxer.setOrientationHint(rotation)
                    muxer.start()
                    audioChannel.send(true)
                } else if (index >= 0) {
                    val buffer = encoder.getOutputBuffer(index)
                    // Codec config data travels in the track format, not as a sample
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        info.size = 0
                    }
                    if (buffer != null && info.size > 0 && muxerTrack >= 0) {
                        AudioLogger.debug("writeVideoSampleData,time:${info.presentationTimeUs / 1000f}")
                        muxer.writeSampleData(muxerTrack, buffer, info)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                } else {
                    yield()
                }
            }
            AudioLogger.info("Video Encode Done!")
        } finally {
            // A failure before the hand-offs must not leave the decoder or the audio copy waiting
            encodeChannel.close()
            audioChannel.close()
            runCatching {
                encoder?.stop()
                encoder?.release()
            }
            config.surface?.release()
        }
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
    }
}
