/*
 * Blends the layer added just before it over what lies under that layer, by progress (0 = only
 * what lies under shows, 1 = only the layer). The renderer calls capture before drawing that layer,
 * which copies the frame so far into a texture; draw then lays that copy back over the layer with
 * opacity 1 - progress.
 */
package com.beldanex.fans.biz.video.opengl.drawer

import android.opengl.GLES20
import android.opengl.Matrix

class MergeDrawer : IDrawer {

    private val program = GLProgram(GLES20.GL_TEXTURE_2D)
    private var texture = 0
    private var width = 0
    private var height = 0

    @Volatile
    private var progress = 0f
    private val identity = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    // The frame's rows run bottom-up, a bitmap's top-down: the copy is turned upside down.
    private val flip = FloatArray(16).also {
        Matrix.setIdentityM(it, 0)
        Matrix.translateM(it, 0, 0f, 1f, 0f)
        Matrix.scaleM(it, 0, 1f, -1f, 1f)
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
    }

    override fun create(viewWidth: Int, viewHeight: Int) {
        width = viewWidth
        height = viewHeight
        program.create()
        texture = program.newTexture()
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
    }

    fun capture() {
        if (texture == 0) return
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height)
    }

    override fun draw(timestampUs: Long) {
        if (progress < 1f) program.draw(texture, identity, flip, 1f - progress)
    }

    override fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        program.release()
    }
}
