// Stand-in for the xmedia encoder's OutputSurface: a Surface backed by a SurfaceTexture on a new
// GL texture; checkForNewImage waits for a frame and drawImage latches it into the texture.
package com.alipay.xmedia.encoder.impl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public OutputSurface() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /** Waits up to timeoutMs for a new frame; false when none came. */
    public boolean checkForNewImage(int timeoutMs) {
        synchronized (mFrameSyncObject) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!mFrameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    mFrameSyncObject.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            mFrameAvailable = false;
            return true;
        }
    }

    public void drawImage() {
        mSurfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }
}
