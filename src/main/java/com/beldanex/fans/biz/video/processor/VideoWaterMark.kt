/*
 * Composites a second clip as a picture-in-picture window over a main video and writes the result
 * to an mp4. startSynthesis passes the metadata to prepare, which reads both videos' sizes, adds a
 * full-frame drawer and an overlay drawer to one shared renderer, then creates the encoder and
 * starts its loop. When a drawer's surface texture is available, its listener builds a decoder
 * onto it; every decoded frame from either decoder triggers a renderer swap and an encode. The
 * second decoder is only run once the first passes duration minus 100. When either decoder
 * finishes, the encoder gets end of stream, and encoder completion reports the output file through
 * the callback.
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.Rect
import android.view.Surface

import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.media.encoder.BaseEncoder
import com.beldanex.fans.biz.video.media.encoder.VideoEncoder
import com.beldanex.fans.biz.video.opengl.egl.CustomerGLRenderer
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.Resource2

import decoderlistener.DecoderStateListener
import drawer.OverlayVideoDrawer
import drawer.VideoDrawer
import encoderlistener.EncoderStateListener
import frame.Frame
import muxer.VideoMuxer

import java.io.File
import java.io.IOException

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.p0_2

/**
 * The constructor creates the cache directory and starts the muxer, so no other call is needed
 * before startSynthesis.
 */
class VideoWaterMark @Throws(IOException::class) constructor(private val metadata: VideoMetadata) {
    /**
     * 画中画的那个小窗口
     */
    private var secondDecoder: IDecoder? = null

    /**
     * 主播放器
     */
    private var firstDecoder: IDecoder? = null

    /**
     * Set in initSecondVideo; scaled and translated when its size changes, and enabled for drawing
     * on the second clip's first frame.
     */
    private var overlayLayer: OverlayVideoDrawer? = null

    /**
     * Assigned in initVideoEncoder; both decoder listeners cast it to BaseEncoder to encode frames
     * and to signal end of stream.
     */
    private var encoder: VideoEncoder? = null

    // 第一个视频的时长
    private var duration: Long = 0

    // 第一个视频 的分辨率
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0

    // 小窗口视频大小
    private var secondVideoWidth: Int = 0
    private var secondVideoHeight: Int = 0

    /**
     * Receives Loading in prepare, then either success with outputPath or Error code 3 once the
     * encoder finishes.
     */
    private var callback: ((Resource2<String>) -> Unit)? = null

    /**
     * outputMuxer is built from the value held here at construction, metadata.outputPath;
     * startSynthesis sets the same path again, and encoderFinish checks and reports it.
     */
    private var outputPath: String = metadata.outputPath

    private val scope: CoroutineScope = MainScope()
    /**
     * Shared by both drawers, bound to the encoder's surface, swapped per decoded frame and
     * stopped on encoder finish.
     */
    private val renderer: CustomerGLRenderer = CustomerGLRenderer()

    /**
     * Kotlin runs initializers in declaration order, so this runs before outputMuxer is built and
     * the directory exists when the muxer starts.
     */
    init {
        FileUtils2.ensureDirectory(File(AppCacheDirs.cacheDir()))
    }

    private val outputMuxer: VideoMuxer =
        VideoMuxer(outputPath).apply {
            start()
        }

    // 小窗视频的首帧到达前为 true
    private var pendingFirstFrame = true

    // 第一个视频接近结尾时置为 true，并开始解码第二个视频
    private var endReached: Boolean = false

    /**
     * Handed to the overlay drawer's setVolume.
     */
    private var volume: Float = 1.0f

    // 画中画小窗 ox oy width height
    private var cropRect: Rect = Rect()

    // 计算小窗位置时参照的画面分辨率
    private var canvasWidth: Int = 720
    /**
     * Used when prepare gets a null resolution.
     */
    private var canvasHeight: Int = 1560

