/*
 * Puts an audio file under a video: the video track is copied as it is, and the audio file's first
 * audio track is copied beside it, cut at the video's length. Runs in the background; reports
 * Loading, progress 50 after the video and 100 after the audio, then the output path, or failure
 * code 3 with the reason.
 */
package com.beldanex.fans.biz.video.processor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.beldanex.fans.codec.AudioLogger
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.Resource2
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VideoAudioMerger(val metadata: Metadata) {

    fun start() {
        metadata.completionHandler?.invoke(Resource2.Loading)
        MainScope().launch(Dispatchers.IO) {
            val result = try {
                merge()
                Resource2.success(metadata.outputPath)
            } catch (e: Exception) {
                File(metadata.outputPath).delete()
                Resource2.failure<String>(3, "VideoAudioMerger ${e.message ?: e.javaClass.simpleName}")
            }
            metadata.completionHandler?.invoke(result)
        }
    }

    private fun merge() {
        FileUtils2.prepareDir(File(metadata.outputPath).parent)
        mux(metadata.videoPath, metadata.audioPath, metadata.outputPath, null) { metadata.progressHandler?.invoke(50f) }
        metadata.progressHandler?.invoke(100f)
    }

    data class Metadata(
        val videoPath: String,
        val audioPath: String,
        override val outputPath: String,
        override val outputVideoWidth: Int,
        override val outputVideoHeight: Int,
        override val progressHandler: ((Float) -> Unit)?,
        override val completionHandler: ((Resource2<String>) -> Unit)?
    ) : VideoProcessorMetadata<String>

    companion object {
        private const val BUFFER_SIZE = 1024 * 1024

        /**
         * Copies the video's video track and the audio's first audio track, cut at durationUs (the
         * video track's own duration when null), into outPath; afterVideo runs once the video
         * track is copied.
         */
        fun mux(videoPath: String, audioPath: String, outPath: String, durationUs: Long?, afterVideo: (() -> Unit)? = null) {
            val video = MediaExtractor()
            val audio = MediaExtractor()
            var muxer: MediaMuxer? = null
            try {
                video.setDataSource(videoPath)
                audio.setDataSource(audioPath)
                val videoTrack = AudioLogger.findTrack(video, false)
                val audioTrack = AudioLogger.findTrack(audio, true)
                if (videoTrack < 0 || audioTrack < 0) throw IllegalStateException("no track to merge")
                video.selectTrack(videoTrack)
                audio.selectTrack(audioTrack)
                val videoFormat = video.getTrackFormat(videoTrack)
                val endUs = durationUs ?: if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    videoFormat.getLong(MediaFormat.KEY_DURATION)
                } else Long.MAX_VALUE
                muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                val outVideo = muxer.addTrack(videoFormat)
                val outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack))
                muxer.start()
                copySamples(video, muxer, outVideo, Long.MAX_VALUE)
                afterVideo?.invoke()
                copySamples(audio, muxer, outAudio, endUs)
                muxer.stop()
            } finally {
                video.release()
                audio.release()
                muxer?.release()
            }
        }

        private fun copySamples(extractor: MediaExtractor, muxer: MediaMuxer, track: Int, endUs: Long) {
            val buffer = ByteBuffer.allocateDirect(BUFFER_SIZE)
            val info = MediaCodec.BufferInfo()
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0 || extractor.sampleTime > endUs) break
                info.offset = 0
                info.presentationTimeUs = extractor.sampleTime
                info.flags = extractor.sampleFlags
                muxer.writeSampleData(track, buffer, info)
                extractor.advance()
            }
        }
    }
}
