/*
 * Renders into a video file: start() checks the metadata, creates the output's parent directory
 * and reports loading. It then starts a VideoMuxer at the output path, calls the subclass's
 * startCapture(), and builds a VideoEncoder that writes into that muxer and whose input surface
 * the shared renderer draws onto. The encoder runs on Dispatchers.Default, launched from a
 * MainScope. When it finishes, the file is checked and, if it holds output, onOutputReady() is
 * called.
 */
package com.beldanex.fans.biz.video.processor

import com.beldanex.fans.biz.video.media.encoder.BaseEncoder
import com.beldanex.fans.biz.video.media.encoder.EncoderStateListener
import com.beldanex.fans.biz.video.media.encoder.VideoEncoder
import com.beldanex.fans.biz.video.media.muxer.VideoMuxer
import com.beldanex.fans.biz.video.opengl.egl.CustomerGLRenderer
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.Resource2

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Renders inputs into the video file at the metadata's output path.
 */
abstract class VideoProcessorBase<T>(open val metadata: VideoProcessorMetadata<T>) {

    /**
     * Created on first access, so startCapture() and initAndStartVideoEncoder() work with the same
     * renderer instance.
     */
    private val rendererLazy: Lazy<CustomerGLRenderer> = lazy {
        CustomerGLRenderer()
    }

    private val scopeLazy: Lazy<CoroutineScope> = lazy {
        MainScope()
    }

    /**
     * Assigned only in start(); initAndStartVideoEncoder() reads it, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var muxer: VideoMuxer

    private var encoder: VideoEncoder? = null

    val renderer: CustomerGLRenderer get() = rendererLazy.value

    val scope: CoroutineScope get() = scopeLazy.value

    @Throws(IOException::class)
    open fun start() {
        // On invalid metadata, failure code -1000 is reported and nothing is created: no
        // directory, muxer or encoder.
        if (validateMetadata(metadata) == false) {
            metadata.completionHandler?.invoke(Resource2.Failure(-1000, "metadata is invalid"))
            return
        }
        // make dir
        FileUtils2.prepareDir(File(metadata.outputPath).parent)
        //loading
        metadata.completionHandler?.invoke(Resource2.Loading)
        //Muxer init
        muxer = VideoMuxer(metadata.outputPath).also { muxer ->
            muxer.start()
        }
        // The listener is set after muxer.start() and forwards the muxer's onStarted to the
        // onMuxerReady() hook.
        muxer.setListener(object : VideoMuxer.Listener {
            override fun onStarted() {
                super.onStarted()
                // notify subclasses once the muxer is ready
                onMuxerReady()
            }

            override fun onStopped() {
                super.onStopped()
            }
        })
        // Capture starts before the encoder exists, so its surface is not yet attached to the
        // renderer at that point.
        startCapture()
        initAndStartVideoEncoder()
    }

    abstract fun validateMetadata(metadata: VideoProcessorMetadata<T>): Boolean

    fun getEncoder() = encoder

    /**
     * start capture
     *
     */
    abstract fun startCapture()

    /**
     * initAndStartVideoEncoder
     */
    @Throws(IOException::class)
    fun initAndStartVideoEncoder() {
        // VideoEncoder init
        encoder = VideoEncoder(
                muxer = muxer,
                width = metadata.outputVideoWidth,
                height = metadata.outputVideoHeight
        )
        // The renderer draws only when marked dirty rather than continuously.
        renderer.setRenderMode(CustomerGLRenderer.RenderMode.RENDER_WHEN_DIRTY)
        //init renderer
        renderer.setSurface(encoder!!.encodeSurface!!, metadata.outputVideoWidth, metadata.outputVideoHeight)
        encoder!!.setStateListener(object : EncoderStateListener {
            override fun onFinished(encoder: BaseEncoder) {
                renderer.stopRender()
                // Success means the file exists with a size above 0, which reports progress 100
                // and runs onOutputReady; otherwise only failure code 3 is reported.
                if (File(metadata.outputPath).exists() && FileUtils2.fileSize(metadata.outputPath) > 0) {
                    metadata.progressHandler?.invoke(100F)
                    onOutputReady(metadata.outputPath)
                } else {
                    metadata.completionHandler?.invoke(Resource2.Failure(3, "VideoSynthetic videoCachePath not exits or empty"))
                }
            }
        })

        // run the encoder in the background
        scope.launch(Dispatchers.Default) {
            // getEncoder() reads the field when the coroutine runs, so a null encoder skips run().
            getEncoder()?.run()
        }
    }

    open fun onMuxerReady() {

    }

    abstract fun onOutputReady(path: String)

    companion object
}
