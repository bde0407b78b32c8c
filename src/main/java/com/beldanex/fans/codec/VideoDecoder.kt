/*
 * Decoder side of the re-encode: waits for the encoder's input surface (one value on
 * encodeChannel), then decodes the selected video track of the extractor and renders each frame
 * onto that surface. isDone is set when the decoder has rendered its last frame, or has failed, so
 * the encoder can end its stream.
 */
package com.beldanex.fans.codec

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.yield

class VideoDecoder(
    private val extractor: MediaExtractor,
    private val videoTrack: Int,
    private val config: DecodeConfig,
    private val isDone: AtomicBoolean,
    private val encodeChannel: Channel<Unit>
) {

    suspend fun run() {
        var decoder: MediaCodec? = null
        try {
            val format = extractor.getTrackFormat(videoTrack)
            encodeChannel.receive()
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(format, config.surface, null, 0)
            decoder.start()
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val inIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val buffer = decoder.getInputBuffer(inIndex)!!
                        val size = extractor.readSampleData(buffer, 0)
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    // Rendering hands the frame, with its timestamp, to the encoder's surface
                    decoder.releaseOutputBuffer(outIndex, info.size > 0)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                } else {
                    yield()
                }
            }
            AudioLogger.info("Video Decode Done!")
        } finally {
            isDone.set(true)
            runCatching {
                decoder?.stop()
                decoder?.release()
            }
        }
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
    }
}