    /**
     * Needs videoWidth and videoHeight, so it must run after readVideoSizes; the encoder's size
     * follows the first video.
     */
    @Throws(IOException::class)
    private fun initVideoEncoder() {
        val encoder: VideoEncoder =
            VideoEncoder(outputMuxer, videoWidth, videoHeight).apply { this@VideoWaterMark.encoder = this }
        renderer.setRenderMode(CustomerGLRenderer.RenderMode.RENDER_WHEN_DIRTY)
        encoder.getEncodeSurface()!!.let { renderer.setSurface(it, videoWidth, videoHeight) }
        (encoder as BaseEncoder).setStateListener(object : EncoderStateListener {
            override fun encoderFinish(encoder: BaseEncoder) {
                renderer.stop()
                // Success requires the file to exist with a length above zero; otherwise the
                // callback gets Error code 3.
                if (!File(outputPath).exists() || FileUtils2.fileLength(outputPath) <= 0) {
                    callback?.invoke(Resource2.Error(3, "VideoSynthetic videoCachePath not exits or empty"))
                } else {
                    callback?.invoke(Resource2.success(outputPath))
                }
                scope.cancel()
            }
        })

        // The finish listener is set before the run loop starts, so completion is not missed.
        scope.launch(p0_2.b()) {
            this@VideoWaterMark.encoder?.run()
        }
    }

    @Throws(IOException::class)
    fun startSynthesis() {
        // Set before prepare so the encoder-finish check uses the metadata path.
        outputPath = metadata.outputPath
        prepare(
            metadata.firstVideoPath,
            metadata.secondVideoPath,
            metadata.duration,
            metadata.cropRect,
            metadata.volume,
            metadata.resolution,
            metadata.callback
        )

    }

    /**
     * Steps are ordered: sizes first, because the drawers and the encoder read them; the first
     * drawer is added before the overlay; the encoder comes last.
     */
    @Throws(IOException::class)
    fun prepare(
        firstFilePath: String,
        secondFilePath: String,
        duration: Long,
        cropRect: Rect,
        volume: Float,
        resolution: Pair<Int, Int>?,
        callback: ((Resource2<String>) -> Unit)?
    ) {
        this@VideoWaterMark.canvasWidth = resolution?.first ?: 720
        this@VideoWaterMark.canvasHeight = resolution?.second ?: 1560
        this@VideoWaterMark.cropRect = cropRect
        // also returns the same callback, so Loading is delivered synchronously before any work
        // starts.
        this@VideoWaterMark.callback = callback.also {
            callback?.invoke(Resource2.Loading)
        }
        this@VideoWaterMark.volume = volume
        this.duration = duration
        // When the muxer finishes, only the first decoder is stopped and cleared.
        outputMuxer.setStateListener(object : VideoMuxer.MuxerStateListener {
            override fun onMuxerFinish() {
                super.onMuxerFinish()
                firstDecoder?.run {
                    stop()
                }
                firstDecoder = null
            }
        })
        readVideoSizes(firstFilePath, secondFilePath)
        initFirstVideo(firstFilePath)
        initSecondVideo(secondFilePath)
        initVideoEncoder()
    }

    private fun initSecondVideo(filePath: String) {
        val renderLayer: OverlayVideoDrawer =
            OverlayVideoDrawer().apply { this@VideoWaterMark.overlayLayer = this }.apply {
                setOnSizeChangedListener {
                    // Scale maps the clip onto the crop size, e.g. crop 360x780 over a 720x1280
                    // clip gives 0.5 and 0.609375; a zero clip size yields an infinite or NaN
                    // float, not an exception.
                    val widthScale = cropRect.width().toFloat() / secondVideoWidth.toFloat()
                    val heightScale = cropRect.height().toFloat() / secondVideoHeight.toFloat()
                    // 设置缩放
                    overlayLayer?.scale(widthScale, heightScale)
                    // 计算视频中心点与屏幕中心点的偏移
                    val centerX = canvasWidth.toFloat()
                    val centerY = canvasHeight.toFloat()
                    val cropCenterX = cropRect.centerX().toFloat()
                    val cropCenterY = cropRect.centerY().toFloat()
                    // centerX and centerY hold the full canvas size, halved here; with canvas
                    // 720x1560 and crop centre (180,390), offsets are (180-360)/720 = -0.25 and
                    // (390-780)/1560 = -0.25.
                    val offsetX = (cropCenterX - (centerX / 2f)) / centerX
                    val offsetY = (cropCenterY - (centerY / 2f)) / centerY
                    overlayLayer?.translate(offsetX, offsetY)
                }
                setVolume(volume)
                setVideoSize(secondVideoWidth, secondVideoHeight)
                // The decoder is only created once the overlay's surface texture exists, wrapped
                // in a Surface.
                setSurfaceTextureListener { surfaceTexture ->
                    val surface: Surface = Surface(surfaceTexture)
                    initSecondDecoder(filePath, surface)
                }
            }
        renderer.addDrawer(renderLayer)
    }


