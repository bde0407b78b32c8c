/*
 * A layer showing decoded video frames. On create it makes an external texture and its
 * SurfaceTexture, runs the init block (where scale and translate place the video) and hands the
 * SurfaceTexture to onSurfaceTextureReady, so a decoder can render into it. The video is fitted to
 * the frame's width at its own aspect ratio, then scaled, then moved by fractions of the frame
 * (0.5 = half the frame to the right or down). draw waits briefly for the next frame to arrive and
 * draws the newest one.
 */
package com.beldanex.fans.biz.video.opengl.drawer

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread

class VideoDrawer : IDrawer {

    private val program = GLProgram(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    private var texture = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var videoWidth = 0
    private var videoHeight = 0
    private var viewWidth = 0
    private var viewHeight = 0
    private var scaleX = 1f
    private var scaleY = 1f
    private var translateX = 0f
    private var translateY = 0f
    private var initBlock: (() -> Unit)? = null
    private var readyBlock: ((SurfaceTexture) -> Unit)? = null
    private val frameLock = Object()
    private var frameAvailable = false

    @Volatile
    private var framesDue = true
    private val texMatrix = FloatArray(16)
    private val matrix = FloatArray(16)

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    fun doOnInit(block: () -> Unit) {
        initBlock = block
    }

    fun onSurfaceTextureReady(block: (SurfaceTexture) -> Unit) {
        readyBlock = block
    }

    /**
     * Whether the video's frames are due now: until then draw shows what the layer holds without
     * waiting for a frame.
     */
    fun setLastFrame(due: Boolean) {
        framesDue = due
    }

    fun scale(sx: Float, sy: Float) {
        scaleX = sx
        scaleY = sy
    }

    fun translate(dx: Float, dy: Float) {
        translateX = dx
        translateY = dy
    }

    override fun create(viewWidth: Int, viewHeight: Int) {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        program.create()
        texture = program.newTexture()
        val st = SurfaceTexture(texture)
        // Heard on a thread of its own: the decoder may be blocking the main thread.
        st.setOnFrameAvailableListener({
            synchronized(frameLock) {
                frameAvailable = true
                frameLock.notifyAll()
            }
        }, frameHandler)
        surfaceTexture = st
        initBlock?.invoke()
        readyBlock?.invoke(st)
    }

    override fun draw(timestampUs: Long) {
        val st = surfaceTexture ?: return
        synchronized(frameLock) {
            if (!frameAvailable && framesDue) frameLock.wait(FRAME_WAIT_MS)
            if (frameAvailable) {
                frameAvailable = false
                st.updateTexImage()
            }
        }
        st.getTransformMatrix(texMatrix)
        // Fit to the frame's width: a 16:9 video in a 9:16 frame gets 0.316 of its height.
        val fitY = if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            videoHeight.toFloat() / videoWidth * viewWidth / viewHeight
        } else 1f
        Matrix.setIdentityM(matrix, 0)
        // Clip space spans 2 units and its y axis points up.
        Matrix.translateM(matrix, 0, translateX * 2, -translateY * 2, 0f)
        Matrix.scaleM(matrix, 0, scaleX, scaleY * fitY, 1f)
        program.draw(texture, matrix, texMatrix, 1f)
    }

    override fun release() {
        surfaceTexture?.release()
        surfaceTexture = null
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        program.release()
    }

    companion object {
        private const val FRAME_WAIT_MS = 100L
        private val frameHandler: Handler by lazy {
            Handler(HandlerThread("VideoDrawer").apply { start() }.looper)
        }
    }
}
