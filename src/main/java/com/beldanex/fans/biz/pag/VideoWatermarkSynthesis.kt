/*
 * Lays a watermark image over a video: the video's frames fill the output (at the video's own
 * size), and the watermark, drawn into its rectangle on a transparent frame-sized layer, shows at
 * its opacity from its begin time on. Progress is 10 after setup plus up to 89 across the video;
 * the result is the output path once the file is written.
 */
package com.beldanex.fans.biz.pag

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.view.Surface
import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.DecodedFrame
import com.beldanex.fans.biz.video.media.DecoderStateListener
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.opengl.drawer.BitmapSource
import com.beldanex.fans.biz.video.opengl.drawer.IDrawer
import com.beldanex.fans.biz.video.opengl.drawer.VideoDrawer
import com.beldanex.fans.biz.video.processor.VideoProcessorMetadata
import com.beldanex.fans.biz.video.processor.VideoProcessorBase
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs inside VideoProcessorBase: startCapture adds a video drawer and a watermark drawer to the
 * renderer, the video drawer's texture readiness starts the decoder, each decoded frame is drawn
 * and encoded, and the decoder's finish ends the encoder's stream.
 */
class VideoWatermarkSynthesis(override val metadata: Metadata) : VideoProcessorBase<String>(metadata) {

    /**
     * Set in initDecoder once the video texture exists; null before then.
     */
    private var decoder: IDecoder? = null
    /**
     * Reported through progressHandler: 10 after setup, then each frame adds its share of the
     * duration times 89, so it nears 99 at the end.
     */
    private var progress = 0f

    /**
     * The sizes come from the video's metadata in start, where an unreadable value leaves 0, which
     * this check rejects.
     */
    override fun validateMetadata(metadata: VideoProcessorMetadata<String>): Boolean =
        metadata is Metadata && metadata.outputVideoWidth > 0 && metadata.outputVideoHeight > 0

    override fun startCapture() {
        val video = VideoDrawer()
        // The output size is the video's own, so the video fills the frame unscaled.
        video.setVideoSize(metadata.outputVideoWidth, metadata.outputVideoHeight)
        // Decoding needs the drawer's texture as its output surface, so it can only start from
        // this callback.
        video.onSurfaceTextureReady { initDecoder(it) }
        renderer.addDrawer(video)
        // The watermark layer is built once here at frame size and reused for every frame.
        val watermark = BitmapSource(watermarkLayer(), metadata.config.opacity)
        // beginTime is in ms and frame timestamps in µs: 1500 ms becomes 1,500,000 µs.
        val beginUs = metadata.config.beginTime * 1000
        // Forwards create and release to the watermark but gates draw, so frames before beginUs
        // show no watermark.
        renderer.addDrawer(object : IDrawer {
            override fun create(viewWidth: Int, viewHeight: Int) = watermark.create(viewWidth, viewHeight)

            override fun draw(timestampUs: Long) {
                if (timestampUs >= beginUs) watermark.draw(timestampUs)
            }

            override fun release() = watermark.release()
        })
        // Setup counts as the first 10 of the progress.
        progress = 10f
        metadata.progressHandler?.invoke(progress)
    }

    private fun watermarkLayer(): Bitmap {
        // A new ARGB_8888 bitmap is fully transparent, so only the watermark's rectangle shows
        // over the video.
        val layer = Bitmap.createBitmap(metadata.outputVideoWidth, metadata.outputVideoHeight, Bitmap.Config.ARGB_8888)
        // If the image can't be decoded, the layer stays transparent and the video passes through
        // unmarked.
        val image = BitmapFactory.decodeFile(metadata.config.uri.path) ?: return layer
        val frame = metadata.config.marginPadding
        // An empty marginPadding keeps the image's size at the top left, e.g. a 200x80 image gives
        // Rect(0, 0, 200, 80); otherwise the image is scaled into the given rectangle.
        val target = if (frame.isEmpty) Rect(0, 0, image.width, image.height) else frame
        Canvas(layer).drawBitmap(image, null, target, null)
        // The image is now drawn into the layer, so its own pixels are no longer needed.
        image.recycle()
        return layer
    }

    private fun initDecoder(texture: SurfaceTexture) {
        decoder = VideoDecoder(metadata.videoPath, null, Surface(texture)).withoutSync()
        decoder!!.setStateListener(object : DecoderStateListener {
            // Presentation time of the last frame counted for progress; frames whose time does not
            // advance add nothing.
            var lastTimestampUs = 0L

            override fun decoderFinish(decoder: BaseDecoder?) {
                // Tells the encoder no more frames come, so it can finish the file.
                getEncoder()!!.endOfStream()
            }

            override fun decodeOneFrame(decoder: BaseDecoder?, frame: DecodedFrame, timestamp: Long?) {
                // Draws at this frame's own time, which is what the watermark drawer compares with
                // beginUs.
                renderer.draw(frame.bufferInfo.presentationTimeUs)
                getEncoder()!!.encodeOneFrame(frame)
                val duration = this@VideoWatermarkSynthesis.decoder!!.duration
                if (frame.bufferInfo.presentationTimeUs > lastTimestampUs && duration > 0) {
                    // The µs step is divided by 1000 before dividing by duration, treating
                    // duration as ms: with 10,000 ms, a 33,000 µs step adds 33 / 10000 * 89, about
                    // 0.29.
                    progress += (frame.bufferInfo.presentationTimeUs - lastTimestampUs) / 1000f / duration * 89
                    metadata.progressHandler?.invoke(progress)
                    lastTimestampUs = frame.bufferInfo.presentationTimeUs
                }
            }
        })
        // Decoding runs on the Default dispatcher in the processor's scope, so frames arrive off
        // the caller's thread.
        scope.launch(Dispatchers.Default) {
            decoder!!.goOn()
            decoder!!.run()
        }
    }

    override fun onOutputReady(path: String) {
        // The base class calls this only for a file that exists and holds output.
        metadata.completionHandler?.invoke(Resource2.success(path))
    }

    data class Metadata(
        val videoPath: String,
        val config: VideoGenerator.WatermarkConfig,
        override val outputPath: String,
        override val outputVideoWidth: Int,
        override val outputVideoHeight: Int,
        override val progressHandler: ((Float) -> Unit)?,
        override val completionHandler: ((Resource2<String>) -> Unit)?
    ) : VideoProcessorMetadata<String>

    companion object {
        /**
         * Reads the video's size and starts; a failure to start is reported with code 4.
         */
        @JvmStatic
        fun start(
            videoPath: String,
            config: VideoGenerator.WatermarkConfig,
            outputPath: String,
            listener: (Resource2<String>) -> Unit
        ) {
            // A missing or non-numeric size stays 0, which validateMetadata rejects.
            var width = 0
            var height = 0
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoPath)
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            } catch (e: Exception) {
                listener(Resource2.Failure(4, "video not readable: ${e.message}"))
                return
            } finally {
                // Releases the retriever both after reading and after a failure, including the
                // early return.
                retriever.release()
            }
            try {
                // No progress handler here, so callers of start hear only the result; the listener
                // is the completion handler that onOutputReady calls on success.
                VideoWatermarkSynthesis(Metadata(videoPath, config, outputPath, width, height, null, listener)).start()
            } catch (e: Exception) {
                // A throw while starting is reported with the same code 4 as an unreadable video.
                listener(Resource2.Failure(4, "watermark synthesis not started: ${e.message}"))
            }
        }
    }
}
