/*
 * Re-encodes a video into an MPEG-4 file and copies its audio track alongside, and it can also
 * read or check a video track's metadata. processVideo returns at once and does its work in a
 * background coroutine. That coroutine opens one extractor for video and another for audio, and it
 * shares one MediaMuxer between the encoder and the audio processor. The decoder, encoder and
 * audio processor run as three concurrent jobs, linked by rendezvous channels and a shared done
 * flag. After all three finish, the muxer is stopped, the output is measured, and success is
 * posted on the main thread, while any thrown error goes through CoroutineErrorHandler to onError.
 */
package com.beldanex.fans.codec

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

object MediaProcess {

    /**
     * Installed as the exception handler of processVideo's scope, it logs the failure and passes
     * its text to the callback, doing nothing further when the callback is null.
     */
    class CoroutineErrorHandler(
        key: CoroutineExceptionHandler.Key,
        private val callback: ProcessCallback?
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AudioLogger.log("视频处理出错：$exception")
            // Launches on GlobalScope rather than the failed scope, and Main.immediate runs the
            // callback without redispatching when already on the main thread.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback?.onError(exception.toString())
            }
        }
    }

    /**
     * Reads the video track's format and returns its width, height, duration and file size, with a
     * missing key giving 0. Width and height are swapped for a 90 or 270 degree rotation, so a
     * stored 1920x1080 track with rotation 90 is reported as 1080x1920.
     */
    fun readVideoInfo(path: String): VideoInfo2 {
        val extractor = MediaExtractor()
        try {
        extractor.setDataSource(path)
        val videoTrack = AudioLogger.findTrack(extractor, false)
        extractor.selectTrack(videoTrack)
        val format = extractor.getTrackFormat(videoTrack)
        var width = if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            format.getInteger(MediaFormat.KEY_WIDTH)
        } else 0
        var height = if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            format.getInteger(MediaFormat.KEY_HEIGHT)
        } else 0
        // A portrait rotation swaps the displayed width and height
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            val rotation = format.getInteger(MediaFormat.KEY_ROTATION)
            if (rotation == 90 || rotation == 270) {
                val tmp = width
                width = height
                height = tmp
            }
        }
        val time = if (format.containsKey(MediaFormat.KEY_DURATION)) {
            format.getLong(MediaFormat.KEY_DURATION)
        } else 0L
        // A missing file gives a size of 0 rather than an exception.
        val fileSize = if (File(path).exists()) File(path).length() else 0L
        return VideoInfo2(width, height, time, fileSize)
        } finally {
            extractor.release()
        }
    }

    /**
     * Returns true only when the path is non-empty, the file exists, and its video track format
     * has both width and height. Any throwable, whether from a require or from the extractor, is
     * turned into false.
     */
    fun isValidVideo(path: String): Boolean {
        var extractor: MediaExtractor? = null
        return try {
            require(path.isNotEmpty() && File(path).exists()) { "video not exist" }
            extractor = MediaExtractor()
            extractor.setDataSource(path)
            val videoTrack = AudioLogger.findTrack(extractor, false)
            extractor.selectTrack(videoTrack)
            val format = extractor.getTrackFormat(videoTrack)
            require(format.containsKey(MediaFormat.KEY_WIDTH)) { "video width is null" }
            require(format.containsKey(MediaFormat.KEY_HEIGHT)) { "video height is null" }
            true
        } catch (e: Throwable) {
            "video not suitable: $e"
            false
        } finally {
            // Runs on every path, and the safe call covers a failure before the extractor was
            // created.
            extractor?.release()
        }
    }

    fun processVideo(config: DecodeConfig, callback: ProcessCallback?) {
        val errorHandler = CoroutineErrorHandler(CoroutineExceptionHandler, callback)
        // The three jobs below run in a nested scope under the launch, so one failing cancels the
        // others, and all of them have ended before the resources are released.
        val parentContext = Dispatchers.Default + SupervisorJob() + errorHandler
        val coroutineScope = CoroutineScope(parentContext)
        coroutineScope.launch {
            // A failed require throws inside the launch, so it reaches the error handler and the
            // callback's onError.
            require(config.inputPath.isNotEmpty() && File(config.inputPath).exists()) { "video not exist" }
            val extractor = MediaExtractor()
            coroutineContext[Job]?.invokeOnCompletion { extractor.release() }
            extractor.setDataSource(config.inputPath)
            val videoTrack = AudioLogger.findTrack(extractor, false)
            extractor.selectTrack(videoTrack)
            val format = extractor.getTrackFormat(videoTrack)
            require(format.containsKey(MediaFormat.KEY_WIDTH)) { "get video width is null" }
            require(format.containsKey(MediaFormat.KEY_HEIGHT)) { "get video height is null" }

            "原视频信息：width=${format.getInteger(MediaFormat.KEY_WIDTH)}, " +
                        "height=${format.getInteger(MediaFormat.KEY_HEIGHT)}, " +
                        "rotate=${
                            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                                format.getInteger(MediaFormat.KEY_ROTATION)
                            } else ""
                        }"
            "处理参数：$config"

            val outputFile = File(config.outputPath)
            // The parent directory is created only when the output file does not yet exist, so the
            // muxer can open the path.
            if (!outputFile.exists()) {
                outputFile.parentFile?.mkdirs()
            }

            val audioExtractor = MediaExtractor()
            coroutineContext[Job]?.invokeOnCompletion { audioExtractor.release() }
            audioExtractor.setDataSource(config.inputPath)
            val audioTrack = AudioLogger.findTrack(audioExtractor, true)
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack)
            }

            val muxer = MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Stays 0 when the input has no audio track, because the muxer track is added only for
            // a non-negative index.
            var audioTrackIndex = 0
            if (audioTrack >= 0) {
                audioTrackIndex = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack))
            }

            // Errors are logged and swallowed here, so a failed stop cannot replace the exception
            // already being rethrown from the block above.
            fun release() {
                try {
                    muxer.stop()
                } catch (e: Exception) {
                    AudioLogger.log("release resource error: $e")
                }
                try {
                    muxer.release()
                    extractor.release()
                } catch (e: Exception) {
                    AudioLogger.log("release resource error: $e")
                }
            }

            // Shared by the decoder and the encoder.
            val isDone = AtomicBoolean(false)
            // Decoder, encoder and audio processor hand work to each other over these channels
            val audioChannel = Channel<Boolean>(Channel.RENDEZVOUS)
            val encodeChannel = Channel<Unit>(Channel.RENDEZVOUS)
            val encoder = VideoEncoder(
                extractor,
                muxer,
                config,
                videoTrack,
                isDone,
                audioChannel,
                encodeChannel
            )
            val decoder = VideoDecoder(extractor, videoTrack, config, isDone, encodeChannel)
            val audioHandler = AudioProcesser(audioExtractor, muxer, audioTrackIndex, audioChannel)
            try {
                kotlinx.coroutines.coroutineScope {
                val decode = async {
                    decoder.run()
                }
                val encode = async {
                    encoder.run()
                }
                val audio = async {
                    audioHandler.run()
                }
                val start = System.currentTimeMillis()
                // Waits in order and rethrows the first job failure, which the catch logs and then
                // rethrows to the handler.
                decode.await()
                encode.await()
                audio.await()
                AudioLogger.log(String.format("总耗时%dms", System.currentTimeMillis() - start))
                }
            } catch (e: Exception) {
                AudioLogger.log("catch error: $e")
                throw e
            } finally {
                AudioLogger.log("release resource")
                release()
            }
            // Runs only after release, so the muxer has finished writing the file before it is
            // measured.
            val info = readVideoInfo(config.outputPath)
            withContext(Dispatchers.Main.immediate) {
                callback?.onSuccess(config.outputPath, info)
            }
        }
    }
}
