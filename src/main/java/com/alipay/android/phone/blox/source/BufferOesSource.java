/*
 * Bridges an Android SurfaceTexture bound to an OES texture and native code that holds a handle to
 * this object. Native code first calls onNativeGenerateSurfaceTexture with a texture id and gets
 * back the SurfaceTexture for a producer to draw into. Each queued frame triggers
 * onFrameAvailable, which forwards the handle to nativeOnFrameAvailable. Native code then calls
 * onNativeUpdateTexImage to latch the frame and receive one reused NativeGLFrame carrying texture
 * id, transform matrix and timestamp in ms. onNativeRelease clears the handle and frees the
 * texture, and every entry point is synchronized on the instance so these calls never interleave.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.InvokeByNative;
import com.alipay.android.phone.blox.util.Util;

import java.util.Arrays;

public class BufferOesSource implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "BufferOesSource";
    /**
     * Logging happens only on every 60th frame or update, e.g. at indices 0, 60 and 120.
     */
    private static final int COUNT_GAP = 60;

    private int mOesTextureId;
    private SurfaceTexture mSurfaceTexture;

    /**
     * One frame object is reused and returned on every update, so native code reads the latest
     * values from the same instance each time.
     */
    private NativeGLFrame mNativeGLFrame = new NativeGLFrame();
    /**
     * 4x4 column-major matrix in the android.opengl.Matrix layout, overwritten by
     * getTransformMatrix on each update.
     */
    private float[] mUVMatrix = new float[16];
    private long mFrameIndex = 0;
    private long mUpdateIndex = 0;

    /**
     * Zero means released; it is set by the constructor, cleared by onNativeRelease and checked
     * before any frame callback reaches native code.
     */
    @InvokeByNative
    private long mNativeObjectHandle;
    private int mUVMatrixPrintTimes = 0;

    /**
     * The listener is detached before release so no callback arrives for a texture being torn
     * down; on API 26+ isReleased avoids a second release, while older versions release
     * unconditionally.
     */
    private void releaseSurfaceTexture() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.setOnFrameAvailableListener(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!mSurfaceTexture.isReleased()) {
                        mSurfaceTexture.release();
                    }
                } else {
                    mSurfaceTexture.release();
                }
                BloxLog.LogD(TAG, "releaseSurfaceTexture");
                mSurfaceTexture = null;
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "releaseSurfaceTexture error", t);
        }
    }

    public BufferOesSource(long nativeObjectHandle) {
        mNativeObjectHandle = nativeObjectHandle;
        BloxLog.LogD(TAG, "BufferOesSource create, nativeObjectHandle = " + nativeObjectHandle);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The check runs before the increment, so the very first frame (index 0) is always logged.
        if (mFrameIndex % COUNT_GAP == 0) {
            BloxLog.LogD(TAG, "onFrameAvailable frameIndex = " + mFrameIndex);
        }
        mFrameIndex++;
        // After onNativeRelease the handle is zero and frames are dropped here instead of calling
        // into a freed native object.
        if (mNativeObjectHandle != 0) {
            nativeOnFrameAvailable(mNativeObjectHandle);
        }
    }

    @InvokeByNative
    public synchronized Object onNativeGenerateSurfaceTexture(int oesTextureId) {
        // release any previously created surface texture first
        releaseSurfaceTexture();

        mOesTextureId = oesTextureId;
        mSurfaceTexture = new SurfaceTexture(mOesTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // Starting from identity gives the frame a valid no-op transform before the first
        // updateTexImage supplies the real one.
        Matrix.setIdentityM(mUVMatrix, 0);
        mNativeGLFrame.setUVMatrix(mUVMatrix);
        mNativeGLFrame.setTextureId(mOesTextureId);
        BloxLog.LogD(TAG, "onNativeGenerateSurfaceTexture oesTextureId = " + oesTextureId);
        return mSurfaceTexture;
    }

    @InvokeByNative
    public synchronized void onNativeRelease() {
        BloxLog.LogD(TAG, "onNativeRelease");
        // Clearing the handle first means any callback that runs after this one skips native code
        // even if releasing the texture fails.
        mNativeObjectHandle = 0;
        releaseSurfaceTexture();
    }

    /**
     * updateTexImage needs the GL context owning the OES texture to be current on the calling
     * thread. The frame is returned even with no SurfaceTexture or after an error, then still
     * holding the previous values.
     */
    @InvokeByNative
    public synchronized Object onNativeUpdateTexImage() {
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mUVMatrix);
                mNativeGLFrame.setTimeStampMs(Util.NsToMs(mSurfaceTexture.getTimestamp()));
                mNativeGLFrame.setUVMatrix(mUVMatrix);
                // Only the first five matrices are logged, enough to see the transform without
                // flooding the log.
                if (mUVMatrixPrintTimes < 5) {
                    BloxLog.LogD(TAG, "UVMatrix = " + Arrays.toString(mUVMatrix));
                    mUVMatrixPrintTimes++;
                }
                mNativeGLFrame.setTextureId(mOesTextureId);

                if (mUpdateIndex % COUNT_GAP == 0) {
                    BloxLog.LogD(TAG, "onNativeUpdateTexImage frameIndex = " + mUpdateIndex);
                }
                mUpdateIndex++;
            }
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "onNativeUpdateTexImage error", throwable);
        }
        return mNativeGLFrame;
    }

    private native void nativeOnFrameAvailable(long nativeObjectHandle);
}
