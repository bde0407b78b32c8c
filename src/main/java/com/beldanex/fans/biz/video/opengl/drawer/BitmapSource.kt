/*
 * A layer showing a bitmap stretched over the whole frame, drawn with the given opacity.
 */
package com.beldanex.fans.biz.video.opengl.drawer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix

class BitmapSource(private val bitmap: Bitmap, private val alpha: Float = 1f) : IDrawer {

    private val program = GLProgram(GLES20.GL_TEXTURE_2D)
    private var texture = 0
    private val identity = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    override fun create(viewWidth: Int, viewHeight: Int) {
        program.create()
        texture = program.newTexture()
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
    }

    override fun draw(timestampUs: Long) {
        program.draw(texture, identity, identity, alpha)
    }

    override fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        program.release()
    }
}
