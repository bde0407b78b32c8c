/*
 * Draws layers (IDrawer) into a Surface through EGL on a thread of its own. setSurface makes a
 * recordable EGL window on the surface (an encoder's input) and creates the layers added so far;
 * draw paints every layer in order, stamps the frame with its presentation time and swaps it into
 * the surface, returning once that is done; a time not later than the last drawn is skipped. In RENDER_WHEN_DIRTY mode frames are only drawn by
 * draw. stopRender releases the layers and EGL.
 */
package com.beldanex.fans.biz.video.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface
import com.beldanex.fans.biz.video.opengl.drawer.IDrawer
import com.beldanex.fans.biz.video.opengl.drawer.MergeDrawer
import java.util.concurrent.Executors

class CustomerGLRenderer {

    enum class RenderMode {
        RENDER_CONTINUOUSLY,
        RENDER_WHEN_DIRTY
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val drawers = mutableListOf<IDrawer>()
    private var renderMode = RenderMode.RENDER_WHEN_DIRTY
    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var width = 0
    private var height = 0
    private var lastTimestampUs = -1L

    fun setRenderMode(mode: RenderMode) {
        renderMode = mode
    }

    fun addDrawer(drawer: IDrawer) {
        executor.execute {
            drawers.add(drawer)
            if (eglSurface != EGL14.EGL_NO_SURFACE) drawer.create(width, height)
        }
    }

    fun setSurface(surface: Surface, width: Int, height: Int) {
        executor.execute {
            this.width = width
            this.height = height
            initEgl(surface)
            drawers.forEach { it.create(width, height) }
        }
    }

    fun draw(timestampUs: Long) {
        if (executor.isShutdown) return
        executor.submit {
            // The encoder needs rising presentation times, so a frame not later than the last
            // one drawn (such as an empty end-of-stream frame) is not drawn again.
            if (eglSurface == EGL14.EGL_NO_SURFACE || timestampUs <= lastTimestampUs) return@submit
            lastTimestampUs = timestampUs
            GLES20.glViewport(0, 0, width, height)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // A MergeDrawer keeps what lies under the layer before it, to blend that layer in.
            drawers.forEachIndexed { i, drawer ->
                (drawers.getOrNull(i + 1) as? MergeDrawer)?.capture()
                drawer.draw(timestampUs)
            }
            EGLExt.eglPresentationTimeANDROID(display, eglSurface, timestampUs * 1000)
            EGL14.eglSwapBuffers(display, eglSurface)
        }.get()
    }

    fun stopRender() {
        if (executor.isShutdown) return
        executor.execute {
            drawers.forEach { it.release() }
            drawers.clear()
            releaseEgl()
        }
        executor.shutdown()
    }

    private fun initEgl(surface: Surface) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)
        context = EGL14.eglCreateContext(
            display, configs[0], EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
    }

    private fun releaseEgl() {
        if (display == EGL14.EGL_NO_DISPLAY) return
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, eglSurface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
