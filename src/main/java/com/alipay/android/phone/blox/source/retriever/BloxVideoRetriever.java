/*
 * Supplies video frames to native code as an external texture fed by a SurfaceTexture. The first
 * retrieveFrame creates the texture and SurfaceTexture on the calling thread's GL context and
 * hands them to a decoder- or player-based Retriever. Each call then asks that Retriever to render
 * the frame for the timestamp and latches it with updateTexImage. It fills one reused
 * NativeGLFrame with the texture id, transform matrix, timestamp and rotation-corrected size. A
 * two-party CyclicBarrier can make retrieveFrame wait for onFrameAvailable before latching.
 */
package com.alipay.android.phone.blox.source.retriever;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.InvokeByNative;
import com.alipay.android.phone.blox.util.Util;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * 视频Retriever
 *
 */
public class BloxVideoRetriever implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "BloxVideo_Retriever";
    private static final int OUT_TIME = 5000; //设置同步时的超时等待,保证不卡死线程

    private String mVideoPath;
    private Retriever mRetriever;
    private boolean mInited = false;
    private SurfaceTexture mSurfaceTexture;
    private float[] mMatrix = new float[16];
    private int mOesTextureId = 0;
    private NativeGLFrame mNativeGLFrame = new NativeGLFrame();
    private int mFrameIndex = 0; //调试帧序
    /**
     * The two parties are the retrieveFrame thread and the onFrameAvailable callback. Whichever
     * arrives first waits for the other, or for OUT_TIME.
     */
    private CyclicBarrier mBarrier = new CyclicBarrier(2);
    private boolean mFirstFrame = true;
    private final boolean mOnlySynFirstFrame = true; //true则除首帧其它不等待回调

    private boolean mNeedSync = false; //控制是否等待回调的总开关

    /**
     * Mode 0 selects DecoderRetriever and any other value selects PlayerRetriever. The range is
     * passed before the Retriever is initialised.
     */
    @InvokeByNative
    public BloxVideoRetriever(String videoPath, int mode, int offset, int duration, boolean needSync) {
        BloxLog.ObjectLogD(this, TAG,
            "new BloxVideoRetriever , videoPath = " + videoPath + " mode = " + mode
                + " duration =" + duration + " offset =" + offset
                + " needSync =" + needSync + " this = " + this);
        mNeedSync = needSync;
        mVideoPath = videoPath;
        if (mode == 0) {
            mRetriever = new DecoderRetriever();
        } else {
            mRetriever = new PlayerRetriever();
        }
        mRetriever.setRange(offset, duration);
    }

    /**
     * Clears a barrier left broken by an earlier timeout, so the next wait works. Like
     * barrierWait, it does nothing when mNeedSync is true. Because mOnlySynFirstFrame is set, it
     * acts only until the first frame has been returned.
     */
    private void barrierReset() {
        if (mNeedSync) {
            return;
        }
        if (mOnlySynFirstFrame && !mFirstFrame) {
            return;
        }
        try {
            mBarrier.reset();
            BloxLog.ObjectLogD(this, TAG, "barrierReset");
        } catch (Throwable e) {
            BloxLog.ObjectLogE(this, TAG, "barrierReset exception", e);
        }
    }

    private void barrierWait(int index) {
        if (mNeedSync) {
            return;
        }
        if (mOnlySynFirstFrame && !mFirstFrame) {
            return;
        }
        try {
            BloxLog.ObjectLogD(this, TAG, "barrierWait index = " + index);
            // A timeout or interruption is only logged, so the caller goes on and latches whatever
            // frame is available.
            mBarrier.await(OUT_TIME, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            BloxLog.ObjectLogE(this, TAG, "barrierWait exception", e);
        }
    }

    /**
     * Needs a current GL context on the calling thread for glGenTextures. mInited is set last, so
     * if the Retriever's init throws, the next call creates a new texture and SurfaceTexture.
     */
    private void guaranteeInitialize() {
        if (mInited) {
            return;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mOesTextureId = textures[0];
        mSurfaceTexture = new SurfaceTexture(mOesTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mRetriever.init(mSurfaceTexture, mVideoPath, mNeedSync);
        BloxLog.ObjectLogD(this, TAG,
            "guaranteeInitialize, mSurfaceTexture = " + mSurfaceTexture + " mOesTextureId = " + mOesTextureId);
        mInited = true;
    }

    @InvokeByNative
    public void nativeRelease() {
        BloxLog.ObjectLogD(this, TAG, "nativeRelease start , this = " + this);
        try {

            mRetriever.release();
            // Zero means the texture was never created.
            if (mOesTextureId > 0) {
                int[] textureToDelete = new int[]{mOesTextureId};
                GLES20.glDeleteTextures(1, textureToDelete, 0);
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
        } catch (Throwable e) {
            BloxLog.ObjectLogE(this, TAG, "nativeRelease failed", e);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mFrameIndex++;
        barrierWait(1);
        BloxLog.ObjectLogD(this, TAG, "retrieveFrame onFrameAvailable frameIndex = " + mFrameIndex);
    }

    @InvokeByNative
    public Object retrieveFrame(double timeStamp) {
        try {
            long timeCoast = System.currentTimeMillis();
            if (!mInited) {
                guaranteeInitialize();
            }
            boolean ret;
            // Reset before asking for the frame, so the callback for this frame meets a usable
            // barrier.
            barrierReset();
            ret = mRetriever.retrieveFrame((long) timeStamp);
            long dtimeCoast = System.currentTimeMillis();
            if (ret) {
                // Waits only when the Retriever reports a new frame; otherwise updateTexImage
                // below keeps the image latched earlier.
                barrierWait(0);
            }
            mSurfaceTexture.updateTexImage();
            FrameInfo frameInfo = mRetriever.getFrameInfo();
            // SurfaceTexture timestamps are in nanoseconds, while NativeGLFrame takes
            // milliseconds.
            double frameTS = Util.NsToMs(mSurfaceTexture.getTimestamp());
            mNativeGLFrame.setTimeStampMs(frameTS);
            mSurfaceTexture.getTransformMatrix(mMatrix);
            long totalCoast = System.currentTimeMillis() - timeCoast;
            BloxLog.ObjectLogD(this, TAG,
                "retrieveFrame frameIndex = " + mFrameIndex + " frameTS = " + frameTS
                    + " coast = " + totalCoast
                    + " dcoast = " + (dtimeCoast - timeCoast)
                    + " path = " + mVideoPath
                    + " success = " + ret);
            mNativeGLFrame.setUVMatrix(mMatrix);
            mNativeGLFrame.setTextureId(mOesTextureId);
            // Rotations of 90 and 270 swap width and height (90/90%2 = 1, 270/90%2 = 3%2 = 1),
            // while 0 and 180 keep them.
            boolean needSwapSize = frameInfo.rotation / 90 % 2 == 1;
            mNativeGLFrame.setWidth(needSwapSize ? frameInfo.height : frameInfo.width);
            mNativeGLFrame.setHeight(needSwapSize ? frameInfo.width : frameInfo.height);
            mFirstFrame = false;
            return mNativeGLFrame;
        } catch (Throwable e) {
            BloxLog.ObjectLogE(this, TAG, "retrieveFrame error", e);
            // After an error, the previous frame is returned again if a texture was ever set, so
            // the caller still has an image.
            if (mNativeGLFrame.getTextureId() != 0) {
                return mNativeGLFrame;
            }
        }
        return null;
    }
}
