/*
 * Holds image pixels for the engine, either as a Bitmap (RGBA) or as a direct ByteBuffer in one of
 * the Format layouts. Java fills it with setFrameData or the Bitmap constructor; native code fills
 * it through setDataFromNative and hands over a handle, which release frees once under a lock. A
 * change to mirror or orientation rebuilds the UV matrix from scratch.
 */
package com.alipay.android.phone.blox.data;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.InvokeByNative;

import java.nio.ByteBuffer;

/**
 * 图片引擎处理专用帧。
 */
public class NativeImageFrame extends INativeFrame {
    // 用来做左右反转
    private final static float mtxFlipH[] =
            {   -1f, 0f, 0f, 0f, // column 0
                    0f, 1f, 0f, 0f, // column 1
                    0f, 0f, 1f, 0f, // column 2
                    1f, 0f, 0f, 1f, // column 3
            };

    // 用来做上下反转
    private final static float mtxFlipV[] =
            {   1f, 0f, 0f, 0f, // column 0
                    0f, -1f, 0f, 0f, // column 1
                    0f, 0f, 1f, 0f, // column 2
                    0f, 1f, 0f, 1f, // column 3
            };

    /**
     * Column-major quarter turn inside the unit square: (u, v) maps to (1 - v, u), so the corners
     * stay within [0, 1].
     */
    private final static float mtxRot90[] =
            {   0f, 1f, 0f, 0f, // column 0
                    -1f, 0f, 0f, 0f, // column 1
                    0f, 0f, 1f, 0f, // column 2
                    1f, 0f, 0f, 1f, // column 3
            };

    private final static String TAG = "NativeImageFrame";

    public enum Format {
        // The frame data is invalid.
        UNKNOWN(-1),
        // y's plane is height * width,
        // uv's plane is 1/2 height * 1/2 width * 2
        YUV_NV12(0),
        // Stored in one plane ("<R=0-255>,<G=0-255>,<B=0-255>")
        RGB(1),
        // Stored in one plane ("<R=0-255>,<G=0-255>,<B=0-255>,<A=0-255>")
        RGBA(2),
        // Stored in one plane ("<B=0-255>,<G=0-255>,<R=0-255>,<A=0-255>")
        BGRA(3),
        // Stored in one plane ("<B=0-255>,<G=0-255>,<R=0-255>")
        BGR(4),
        // y's plane is height * width, vu's plane is 1/2 height * 1/2 width * 2
        YUV_NV21(5),
        // Stored in one plane ("<Y=0-255>")
        GRAY(6),
        // y's plane is height * width, v's plane is 1/2 height * 1/2 width
        // u's plane is 1/2 height * 1/2 width
        YUV_I420(7);

        /**
         * Integer code shared with native code through mFormat. A value matching no constant reads
         * as UNKNOWN in fromValue but as null in getFormat.
         */
        int value;

        private Format(int value) {
            this.value = value;
        }
    }

    @InvokeByNative
    int mFormat = Format.YUV_NV21.value;

    @InvokeByNative
    ByteBuffer mBuffer;
    /**
     * Set only by setFrameData, from the array length; setDataFromNative leaves it as it was.
     */
    @InvokeByNative
    int mBufferLenth;

    @InvokeByNative
    Bitmap mBitmap;
    @InvokeByNative
    boolean mUseBitmapBuffer = false;

    /**
     * Non-zero while native memory is attached. Guarded by mNativeHandleLock, together with the
     * buffer fields written in setDataFromNative.
     */
    private long mNativeHandle = 0;
    private final Object mNativeHandleLock = new Object();

    private float[] mTempMatrix = new float[16];
    private float[] mTempMatrix2 = new float[16];
    private float[] mTempMatrix3 = new float[16];

    /**
     * Takes the bitmap's size and marks the format RGBA; a null bitmap throws NullPointerException
     * here.
     */
    public NativeImageFrame(Bitmap bitmap) {
        this();
        mBitmap = bitmap;
        mUseBitmapBuffer = true;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mFormat = Format.RGBA.value;
    }

    private Format fromValue(int value) {
        for (Format f : Format.values()) {
            if (f.value == value) {
                return f;
            }
        }
        return Format.UNKNOWN;
    }

    /**
     * Ends with the UV matrix equal to the vertical flip, since the base constructor left it as
     * identity.
     */
    public NativeImageFrame() {
        super();
        // viewport 需要上下颠倒一次,
        Matrix.multiplyMM(this.mUVMatrix, 0, mtxFlipV, 0, this.mUVMatrix, 0);
    }