    /**
     * Any earlier decoder is stopped before being replaced. Its run loop is not launched here but
     * by the first decoder near its end.
     */
    private fun initSecondDecoder(filePath: String, surface: Surface) {
        secondDecoder?.run {
            this.stop()
        }
        secondDecoder =
            VideoDecoder(
                filePath, null, surface
            ).withoutSync()
        secondDecoder!!.setStateListener(object : DecoderStateListener {
            override fun decodeOneFrame(decoder: BaseDecoder?, frame: Frame, timestamp: Long?) {
                renderer.notifySwap(frame.bufferInfo.presentationTimeUs)
                (encoder as BaseEncoder).encodeOneFrame(frame)
                // The overlay stays hidden until the second clip delivers its first frame, then
                // drawing is enabled once.
                if (pendingFirstFrame) {
                    overlayLayer?.setDrawEnabled(true)
                    pendingFirstFrame = false
                }
            }

            // Either decoder finishing sends end of stream to the encoder.
            override fun decoderFinish(decoder: BaseDecoder?) {
                (encoder as BaseEncoder).endOfStream()
            }
        })
        secondDecoder!!.goOn()
    }


    /**
     * Both files are opened only to read sizes, then released.
     */
    private fun readVideoSizes(firstPlayPath: String, secondPlayPath: String) {
        val firstVideoUtils: VideoUtils = VideoUtils(firstPlayPath)
        val secondVideoUtils: VideoUtils = VideoUtils(secondPlayPath)
        videoWidth = firstVideoUtils.getWidth()
        videoHeight = firstVideoUtils.getHeight()
        secondVideoWidth = secondVideoUtils.getWidth()
        secondVideoHeight = secondVideoUtils.getHeight()
        firstVideoUtils.release()
        secondVideoUtils.release()
    }

    /**
     * Fills the frame at the first video's size; its decoder is created when the surface texture
     * arrives.
     */
    private fun initFirstVideo(filePath: String) {
        val videoLayer: VideoDrawer = VideoDrawer()
        videoLayer.setVideoSize(videoWidth, videoHeight)
        videoLayer.setSurfaceTextureListener { surfaceTexture ->
            val surface: Surface = Surface(surfaceTexture)
            initFirstDecoder(filePath, surface)
        }
        renderer.addDrawer(videoLayer)
    }

    private fun initFirstDecoder(filePath: String, surface: Surface) {
        firstDecoder?.run {
            stop()
        }
        firstDecoder =
            VideoDecoder(
                filePath, null, surface
            ).withoutSync()
        firstDecoder!!.setStateListener(object : DecoderStateListener {
            override fun decodeOneFrame(decoder: BaseDecoder?, frame: Frame, timestamp: Long?) {
                // A null timestamp counts as 0. With duration 5000, this triggers when timestamp
                // reaches 4,900,000; endReached makes the second decoder's run launch only once.
                if (((timestamp ?: 0L) / 1000.0f) >= (duration - 100) && !endReached) {
                    endReached = true
                    scope.launch(p0_2.b()) {
                        secondDecoder?.run()
                    }
                }

                // The swap uses the frame's presentationTimeUs, not the listener's timestamp
                // argument.
                renderer.notifySwap(frame.bufferInfo.presentationTimeUs)
                (encoder as BaseEncoder).encodeOneFrame(frame)
            }

            override fun decoderFinish(decoder: BaseDecoder?) {
                (encoder as BaseEncoder).endOfStream()
            }
        })

        // Unlike the second decoder, this one is run immediately after goOn.
        firstDecoder!!.goOn()

        scope.launch(p0_2.b()) {
            firstDecoder?.run()
        }

    }

}
