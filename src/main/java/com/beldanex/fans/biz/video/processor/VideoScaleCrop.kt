/*
 * Crops a video to a target size by scaling decoded frames in a Drawer and passing them to the
 * encoder and muxer inherited from VideoProcessorBase. startCapture sets up the Drawer, and the
 * Drawer's surface callback starts a VideoDecoder. Each decoded frame goes to the renderer and
 * then to the encoder. Progress starts at 10 and decoding adds up to 89 more, reported through
 * metadata.d().
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.SurfaceTexture
import android.view.Surface

import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.util.Resource2

import b5.MetadataSource
import c5.DecodedFrame
import d5.StateListener
import i5.Drawer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 对视频进行裁切，走的是 Encoder、Muxer 流程
 */
class VideoScaleCrop(private val metadata4 : AssetListAdapter) : VideoProcessorBase<String>(metadata4) {
    override fun getMetadata() = metadata4

    private var decoder: IDecoder? = null

    /**
     * Raised only by forward frame timestamps, so a fully decoded clip brings it to about 99.
     */
    private var progress: Float = 0f
    override fun validateMetadata(metadata: MetadataSource<String>): Boolean {
        return metadata is AssetListAdapter
    }

    override fun startCapture() {
        initVideo(metadata.b(), metadata.a())
    }

    /**
     * Reports completion through the metadata.e() callback, and does nothing when that callback is
     * null.
     */
    override fun onOutputReady(outputPath: String) {
        metadata.e()?.invoke(Resource2.c(metadata.c()))
    }
    override fun onMuxerReady() {
        super.onMuxerReady()
        decoder?.stop()
    }
    private fun initDecoder(surfaceTexture: SurfaceTexture) {
        // The decoder draws into the drawer's texture, so it can only be created once that texture
        // exists.
        decoder = VideoDecoder(metadata.f(), null, Surface(surfaceTexture)).withoutSync()
        decoder!!.setStateListener(object : StateListener {

            override fun onStart(decoder: BaseDecoder?) {
                super.onStart(decoder)
            }

            override fun onEnd(decoder: BaseDecoder?) {
                // Tells the encoder that no more frames will follow, so muxing can finish.
                encoder!!.endOfStream()
            }

            override fun onPause(decoder: BaseDecoder?) {
                super.onPause(decoder)
            }

            override fun onResume(decoder: BaseDecoder?) {
                super.onResume(decoder)
            }

            private var lastPresentationUs = 0L

            override fun onFrame(decoder: BaseDecoder?, frame: DecodedFrame, timeUs: Long?) {
                renderer.d(frame.info.presentationTimeUs)
                encoder!!.encodeOneFrame(frame)
                // Repeated or earlier timestamps add nothing; for example, a 500000 µs step with a
                // decoder.duration of 10000 adds 500/10000*89 = 4.45.
                if (frame.info.presentationTimeUs > lastPresentationUs) {
                    // Decoding accounts for 89 percent of the overall progress
                    progress = progress + (frame.info.presentationTimeUs - lastPresentationUs) / 1000f / this@VideoScaleCrop.decoder!!.duration * 89
                    metadata.d()?.invoke(progress)
                    lastPresentationUs = frame.info.presentationTimeUs
                }
            }

            override fun onError(decoder: BaseDecoder?, msg: String) {
                super.onError(decoder, msg)
            }
        })
        // Decoding runs on Dispatchers.Default, so the surface callback returns at once.
        scope.launch(Dispatchers.Default) {
            decoder!!.goOn()
            decoder!!.run()
        }
    }

    private fun initVideo(videoWidth: Int, videoHeight: Int) {
        val drawer = Drawer()
        val utils = VideoUtils(metadata.f())
        val width = utils.width
        val height = utils.height
        drawer.setSize(width, height)
        drawer.setOnReady {
            val sourceRatio = width.toFloat() / height
            val targetRatio = videoWidth.toFloat() / videoHeight

            // Scaling is applied only when fitting one side leaves the other side short; for
            // example, 1920x1080 into 720x1280 gives scaledHeight 405, so s = 1280/405 + 0.5 ≈
            // 3.66.
            if (sourceRatio > targetRatio) {
                val scaledHeight = height * (videoWidth.toFloat() / width)
                if (scaledHeight < videoHeight) {
                    val s = videoHeight / scaledHeight + 0.5f
                    drawer.setScale(s, s)
                }
            } else {
                val scaledWidth = width * (videoHeight.toFloat() / height)
                if (scaledWidth < videoWidth) {
                    val s = videoWidth / scaledWidth + 0.5f
                    drawer.setScale(s, s)
                }
            }
        }
        drawer.setOnSurfaceAvailable{
            initDecoder(it)
        }
        renderer.setDrawer(drawer)
        progress = 10f
        metadata.d()?.invoke(progress)
    }
}