    /**
     * Applies the mirror first, then orientation/90 quarter turns, then the viewport flip. For
     * example, with mirror off and orientation 90, mUVMatrix = mtxFlipV * mtxRot90. With
     * orientation 0 it is just mtxFlipV. An orientation of 45 truncates to zero turns.
     */
    private void refreshTransformMatrix() {
        // 图片输入的是按照左上角顺时针方向计算角度orientation, 做坐标变换.
        Matrix.setIdentityM(mTempMatrix, 0);

        Matrix.setIdentityM(mTempMatrix2, 0);
        Matrix.setIdentityM(mTempMatrix3, 0);
        if (mMirrorY) {
            Matrix.multiplyMM(mTempMatrix2, 0, mTempMatrix, 0, mtxFlipH, 0); // flip H
        }
        // rot90
        int rot90Cnt = mOrientation/90;
        for(int i = 0; i < rot90Cnt; i++) {
            Matrix.multiplyMM(mTempMatrix3, 0, mTempMatrix2, 0, mtxRot90, 0);
            // Copying back lets each turn build on the previous one without multiplying into the
            // array being read.
            System.arraycopy(mTempMatrix3, 0, mTempMatrix2, 0, 16);
        }

        if (rot90Cnt > 0) {

            // viewport 需要上下颠倒一次
            Matrix.multiplyMM(this.mUVMatrix, 0, mtxFlipV, 0, mTempMatrix3, 0);
        } else {
            System.arraycopy(mTempMatrix2, 0, mTempMatrix3, 0, 16);

            // viewport 需要上下颠倒一次
            Matrix.multiplyMM(this.mUVMatrix, 0, mtxFlipV, 0, mTempMatrix3, 0);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Frees the native handle if the frame is collected without an explicit release. An
        // earlier release makes this a no-op, because the handle is already 0.
        release();
        super.finalize();
    }

    public Format getFormat() {
        for (Format format : Format.values()) {
            if (format.value == mFormat) {
                return format;
            }
        }
        return null;
    }

    public void release() {
        synchronized (mNativeHandleLock) {
            if (mNativeHandle != 0) {
                nativeRelease(mNativeHandle);
                mNativeHandle = 0;
            }
        }
    }

    private native void nativeRelease(long nativeContext);

    /**
     * Called from native code with a handle this frame keeps until release. A ByteBuffer is
     * adopted as-is, with the given size and format code. Anything else clears the frame to
     * UNKNOWN with zero size, but the handle is still kept.
     */
    @InvokeByNative
    public void setDataFromNative(long handle, Object data, int width, int height, int format) {
        synchronized (mNativeHandleLock) {
            mNativeHandle = handle;
            if (data instanceof ByteBuffer) {

                mBuffer = (ByteBuffer) data;

                mWidth = width;
                mHeight = height;
                mFormat = format;
            } else {
                mFormat = Format.UNKNOWN.value;
                mWidth = 0;
                mHeight = 0;
                mBuffer = null;
                BloxLog.LogE(TAG,  "setDataFromNative error, not a ByteBuffer type");
            }
        }
    }

    /**
     * Allocates a new direct buffer sized to ref only when the size or format changed or no buffer
     * exists yet. For example, two 640x480 NV21 frames in a row allocate once. clear then put
     * writes the data from position 0.
     */
    public void setFrameData(byte[] ref, int width, int height, Format format) {
        if (mWidth != width || mHeight != height || mFormat != format.value
                || mBuffer == null) {
            mBuffer = null;

            mBufferLenth = ref.length;
            mBuffer = ByteBuffer.allocateDirect(mBufferLenth);
            mWidth = width;
            mHeight = height;
            mFormat = format.value;
        }

        mBuffer.clear();
        mBuffer.put(ref);
    }

    /**
     * Width follows the data from setFrameData, setDataFromNative or the Bitmap constructor;
     * calling this only logs an error.
     */
    @Override
    public void setHeight(int height) {
        BloxLog.LogE(TAG, "setHeight not support");
    }

    @Override
    public void setMirrorY(final boolean y) {

        // Compared before the base setter overwrites mMirrorY. Rebuilding only on a real change
        // keeps a matrix set through setUVMatrix until mirror or orientation actually changes.
        boolean isChanged = (y != mMirrorY);

        super.setMirrorY(y);

        if (isChanged) {
            BloxLog.LogD(TAG, "setMirrorY refreshTransformMatrix");
            refreshTransformMatrix();
        }
    }

    @Override
    public void setOrientation(final int orientation) {
        final boolean isChanged = (orientation != mOrientation);

        super.setOrientation(orientation);

        if (isChanged) {
            BloxLog.LogD(TAG, "setOrientation refreshTransformMatrix");
            refreshTransformMatrix();
        }
    }

    @Override
    public void setWidth(int width) {
        BloxLog.LogE(TAG, "setWidth not support");
    }

    @Override
    public String toString() {
        return "NativeImageFrame{"
                + "mFormat=" + mFormat
                + ", mWidth=" + mWidth
                + ", mHeight=" + mHeight
                + ", mTimeStampMs=" + mTimeStampMs
                + ", mOrientation=" + mOrientation
                + ", mMirrorY=" + mMirrorY
                + '}';
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    /**
     * Null unless the Bitmap constructor was used.
     */
    @InvokeByNative
    public Object nativeGetBitmap() {
        return mBitmap;
    }

    @InvokeByNative
    public Object nativeGetBuffer() {
        return mBuffer;
    }

    /**
     * Delegates unchanged; a later mirror or orientation change replaces whatever matrix is set
     * here.
     */
    @Override
    public void setUVMatrix(final float[] mtx) {
        super.setUVMatrix(mtx);
    }
}
