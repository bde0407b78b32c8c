/*
 * Crops a video to a target size by scaling decoded frames in a Drawer and passing them to the
 * encoder and muxer inherited from VideoProcessorBase. startCapture sets up the Drawer, and the
 * Drawer's surface callback starts a VideoDecoder. Each decoded frame goes to the renderer and
 * then to the encoder. Progress starts at 10 and decoding adds up to 89 more, reported through
 * the metadata's progressHandler.
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.SurfaceTexture
import android.view.Surface

import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.DecodedFrame
import com.beldanex.fans.biz.video.media.DecoderStateListener
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.opengl.drawer.VideoDrawer
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.util.Resource2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 对视频进行裁切，走的是 Encoder、Muxer 流程
 */
class VideoScaleCrop(override val metadata: ScaleCropTask) : VideoProcessorBase<String>(metadata) {

    private var decoder: IDecoder? = null

    /**
     * Raised only by forward frame timestamps, so a fully decoded clip brings it to about 99.
     */
    private var progress: Float = 0f
    override fun validateMetadata(metadata: VideoProcessorMetadata<String>): Boolean {
        return metadata is ScaleCropTask
    }

    override fun startCapture() {
        initVideo(metadata.outputVideoWidth, metadata.outputVideoHeight)
    }

    /**
     * Reports completion through the metadata's completionHandler, and does nothing when that
     * handler is null.
     */
    override fun onOutputReady(outputPath: String) {
        metadata.completionHandler?.invoke(Resource2.success(metadata.outputPath))
    }
    override fun onMuxerReady() {
        super.onMuxerReady()
        decoder?.stop()
    }
    private fun initDecoder(surfaceTexture: SurfaceTexture) {
        // The decoder draws into the drawer's texture, so it can only be created once that texture
        // exists.
        decoder = VideoDecoder(metadata.videoPath, null, Surface(surfaceTexture)).withoutSync()
        decoder!!.setStateListener(object : DecoderStateListener {

            override fun decoderFinish(decoder: BaseDecoder?) {
                // Tells the encoder that no more frames will follow, so muxing can finish.
                getEncoder()!!.endOfStream()
            }

            private var lastPresentationUs = 0L

            override fun decodeOneFrame(decoder: BaseDecoder?, frame: DecodedFrame, timestamp: Long?) {
                renderer.draw(frame.bufferInfo.presentationTimeUs)
                getEncoder()!!.encodeOneFrame(frame)
                // Repeated or earlier timestamps add nothing; for example, a 500000 µs step with a
                // decoder.duration of 10000 adds 500/10000*89 = 4.45.
                if (frame.bufferInfo.presentationTimeUs > lastPresentationUs) {
                    // Decoding accounts for 89 percent of the overall progress
                    progress = progress + (frame.bufferInfo.presentationTimeUs - lastPresentationUs) / 1000f / this@VideoScaleCrop.decoder!!.duration * 89
                    metadata.progressHandler?.invoke(progress)
                    lastPresentationUs = frame.bufferInfo.presentationTimeUs
                }
            }
        })
        // Decoding runs on Dispatchers.Default, so the surface callback returns at once.
        scope.launch(Dispatchers.Default) {
            decoder!!.goOn()
            decoder!!.run()
        }
    }

    private fun initVideo(videoWidth: Int, videoHeight: Int) {
        val drawer = VideoDrawer()
        val utils = VideoUtils(metadata.videoPath)
        val width = utils.getWidth()
        val height = utils.getHeight()
        drawer.setVideoSize(width, height)
        drawer.doOnInit {
            val sourceRatio = width.toFloat() / height
            val targetRatio = videoWidth.toFloat() / videoHeight

            // Scaling is applied only when fitting one side leaves the other side short; for
            // example, 1920x1080 into 720x1280 gives scaledHeight 405, so s = 1280/405 + 0.5 ≈
            // 3.66.
            if (sourceRatio > targetRatio) {
                val scaledHeight = height * (videoWidth.toFloat() / width)
                if (scaledHeight < videoHeight) {
                    val s = videoHeight / scaledHeight + 0.5f
                    drawer.scale(s, s)
                }
            } else {
                val scaledWidth = width * (videoHeight.toFloat() / height)
                if (scaledWidth < videoWidth) {
                    val s = videoWidth / scaledWidth + 0.5f
                    drawer.scale(s, s)
                }
            }
        }
        drawer.onSurfaceTextureReady {
            initDecoder(it)
        }
        renderer.addDrawer(drawer)
        progress = 10f
        metadata.progressHandler?.invoke(progress)
    }
}

/**
 * What VideoScaleCrop is given: the video and the output it fills at the output size.
 */
data class ScaleCropTask(
    val videoPath: String,
    override val outputPath: String,
    override val outputVideoWidth: Int,
    override val outputVideoHeight: Int,
    override val progressHandler: ((Float) -> Unit)?,
    override val completionHandler: ((Resource2<String>) -> Unit)?
) : VideoProcessorMetadata<String>
