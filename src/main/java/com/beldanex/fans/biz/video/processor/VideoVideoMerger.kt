/*
 * Merges two video files into one output with a transition between them. Each clip decodes onto a
 * SurfaceTexture supplied by a renderer drawer, and each decoded frame is rendered at a chosen
 * timestamp and then passed to the encoder. The first decoder starts as soon as its surface
 * arrives. The second decoder starts only when the first clip reaches the middle of the transition
 * window, and its timestamps are offset so both clips share one timeline. The end of the second
 * clip closes the encoder stream.
 */
package com.beldanex.fans.biz.video.processor

import android.graphics.SurfaceTexture
import android.view.Surface

import com.beldanex.fans.biz.video.media.BaseDecoder
import com.beldanex.fans.biz.video.media.DecodedFrame
import com.beldanex.fans.biz.video.media.DecoderStateListener
import com.beldanex.fans.biz.video.media.IDecoder
import com.beldanex.fans.biz.video.media.decoder.VideoDecoder
import com.beldanex.fans.biz.video.opengl.drawer.MergeDrawer
import com.beldanex.fans.biz.video.opengl.drawer.VideoDrawer
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logDebug

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "VideoProcessorBase"

class VideoVideoMerger(
    override val metadata: VideoMergeTask
) : VideoProcessorBase<String>(metadata) {
    private var firstDecoder: IDecoder? = null
    private var secondDecoder: IDecoder? = null

    /**
     * Built lazily, sized from the request, and added to the renderer after both surface drawers.
     */
    val mergeDrawer by lazy {
        MergeDrawer().apply {
            setSize(metadata.outputVideoWidth, metadata.outputVideoHeight)
        }
    }

    /**
     * Transition blend fraction passed to mergeDrawer. It grows by each advance of the second
     * clip's time divided by transitionDuration, so a step of 33 with transitionDuration 2000 adds
     * 0.0165.
     */
    var progress = 0F

    /**
     * Set when the second decoder is launched, so later first-clip frames cannot launch it again
     * or overwrite the offset.
     */
    var firstDecodeStarted = false

    private var frameDrawer: VideoDrawer? = null

    /**
     * Presentation time of the first clip's frame at handoff. It is added to every second-clip
     * frame's timestamp.
     */
    var lastPresentationTimeUs: Long = 0

    private var lastDecodedMillis: Long = 0 // 毫秒

    // Reported progress: 10 at start, up to 39 more from the first clip, up to 50 more from the second
    private var displayProgress = 0F

    /**
     * Drawers run in the order they are added. Each decoder is created only when its drawer
     * reports a SurfaceTexture.
     */
    private fun initVideo(width: Int, height: Int) {
        val surfaceDrawer = VideoDrawer().apply {
            setVideoSize(width, height)
            onSurfaceTextureReady {
                initFirstDecoder(it)
            }
        }
        renderer.addDrawer(surfaceDrawer)

        frameDrawer = VideoDrawer().apply {
            setVideoSize(width, height)
            // The second clip's frames are due only from the first clip's last stretch.
            setLastFrame(false)
            onSurfaceTextureReady {
                initSecondDecoder(it)
            }
        }

        renderer.addDrawer(frameDrawer!!)
        renderer.addDrawer(mergeDrawer)

        displayProgress = 10f
        metadata.progressHandler?.invoke(displayProgress)
    }

    override fun validateMetadata(metadata: VideoProcessorMetadata<String>): Boolean {
        return metadata is VideoMergeTask
    }

    override fun onOutputReady(outputPath: String) {
        metadata.completionHandler
            ?.invoke(Resource2.success(metadata.outputPath))
    }

    /**
     * The ?. calls skip any decoder that has not been created yet.
     */
    override fun onMuxerReady() {
        super.onMuxerReady()
        firstDecoder?.stop()
        secondDecoder?.stop()
    }

    override fun startCapture() {
        initVideo(metadata.outputVideoWidth, metadata.outputVideoHeight)
    }

    private fun initFirstDecoder(surfaceTexture: SurfaceTexture) {
        this.firstDecoder = VideoDecoder(metadata.firstVideo, null, Surface(surfaceTexture))
            .withoutSync()

        this.firstDecoder!!.setStateListener(object : DecoderStateListener {
            var lastPresentationUs: Long = 0
            override fun decodeOneFrame(
                decoder: BaseDecoder?,
                frame: DecodedFrame,
                timeMillis: Long?
            ) {

                // Within the last transitionDuration of the first clip, this flags frameDrawer
                // with setLastFrame(true).
                if (timeMillis!! / 1000f > firstDecoder!!.duration - metadata.transitionDuration) {
                    frameDrawer?.setLastFrame(true)
                }

                // Handoff comes at half the transition before the first clip ends. With duration
                // 10000 and transitionDuration 2000, the threshold is 9000.
                if (timeMillis / 1000f > (firstDecoder!!.duration) - metadata.transitionDuration / 2.0f) {
                    if (!firstDecodeStarted) {
                        // 重新设置PTS
                        firstDecodeStarted = true
                        lastPresentationTimeUs = frame.bufferInfo.presentationTimeUs

                        // The second decoder must already exist here, so frameDrawer's surface
                        // must have arrived before the handoff.
                        scope.launch(Dispatchers.Default) {
                            secondDecoder!!.goOn()
                            secondDecoder!!.run()
                        }

                    }
                } else if (frame.bufferInfo.presentationTimeUs > lastPresentationUs) {
                    // The first clip adds up to 39 points before handoff. The PTS step divided by
                    // 1000 is taken over the threshold, so a step of 33000 with threshold 9000
                    // adds 33/9000*39, about 0.143.
                    displayProgress += ((frame.bufferInfo.presentationTimeUs - lastPresentationUs) / 1000f) / (firstDecoder!!.duration - metadata.transitionDuration / 2.0f) * 39
                    metadata.progressHandler?.invoke(displayProgress)
                }

                // Keeps the largest PTS seen, so out-of-order frames add no progress and cannot
                // lower the baseline.
                lastPresentationUs = if (frame.bufferInfo.presentationTimeUs > lastPresentationUs) {
                    frame.bufferInfo.presentationTimeUs
                } else {
                    lastPresentationUs
                }

                logDebug(TAG,
                    "VideoVideoMerger FirstDecoder decodeOneFrame: currentTimestampMills ${timeMillis / 1000} frame.bufferInfo.presentationTimeUs ${frame.bufferInfo.presentationTimeUs}"
                )

                renderer.draw(frame.bufferInfo.presentationTimeUs)
                getEncoder()!!.encodeOneFrame(frame)
            }

            override fun decoderFinish(decoder: BaseDecoder?) {
            }
        })

        scope.launch(Dispatchers.Default) {
            firstDecoder!!.goOn()
            firstDecoder!!.run()
        }

    }

    private fun initSecondDecoder(surfaceTexture: SurfaceTexture) {
        this.secondDecoder = VideoDecoder(metadata.secondVideo, null, Surface(surfaceTexture))
            .withoutSync()

        this.secondDecoder!!.setStateListener(object : DecoderStateListener {
            override fun decodeOneFrame(
                decoder: BaseDecoder?,
                frame: DecodedFrame,
                timeMillis: Long?
            ) {
                // Integer division, so any remainder is dropped.
                val currentTimestampMills = timeMillis!! / 1000

                if (currentTimestampMills > lastDecodedMillis) {
                    progress += (currentTimestampMills - lastDecodedMillis).toFloat() / metadata.transitionDuration
                    mergeDrawer.setProgress(progress)
                }

                logDebug(TAG,
                    "VideoVideoMerger SecondDecoder decodeOneFrame: " +
                            "currentTimestampMills $currentTimestampMills " +
                            "progress $progress " +
                            "frame.bufferInfo.presentationTimeUs ${frame.bufferInfo.presentationTimeUs}"
                )

                // Places the second clip on the first clip's timeline, so a PTS of 0 renders at
                // the handoff time.
                renderer.draw(frame.bufferInfo.presentationTimeUs + lastPresentationTimeUs)

                getEncoder()!!.encodeOneFrame(frame)

                if (currentTimestampMills > lastDecodedMillis) {
                    // The second clip adds up to 50 points across its full duration.
                    displayProgress += (currentTimestampMills - lastDecodedMillis).toFloat() / secondDecoder!!.duration * 50
                    metadata.progressHandler?.invoke(displayProgress)
                }

                lastDecodedMillis = if (currentTimestampMills > lastDecodedMillis) {
                    currentTimestampMills
                } else {
                    lastDecodedMillis
                }

            }

            // Only the second clip's end finishes the encoder stream; the first decoder's end does
            // nothing.
            override fun decoderFinish(decoder: BaseDecoder?) {
                getEncoder()!!.endOfStream()
            }
        })

    }

}

/**
 * What VideoVideoMerger is given: the two videos, how long (ms) the blend between them lasts, and
 * the output.
 */
data class VideoMergeTask(
    val firstVideo: String,
    val secondVideo: String,
    val transitionDuration: Long,
    override val outputPath: String,
    override val outputVideoWidth: Int,
    override val outputVideoHeight: Int,
    override val progressHandler: ((Float) -> Unit)?,
    override val completionHandler: ((Resource2<String>) -> Unit)?
) : VideoProcessorMetadata<String>
