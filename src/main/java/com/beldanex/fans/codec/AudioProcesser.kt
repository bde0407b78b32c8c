/*
 * Copies the audio track's compressed samples, without decoding, from a MediaExtractor into a
 * track of a shared MediaMuxer. run wraps the copy, always releases the extractor, and rethrows
 * any failure as a Throwable. The copy suspends until a value arrives on decodeStartChannel, so
 * audio writing begins only after that signal.
 */
package com.beldanex.fans.codec

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import kotlinx.coroutines.channels.Channel
import java.nio.ByteBuffer

/**
 * 负责处理完音频分离任务，并送入同一个MediaMuxer复用成视频
 */
class AudioProcesser(
    val extractor: MediaExtractor,
    val muxer: MediaMuxer,
    val trackIndex: Int,
    val decodeStartChannel: Channel<Boolean>
) {

    suspend fun run() {
        var exception: Throwable? = null
        try {
            writeAudioTrack(extractor, muxer, trackIndex)
        } catch (e: Exception) {
            exception = e
        } finally {
            // A release failure overwrites any earlier copy exception, so only the release error
            // is reported.
            runCatching { extractor.release() }.exceptionOrNull()?.let { exception = it }
            exception?.let { throw Throwable("音频处理异常 $it") }
        }
    }

    suspend fun writeAudioTrack(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        trackIndex: Int
    ) {
        // wait until decoding has started before writing audio samples
        decodeStartChannel.receive()
        val audioTrackIndex = AudioLogger.findTrackIndex(extractor, true)
        if (audioTrackIndex < 0) return
        extractor.selectTrack(audioTrackIndex)
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        val mediaFormat = extractor.getTrackFormat(audioTrackIndex)
        // The reusable sample buffer is sized from the track's KEY_MAX_INPUT_SIZE, so every sample
        // read must fit in it.
        val buffInfoSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        val buffer = ByteBuffer.allocateDirect(buffInfoSize)
        val info = MediaCodec.BufferInfo()
        while (true) {
            // A sample from another track or none at all ends the copy.
            if (extractor.sampleTrackIndex != audioTrackIndex) {
                break
            }
            val presentationTimeUs = extractor.sampleTime
            if (presentationTimeUs == -1L) {
                break
            }
            info.presentationTimeUs = presentationTimeUs
            info.flags = extractor.sampleFlags
            // readSampleData returns a negative size at end of stream.
            info.size = extractor.readSampleData(buffer, 0)
            if (info.size < 0) {
                break
            }
            AudioLogger.debug("writeAudioSampleData,time:${info.presentationTimeUs/1000f}")
            // trackIndex is the muxer's track, not audioTrackIndex from the extractor.
            muxer.writeSampleData(trackIndex, buffer, info)
            extractor.advance()
        }
        AudioLogger.info("Audio Process Done!")
    }
}
