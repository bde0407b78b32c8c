/*
 * Composites a video onto a still image and encodes the result. The image is wrapped as a bitmap
 * source and added to the renderer first, then a drawer for the video frames, which is scaled and
 * moved to fit the watermark rectangle. Once that drawer's surface texture exists, initDecoder
 * starts decoding into it. Each decoded frame is rendered and encoded, and the end of decoding
 * ends the encoder stream. Progress starts at 10 after setup and grows by up to 89 more across the
 * video's duration.
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.DecodedFrame
import com.beldanex.fans.biz.video.media.DecoderStateListener
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.opengl.drawer.BitmapSource
import com.beldanex.fans.biz.video.opengl.drawer.VideoDrawer
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoOnImageWatermark(override val metadata: VideoOnImageWatermarkMetadata) :
    VideoProcessorBase<String>(metadata) {

    var decoder: IDecoder? = null
    private var progress = 0f

    /**
     * Accepts only VideoOnImageWatermarkMetadata; any other VideoProcessorMetadata is rejected.
     */
    override fun validateMetadata(metadata: VideoProcessorMetadata<String>): Boolean {

        return metadata is VideoOnImageWatermarkMetadata

    }

    override fun startCapture() {

        val drawer = VideoDrawer()
        // The video is opened only to read its dimensions and is released at once, before decoding
        // begins.
        val utils = VideoUtils(metadata.videoPath)
        val width = utils.getWidth()
        val height = utils.getHeight()
        utils.release()

        drawer.setVideoSize(width, height)
        drawer.doOnInit {

            val rect = metadata.watermarkFrame
            val size = ImageUtils.getSize(metadata.imagePath)
            // The scale is derived from widths alone and applied to both axes, so the image keeps
            // its aspect ratio; for example, a 200-wide rectangle over a 400-wide image gives 0.5.
            val scale = rect.width() / size[0].toFloat()
            drawer.scale(scale, scale)
            val w = size[0].toFloat()
            val h = size[1].toFloat()
            val centerX = rect.centerX().toFloat()
            val centerY = rect.centerY().toFloat()
            // The offset from the image centre to the rectangle centre is given as a fraction of
            // the image size; for example, a centre of (300,200) with a 400x200 image gives (0.25,
            // 0.5).
            drawer.translate((centerX - w / 2) / w, (centerY - h / 2) / h)
        }
        // Decoding needs the drawer's texture as its output surface, so it can only start from
        // this callback.
        drawer.onSurfaceTextureReady {
            initDecoder(it)
        }
        val bitmap = BitmapFactory.decodeFile(metadata.imagePath)
        val source = BitmapSource(bitmap!!)
        renderer.addDrawer(source)
        renderer.addDrawer(drawer)

        // Setup counts as the first 10 points of progress.
        progress = 10f
        metadata.progressHandler?.invoke(progress)
    }

    override fun onOutputReady(outputPath: String) {
        metadata.completionHandler?.invoke(Resource2.success(metadata.outputPath))
    }

    fun initDecoder(texture: SurfaceTexture) {

        // Decoded frames go straight to a Surface wrapping the drawer's texture.
        decoder = VideoDecoder(metadata.videoPath, null, Surface(texture)).withoutSync()
        decoder!!.setStateListener(object : DecoderStateListener {
            // Holds the highest presentation time seen so far, in microseconds.
            var lastTimestampUs = 0L
            override fun decoderFinish(decoder: BaseDecoder?) {
                // When decoding finishes, the encoder's stream is closed.
                getEncoder()!!.endOfStream()
            }

            override fun decodeOneFrame(
                decoder: BaseDecoder?, frame: DecodedFrame, timestamp: Long?
            ) {

                logDebug(
                    "VideoProcessorBase",
                    "VideoOnImageWaterMark decodeOneFrame: currentTimestampMills ${timestamp!! / 1000}" +
                            "frame.bufferInfo.presentationTimeUs ${frame.bufferInfo.presentationTimeUs}"
                )
                renderer.draw(frame.bufferInfo.presentationTimeUs)
                getEncoder()!!.encodeOneFrame(frame)
                // Only timestamps that move forward add progress. The microsecond delta is turned
                // into milliseconds and divided by the duration; for example, 500000 µs over 10000
                // ms gives 0.05 × 89 = 4.45.
                if (frame.bufferInfo.presentationTimeUs > lastTimestampUs) {
                    // Decoding adds up to 89 points on top of the initial 10.
                    progress += ((frame.bufferInfo.presentationTimeUs - lastTimestampUs) / 1000f) /
                            this@VideoOnImageWatermark.decoder!!.duration * 89
                    metadata.progressHandler?.invoke(progress)
                    lastTimestampUs = frame.bufferInfo.presentationTimeUs
                }
            }

        })

        // goOn is called before run, off the main thread: run decodes the whole video.
        scope.launch(Dispatchers.Default) {
            decoder!!.goOn()
            decoder!!.run()
        }
    }


    /**
     * The video and image paths plus the watermark rectangle sit alongside the standard output and
     * handler fields.
     */
    data class VideoOnImageWatermarkMetadata(
        val videoPath: String,
        val imagePath: String,
        val watermarkFrame: Rect,
        override val outputPath: String,
        override val outputVideoWidth: Int,
        override val outputVideoHeight: Int,
        override val progressHandler: ((Float) -> Unit)?,
        override val completionHandler: ((Resource2<String>) -> Unit)?
    ) : VideoProcessorMetadata<String>

}
