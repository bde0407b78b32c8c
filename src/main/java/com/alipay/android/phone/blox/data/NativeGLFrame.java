/*
 * Frame that points to an OpenGL texture by id and target, with width, height and an optional
 * timestamp held in the base class. Native code reads the texture fields directly.
 */
package com.alipay.android.phone.blox.data;

import android.opengl.GLES20;

import com.alipay.android.phone.blox.framework.InvokeByNative;

import java.util.Arrays;

public final class NativeGLFrame extends INativeFrame {
    public NativeGLFrame(int textureId, int width, int height) {
        // Every constructor defaults the target to GL_TEXTURE_2D; setTextureTarget is the only way
        // to change it.
        this.mTextureTarget = GLES20.GL_TEXTURE_2D;
        this.mTextureId = textureId;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Same as the three-argument form, plus a timestamp in milliseconds stored in the base field.
     */
    public NativeGLFrame(int textureId, int width, int height, double timeStamp) {
        this.mTextureTarget = GLES20.GL_TEXTURE_2D;
        this.mTextureId = textureId;
        this.mWidth = width;
        this.mHeight = height;
        mTimeStampMs = timeStamp;
    }

    /**
     * Texture id 0 is GL's "no texture", and width and height stay 0 until they are set.
     */
    public NativeGLFrame() {
        this.mTextureTarget = GLES20.GL_TEXTURE_2D;
        mTextureId = 0;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getTextureTarget() {
        return mTextureTarget;
    }

    public void setTextureId(int id) {
        mTextureId = id;
    }

    public void setTextureTarget(int target) {
        mTextureTarget = target;
    }

    @Override
    public String toString() {
        // Leaves out mPlatformTag and the cumulative transform, and prints the matrices element by
        // element.
        return "NativeGLFrame{"
                + "mTextureId=" + mTextureId
                + ", mTextureTarget=" + mTextureTarget
                + ", mWidth=" + mWidth
                + ", mHeight=" + mHeight
                + ", mTimeStampMs=" + mTimeStampMs
                + ", mOrientation=" + mOrientation
                + ", mMirrorY=" + mMirrorY
                + ", mUVMatrix=" + Arrays.toString(mUVMatrix)
                + ", mRoi=" + Arrays.toString(mRoi)
                + '}';
    }

    @InvokeByNative
    private int mTextureId;

    @InvokeByNative
    private int mTextureTarget;
}
