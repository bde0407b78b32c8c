/*
 * Renders a PAG composition into an MPEG-4 video. synthesize draws the composition frame by frame
 * into the input surface of an H.264 encoder (MediaEncoderConfig), writes the encoded frames to a
 * video file in the output dir, then, when an audio path is given, copies that audio into a final
 * file beside the video, cut to the video's length. Each step is reported to the listener as a
 * PagSynthesisEvent, ending in Finished with the output path or Failed with the reason; the run is
 * tracked as a "pag_synthesis" event with the biz type and the AIGC init id.
 */
package com.beldanex.fans.biz.aigc.pag

import android.media.MediaCodec
import android.media.MediaMuxer
import com.beldanex.fans.biz.video.processor.VideoAudioMerger
import com.beldanex.fans.util.UniqueNameUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import kotlinx.coroutines.CancellationException
import org.libpag.PAGFile
import org.libpag.PAGPlayer
import org.libpag.PAGSurface

class PagSynthesisState {

    sealed class PagSynthesisEvent {
        object Idle : PagSynthesisEvent()
        object Exporting : PagSynthesisEvent()
        class Progress(val value: Int) : PagSynthesisEvent()
        class ExportSuccess(val path: String) : PagSynthesisEvent()
        object AudioProcessing : PagSynthesisEvent()
        class Finished(val path: String) : PagSynthesisEvent()
        class Failed(val message: String, val cause: Throwable? = null) : PagSynthesisEvent()
    }

    /**
     * Runs on the caller's thread until the video is written; call it off the main thread.
     */
    fun synthesize(
        pagFile: PAGFile,
        outDir: String,
        audioPath: String?,
        bizType: String,
        aigcInitId: String?,
        listener: (PagSynthesisEvent) -> Unit
    ) {
        listener(PagSynthesisEvent.Idle)
        val startTime = System.currentTimeMillis()
        File(outDir).mkdirs()
        val videoPath = File(outDir, UniqueNameUtil.generate() + ".mp4").path
        try {
            listener(PagSynthesisEvent.Exporting)
            val durationUs = exportVideo(pagFile, videoPath) { listener(PagSynthesisEvent.Progress(it)) }
            listener(PagSynthesisEvent.ExportSuccess(videoPath))
            var outPath = videoPath
            if (!audioPath.isNullOrEmpty()) {
                listener(PagSynthesisEvent.AudioProcessing)
                outPath = File(outDir, UniqueNameUtil.generate() + ".mp4").path
                VideoAudioMerger.mux(videoPath, audioPath, outPath, durationUs)
                File(videoPath).delete()
            }
            track(bizType, aigcInitId, 0, "", System.currentTimeMillis() - startTime)
            listener(PagSynthesisEvent.Finished(outPath))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            File(videoPath).delete()
            val message = e.message ?: e.javaClass.simpleName
            track(bizType, aigcInitId, -1, message, System.currentTimeMillis() - startTime)
            listener(PagSynthesisEvent.Failed(message, e))
        }
    }

    /**
     * Encodes every frame of the composition and answers the video's length in microseconds.
     */
    private fun exportVideo(pagFile: PAGFile, outPath: String, onProgress: (Int) -> Unit): Long {
        val encoder = MediaEncoderConfig.createCodec(pagFile.width(), pagFile.height())
            ?: throw IllegalStateException("no H.264 encoder: ${MediaEncoderConfig.errorLog}")
        val frameRate = MediaEncoderConfig.frameRate
        val frameCount = maxOf(1, (pagFile.duration() * frameRate / 1_000_000L).toInt())
        val inputSurface = encoder.createInputSurface()
        val pagSurface = PAGSurface.FromSurface(inputSurface)
            ?: run {
                encoder.release()
                inputSurface.release()
                throw IllegalStateException("pag surface unavailable")
            }
        val player = PAGPlayer()
        player.setSurface(pagSurface)
        player.setComposition(pagFile)
        val muxer = try {
            MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: Throwable) {
            encoder.release()
            player.release()
            pagSurface.release()
            inputSurface.release()
            throw e
        }
        val drain = EncoderDrain(encoder, muxer, frameRate)
        try {
            encoder.start()
            for (frame in 0 until frameCount) {
                player.setProgress(frame.toDouble() / frameCount)
                if (!player.flush()) {
                    throw IllegalStateException("pag frame $frame not rendered")
                }
                drain.drain(false)
                onProgress((frame + 1) * 100 / frameCount)
            }
            encoder.signalEndOfInputStream()
            drain.drain(true)
        } finally {
            runCatching { encoder.stop() }
            encoder.release()
            player.release()
            pagSurface.release()
            inputSurface.release()
            runCatching { if (drain.started) muxer.stop() }
            muxer.release()
        }
        return frameCount * 1_000_000L / frameRate
    }

    /**
     * Writes the encoder's output to the muxer, starting it once the output format is known. The
     * surface gives no timestamps of its own, so each frame is stamped by its index.
     */
    private class EncoderDrain(val encoder: MediaCodec, val muxer: MediaMuxer, val frameRate: Int) {
        var started = false
        private var track = -1
        private var frameIndex = 0L
        private val info = MediaCodec.BufferInfo()

        fun drain(toEnd: Boolean) {
            while (true) {
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!toEnd) return
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.outputFormat)
                    muxer.start()
                    started = true
                } else if (index >= 0) {
                    val buffer = encoder.getOutputBuffer(index)
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        info.size = 0
                    }
                    if (buffer != null && info.size > 0 && started) {
                        info.presentationTimeUs = frameIndex++ * 1_000_000L / frameRate
                        muxer.writeSampleData(track, buffer, info)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    private fun track(bizType: String, aigcInitId: String?, code: Int, message: String, timeCost: Long) {
        logDebug(TAG, "synthesis $bizType/$aigcInitId code=$code $message ($timeCost ms)")
        MPLogger.event(
            "pag_synthesis", bizType, mapOf(
                "aigcInitId" to (aigcInitId ?: ""), "code" to code.toString(),
                "message" to message, "timeCost" to timeCost.toString()
            )
        )
    }

    companion object {
        private const val TAG = "PagSynthesisState"
        private const val TIMEOUT_US = 10_000L
    }
}
