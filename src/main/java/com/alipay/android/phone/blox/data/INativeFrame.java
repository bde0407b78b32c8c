/*
 * Base frame shared with the native engine. It holds size, timestamp, orientation, mirroring and a
 * platform tag, plus three float arrays: a 4x4 UV matrix, a four-value region of interest and a
 * 4x4 cumulative transform. Native code reads the fields directly or through the nativeGet
 * methods. The constructor starts both matrices as identity and the region as the full frame.
 */
package com.alipay.android.phone.blox.data;

import android.opengl.Matrix;

import com.alipay.android.phone.blox.framework.InvokeByNative;

/**
 * Blox-Framework 内部应用使用的帧基类，与引擎 Frame 概念对应
 */
public abstract class INativeFrame {
    public INativeFrame() {
        this.mUVMatrix = new float[16];
        this.mRoi = new float[4];
        this.mCumulativeTransform = new float[16];
        Matrix.setIdentityM(this.mUVMatrix, 0);
        Matrix.setIdentityM(this.mCumulativeTransform, 0);
        this.resetRoi();
    }

    /**
     * Resets to {0, 0, 1, 1}, covering the whole frame in normalized units.
     */
    private void resetRoi() {
        this.mRoi[0] = 0.0f;
        this.mRoi[1] = 0.0f;
        this.mRoi[2] = 1.0f;
        this.mRoi[3] = 1.0f;
    }

    /**
     * An array that is null or not 16 long is silently ignored and the previous matrix stays. A
     * valid array is stored by reference, not copied.
     */
    public void setCumulativeTransformMatrix(final float[] mtx) {
        if (mtx != null && mtx.length == 16) {
            this.mCumulativeTransform = mtx;
        }
    }

    /**
     * Stores the caller's array and clamps it in place, so the caller sees the corrected values.
     * The first two entries must lie in [0, 1) and the last two in (0, 1]; anything outside falls
     * back to the full-frame value. For example, {-0.2, 0.5, 1.3, 0} becomes {0, 0.5, 1, 1}. A
     * null or wrong-length array is ignored.
     */
    public void setRoi(final float[] roi) {
        if (roi != null && roi.length == 4) {
            this.mRoi = roi;
            if (this.mRoi[0] < 0.0f || this.mRoi[0] >= 1.0f) {
                this.mRoi[0] = 0.0f;
            }
            if (this.mRoi[1] < 0.0f || this.mRoi[1] >= 1.0f) {
                this.mRoi[1] = 0.0f;
            }
            if (this.mRoi[2] > 1.0f || this.mRoi[2] <= 0.0f) {
                this.mRoi[2] = 1.0f;
            }
            if (this.mRoi[3] > 1.0f || this.mRoi[3] <= 0.0f) {
                this.mRoi[3] = 1.0f;
            }
        }
    }

    public void setUVMatrix(final float[] mtx) {
        if (mtx != null && mtx.length == 16) {
            this.mUVMatrix = mtx;
        }
    }

    public float[] getCumulativeTransformMatrix() {
        return this.mCumulativeTransform;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    public String getPlatformTag() {
        return this.mPlatformTag;
    }

    /**
     * Returns the live array, so writes through it bypass the clamping in setRoi.
     */
    public float[] getRoi() {
        return this.mRoi;
    }

    public double getTimeStampMs() {
        return this.mTimeStampMs;
    }

    public float[] getUVMatrix() {
        return this.mUVMatrix;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public boolean isMirrorY() {
        return this.mMirrorY;
    }

    @InvokeByNative
    public Object nativeGetRoi() {
        return this.mRoi;
    }

    @InvokeByNative
    public Object nativeGetUVMatrix() {
        return this.mUVMatrix;
    }

    public void setHeight(final int height) {
        this.mHeight = height;
    }

    public void setMirrorY(final boolean y) {
        this.mMirrorY = y;
    }

    public void setOrientation(final int orientation) {
        this.mOrientation = orientation;
    }

    public void setPlatformTag(final String platformTag) {
        this.mPlatformTag = platformTag;
    }

    public void setTimeStampMs(final double timeStampMs) {
        this.mTimeStampMs = timeStampMs;
    }

    public void setWidth(final int width) {
        this.mWidth = width;
    }

    @InvokeByNative
    int mWidth;

    @InvokeByNative
    int mHeight;

    @InvokeByNative
    String mPlatformTag;

    @InvokeByNative
    double mTimeStampMs;

    @InvokeByNative
    int mOrientation;

    @InvokeByNative
    boolean mMirrorY;

    /**
     * Column-major 4x4, in the layout used by android.opengl.Matrix.
     */
    @InvokeByNative
    float[] mUVMatrix;

    @InvokeByNative
    float[] mRoi;

    @InvokeByNative
    float[] mCumulativeTransform;
}
