/*
 * Wraps a native renderer bound to a FunctorContext's native handle. init creates the native
 * instance, and release frees it and clears the context handle. Render, snapshot and matrix calls
 * forward to it and do nothing, or return null or false, while no instance exists.
 */
package com.alipay.android.phone.blox.functor;

import android.graphics.Bitmap;
import android.view.Surface;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;

public class Renderer {
    private static final String TAG = "Renderer";
    private long mFunctorContextHandle;
    private long mNativeHandle;
    private Surface mPreviousST = null;
    /**
     * Passed with every render and snapshot call; the default is true.
     */
    private boolean mUseAspectFit = true;

    public Renderer() {
        mNativeHandle = 0;
    }

    public float[] getTransformMatrix() {
        return mNativeHandle != 0 ? nativeGetTransformMatrix(mNativeHandle) : null;
    }

    public void init(FunctorContext functorContext) {
        // Creates a new native instance when none exists or when the context's native handle has
        // changed since the last init.
        if (mNativeHandle == 0 || mFunctorContextHandle != functorContext.getNativeHandle()) {
            release();
            mFunctorContextHandle = functorContext.getNativeHandle();
            mNativeHandle = nativeInit(mFunctorContextHandle);
            BloxLog.LogD(TAG, "init nativeHandle = " + mNativeHandle);
        }
    }

    public void release() {
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            mNativeHandle = 0;
        }
        mFunctorContextHandle = 0;
        mPreviousST = null;
    }

    public void render(int orientation, int dropCount, int index, double framePts, float alpha) {
        if (mNativeHandle != 0) {
            nativeRender(mNativeHandle, orientation, dropCount, index, framePts, mUseAspectFit, alpha);
        }
    }

    public void setContext(Surface type) {
        // Compared by reference, so passing the same Surface again does nothing.
        if (type == this.mPreviousST) {
            return;
        }

        if (mNativeHandle == 0) {
            BloxLog.LogE(TAG, "init first");
            return;
        }

        BloxLog.LogD(TAG, "nativeSetSurfaceTexture surface = " + type);
        nativeSetSurfaceTexture(mNativeHandle, type);
        // Stored only after a successful forward, so a call made before init is sent again on the
        // next attempt.
        this.mPreviousST = type;
    }

    public Bitmap snapshot(int orientation, int dropCount, int index) {
        Bitmap bmp = null;
        if (mNativeHandle != 0) {
            Object obj = nativeSnapshot(mNativeHandle, orientation, dropCount, index, mUseAspectFit);
            // Returns null both when there is no native instance and when the native result is not
            // a Bitmap.
            bmp = obj instanceof Bitmap ? (Bitmap)obj : null;
        }
        return bmp;
    }

    public boolean transformMatrixChanged() {
        return mNativeHandle != 0 ? nativeTransformMatrixChanged(mNativeHandle) : false;
    }

    private native long nativeInit(long functorContextHandle);
    private native void nativeRelease(long nativeHandle);
    private native boolean nativeTransformMatrixChanged(long nativeHandle);
    private native void nativeRender(long nativeHandle, int orientation, int dropCount, int index, double framePts, boolean useAspectFit, float alpha);
    private native Object nativeSnapshot(long nativeHandle, int orientation, int dropCount, int index, boolean useAspectFit);
    private native void nativeSetSurfaceTexture(long nativeHandle, Surface texture);
    private native float[] nativeGetTransformMatrix(long nativeHandle);

    /**
     * Takes effect on the next render or snapshot call.
     */
    public void useAspectFit(boolean useAspectFit) {
        this.mUseAspectFit = useAspectFit;
    }
}
