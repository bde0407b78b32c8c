/*
 * Builds a video that plays the source clip, blends it into a still image over the clip's last
 * transitionDuration milliseconds, and then holds the image for imageDuration before ending the
 * stream. startCapture calls initVideo, which adds three drawers to the renderer: a texture for
 * the decoded video, the cropped and scaled image, and the MergeDrawer that blends them. Once the
 * texture's SurfaceTexture is available, initFirstDecoder starts a decoder that renders into it.
 * Each decoded frame advances the blend, reports progress, and is drawn and encoded. At end of
 * stream a coroutine draws the image tail and closes the encoder, and onMuxerReady stops the
 * decoders.
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.view.Surface
import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.DecodedFrame
import com.beldanex.fans.biz.video.media.DecoderStateListener
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.opengl.drawer.BitmapSource
import com.beldanex.fans.biz.video.opengl.drawer.MergeDrawer
import com.beldanex.fans.biz.video.opengl.drawer.VideoDrawer
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class VideoImageMerger(override val metadata: ImageMergeTask) : VideoProcessorBase<String>(metadata) {
    private var firstDecoder: IDecoder? = null
    private var secondDecoder: IDecoder? = null
    /**
     * Blend fraction for mergeDrawer. It grows from 0 only while frames fall inside the transition
     * window.
     */
    var progress = 0f
    /**
     * Largest frame timestamp seen so far, in milliseconds. Progress steps are measured from it.
     */
    private var startTimeMillis = 0L
    /**
     * Overall percentage sent to onProgress: 10 after setup, up to about 39 more during the video,
     * and up to 50 more during the image tail.
     */
    private var frameProgress =0f
    /**
     * Lazy, so it is first built and sized inside initVideo.
     */
    private val mergeDrawer by lazy {
        MergeDrawer().apply {
            setSize(metadata.outputVideoWidth, metadata.outputVideoHeight)
        }
    }

    override fun validateMetadata(metadata: VideoProcessorMetadata<String>): Boolean {
        return metadata is ImageMergeTask
    }

    override fun onOutputReady(outputPath: String) {
        metadata.completionHandler?.invoke(Resource2.success(metadata.outputPath))
    }

    override fun onMuxerReady() {
        super.onMuxerReady()
        firstDecoder?.stop()
        secondDecoder?.stop()
    }

    override fun startCapture() {
        initVideo(metadata.outputVideoWidth, metadata.outputVideoHeight)
    }

    /**
     * Crops the image to the target aspect ratio around its centre, then scales it. For example, a
     * 720x1280 target has ratio 0.5625; a 1920x1080 image gives adaptWidth 607.5, so a 607x1080
     * region starting at x=656 is kept and scaled to 720x1280.
     */
    private fun loadScaledBitmap(width: Int, height: Int): Bitmap {
        val expectedRatio = width * 1f / height
        // 先按目标宽高比居中裁剪，再缩放到目标尺寸
        val croppedBitmap = ImageUtils.getSize(metadata.imagePath).let {
            val oriWidth = it[0]
            val oriHeight = it[1]
            if (oriWidth > oriHeight) {
                var adaptWidth = oriHeight * expectedRatio
                var adaptHeight = oriHeight.toFloat()
                // The target is wider than the image, so the crop fits the full width and cuts the
                // height instead.
                if (adaptWidth > oriWidth) {
                    adaptHeight = oriWidth / expectedRatio
                    adaptWidth = oriWidth.toFloat()
                }

                val startX = abs(oriWidth - adaptWidth) / 2
                val startY = abs(oriHeight - adaptHeight) / 2
                ImageUtils.clip(
                    BitmapFactory.decodeFile(metadata.imagePath),
                    startX.toInt(),
                    startY.toInt(),
                    adaptWidth.toInt(),
                    adaptHeight.toInt()
                )
            } else {
                var adaptWidth = oriWidth.toFloat()
                var adaptHeight = oriWidth / expectedRatio
                // For example, a 1080x1920 image with a 16:9 target gives adaptHeight 607.5, which
                // fits, so a 1080x607 strip starting at y=656 is kept.
                if (adaptHeight > oriHeight) {
                    adaptWidth = expectedRatio * oriHeight
                    adaptHeight = oriHeight.toFloat()
                }

                val startX = abs(oriWidth - adaptWidth) / 2
                val startY = abs(oriHeight - adaptHeight) / 2
                ImageUtils.clip(
                    BitmapFactory.decodeFile(metadata.imagePath),
                    startX.toInt(),
                    startY.toInt(),
                    adaptWidth.toInt(),
                    adaptHeight.toInt()
                )
            }
        }
        return croppedBitmap.let {
            ImageUtils.scale(it, width, height)!!
        }
    }

    private fun initFirstDecoder(
        surfaceTexture: SurfaceTexture
    ) {
        // The decoder is created only once the texture is available, and it renders straight into
        // that surface.
        firstDecoder =
            VideoDecoder(metadata.videoPath, null, Surface(surfaceTexture)).withoutSync()
        firstDecoder!!.setStateListener(object : DecoderStateListener {
            override fun decoderFinish(decoder: BaseDecoder?) {
            }

            override fun decodeOneFrame(decoder: BaseDecoder?, frame: DecodedFrame, timestamp: Long?) {
                // 视频末尾的过渡区间起点（毫秒）
                val mergeStartMillis = firstDecoder!!.duration - metadata.transitionDuration
                // Converts the callback timestamp from microseconds to milliseconds; the timestamp
                // must not be null.
                val currentTimestampMills = timestamp!! / 1000
                // For example, with a 10000 ms clip and a 2000 ms transition, the window starts at
                // 8000; a frame at 8033 following one at 8000 adds 33/2000 = 0.0165.
                if (currentTimestampMills > mergeStartMillis && currentTimestampMills > startTimeMillis) {
                    progress = progress + (currentTimestampMills - startTimeMillis).toFloat() / (firstDecoder!!.duration - mergeStartMillis)
                    mergeDrawer.setProgress(progress)
                }

                logDebug(TAG, "VideoImageMerger decodeOneFrame: currentTimestampMills $currentTimestampMills progress $progress frame.bufferInfo.presentationTimeUs ${frame.bufferInfo.presentationTimeUs}")
                // Matches only when the flags equal end-of-stream exactly, not when it is combined
                // with other flags.
                if (frame.bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    // 视频结束后每 333ms 推进一次画面时间，图片时长结束后写入最后一帧并结束编码
                    scope.launch {
                        // For example, imageDuration 3000 gives 9 tail frames, and each adds 50/9
                        // ≈ 5.56 to the reported progress.
                        val endFrameCount = (metadata.imageDuration / 333).toInt()
                        val videoDurationUs = firstDecoder!!.duration * 1000
                        for (i in 0 until endFrameCount) {
                            delay(333)
                            frameProgress = frameProgress + 1f/endFrameCount*50
                            metadata.progressHandler?.invoke(frameProgress)
                            // Tail timestamps continue after the video, at the clip duration in
                            // microseconds plus i × 333000.
                            renderer.draw(i * 333L * 1000L + videoDurationUs)
                        }
                        // The end-of-stream frame is encoded only after all tail frames have been
                        // drawn, and the encoder is closed after it.
                        getEncoder()!!.encodeOneFrame(frame)
                        getEncoder()!!.endOfStream()
                    }
                    // Skips the normal draw and encode for the end-of-stream frame; the coroutine
                    // handles it.
                    return
                } else if (currentTimestampMills > startTimeMillis) {
                    // The video share is 39 percent. For example, a 33 ms step in a 10000 ms clip
                    // adds 0.1287.
                    frameProgress = frameProgress + (currentTimestampMills - startTimeMillis).toFloat() / firstDecoder!!.duration * 39
                    metadata.progressHandler?.invoke(frameProgress)
                }

                // Keeps the maximum, so repeated or earlier timestamps never add negative
                // progress.
                startTimeMillis = if (currentTimestampMills > startTimeMillis) currentTimestampMills else startTimeMillis
                renderer.draw(frame.bufferInfo.presentationTimeUs)
                getEncoder()!!.encodeOneFrame(frame)
            }
        })

        scope.launch(Dispatchers.Default) {
            // goOn is called before run, which then drives the decode loop on the Default
            // dispatcher.
            firstDecoder!!.goOn()
            firstDecoder!!.run()
        }
    }

    private fun initVideo(
        width: Int,
        height: Int,
    ) {
        val textureRequest = VideoDrawer().apply {
            setVideoSize(width, height)
            onSurfaceTextureReady { sf -> initFirstDecoder(sf) }
        }
        // Drawers are added in this order: video texture, then the image, then the blend.
        renderer.addDrawer(textureRequest)

        val textureBitmap = loadScaledBitmap(width, height)
        BitmapSource(textureBitmap).apply { renderer.addDrawer(this) }

        renderer.addDrawer(mergeDrawer)

        frameProgress = 10f
        metadata.progressHandler?.invoke(frameProgress)
    }

    companion object {
        private const val TAG = "VideoProcessorBase"
    }
}

/**
 * What VideoImageMerger is given: the video, the image it ends on, how long (ms) the blend and the
 * image's hold last, and the output.
 */
data class ImageMergeTask(
    val videoPath: String,
    val imagePath: String,
    val transitionDuration: Long,
    val imageDuration: Long,
    override val outputPath: String,
    override val outputVideoWidth: Int,
    override val outputVideoHeight: Int,
    override val progressHandler: ((Float) -> Unit)?,
    override val completionHandler: ((Resource2<String>) -> Unit)?
) : VideoProcessorMetadata<String>
