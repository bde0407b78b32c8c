/*
 * Wraps a native software encoder behind the Encoder interface. init validates the params, creates
 * the native instance and reads its MediaInfo, and can also set up a handler-driven OutputSurface
 * for surface input. Callers push raw frames with sendFrame and pull encoded packets with
 * receivePacket. The first packet pulled is always a format packet carrying a copy of mInfo. In
 * surface mode each sendFrame reads the surface back into an RGBA buffer and feeds that instead of
 * the caller's frame; release tears down the surface before the native instance.
 */
package com.alipay.xmedia.encoder.impl;

import android.opengl.GLES20;
import android.view.Surface;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.base.utils.SimpleHandler;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.encoder.EncodeParams;
import com.alipay.xmedia.encoder.Encoder;
import com.beldanex.base.dyso.DynamicSo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SWEncoder implements Encoder {

    static {
        DynamicSo.loadLibrary("");
    }

    private static final int CREATE_SURFACE  = 0;
    private static final int UPDATE_SURFACE  = 1;
    private static final int DESTROY_SURFACE = 2;

    private static final int    SURFACE_BUFFER_LIMIT = 3;
    private static final int    TIMEOUT_USEC         = 1000;
    private              String TAG;
    /**
     * -1 after any failure, 0 before init or after release, 1 while running, and 2 once output has
     * ended. sendFrame and receivePacket both refuse work at 0 or below.
     */
    private              int    mState                = 0;

    private EncodeParams     mParams          = null;
    private MediaInfo        mInfo            = null;
    private long             mNativeInstance  = 0;
    /**
     * Set by a sendFrame call with flags -1, after which frames are refused. receivePacket only
     * ends the stream when this is set and a native packet also has flags -1.
     */
    private boolean          mEOSFrameReceived;
    private boolean          mFormatFrameSent = false;
    private OutputSurface    mOutputSurface;
    private SimpleHandler    mHandler;
    private Queue<MediaBuffer> mSurfaceBuffer;

    private native long nativeInit(EncodeParams params);

    private native int nativeGetError();

    private native MediaInfo nativeGetInfo();

    private native MediaBuffer nativeReceivePacket();

    private native void nativeRelease();

    private native int nativeSendFrame(MediaBuffer frame);

    private void handleCreateSurface() {
        Logger.D(TAG, "create surface");
        mOutputSurface = new OutputSurface();
        mSurfaceBuffer = new ConcurrentLinkedQueue<>();
    }

    private void handleUpdateSurface() {
        Logger.D(TAG, "update surface");
        // Waits up to TIMEOUT_USEC for a new surface image, draws it, then reads the drawn pixels
        // back. The size comes from mInfo, so init must have filled it first.
        mOutputSurface.checkForNewImage(TIMEOUT_USEC);
        mOutputSurface.drawImage();
        // Four bytes per pixel for GL_RGBA with GL_UNSIGNED_BYTE, so a 1280x720 frame needs
        // 3,686,400 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * mInfo.width * mInfo.height);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, mInfo.width, mInfo.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                byteBuffer);
        ((Buffer) byteBuffer).rewind();
        MediaBuffer mediaBuffer = new MediaBuffer();
        // Type 1 is the value AVSync assigns to a video main track.
        mediaBuffer.type = 1;
        mediaBuffer.data = byteBuffer;
        mSurfaceBuffer.add(mediaBuffer);
    }

    private boolean setupParams(EncodeParams params) {
        if (params == null) {
            // The tag is built before validation, so even a failed init logs under a
            // class-and-type tag. Null params use type 0 for the name.
            TAG = getClass().getSimpleName() + "[" + MediaType.getSimpleName(0) + "]";
            mParams = null;
        } else {
            TAG = getClass().getSimpleName() + "[" + MediaType.getSimpleName(params.getType()) + "]";
            mParams = params.check();
        }
        return mParams != null;
    }

    private void handleDestroySurface() {
        Logger.D(TAG, "destroy surface");
        mOutputSurface.release();
        mOutputSurface = null;
        mSurfaceBuffer.clear();
        mSurfaceBuffer = null;
    }

    private void destroySurface() {
        try {
            // Destruction is sent through the handler before the handler itself is released, so
            // handleDestroySurface runs while mHandler is still live. Any exception is only
            // logged.
            mHandler.send(DESTROY_SURFACE, null, true);
            mHandler.release();
            mHandler = null;
        } catch (Throwable t) {
            Logger.E(TAG, t, "destroy surface exp:");
        }
    }

    private boolean setupSurface() {
        try {
            (mHandler = new SimpleHandler(TAG) {
                @Override
                public void handle(int msg, Object data) {
                    switch (msg) {
                        case CREATE_SURFACE:
                            handleCreateSurface();
                            break;
                        case DESTROY_SURFACE:
                            handleDestroySurface();
                            break;
                        case UPDATE_SURFACE:
                            handleUpdateSurface();
                            break;
                        default:
                            break;
                    }
                }
            }).init();
            return mHandler.send(CREATE_SURFACE, null, true);
        } catch (Throwable t) {
            Logger.E(TAG, t, "create surface exp:");
            return false;
        }
    }

    private boolean updateSurface() {
        try {
            return mHandler.send(UPDATE_SURFACE, null, true);
        } catch (Throwable t) {
            Logger.E(TAG, t, "update surface exp:");
            return false;
        }
    }

    @Override
    public boolean init(EncodeParams params) {

        if (!setupParams(params)) {
            Logger.E(TAG, "init failed, invalid params");
            mState = -1;
            return false;
        }

        if ((mNativeInstance = nativeInit(params)) == 0) {
            Logger.E(TAG, "native init error:" + nativeGetError());
            mState = -1;
            return false;
        }

        if ((mInfo = nativeGetInfo()) == null) {
            Logger.E(TAG, "native get info error:" + nativeGetError());
            mState = -1;
            return false;
        }

        // The surface is set up only after mInfo exists, because handleUpdateSurface sizes its
        // readback buffer from it.
        if (mParams.getUseSurface() && !setupSurface()) {
            mState = -1;
            return false;
        }

        mState = 1;
        return true;
    }

    @Override
    public Surface getSurface() {
        return mOutputSurface != null ? mOutputSurface.getSurface() : null;
    }

    @Override
    public MediaBuffer receivePacket() {

        if (mState <= 0) {
            Logger.E(TAG, "receive packet failed, not inited yet");
            return null;
        }

        MediaBuffer out = new MediaBuffer();
        out.type = mParams.getType();

        if (mState == 2) {
            Logger.D(TAG, "receive EOS packet");
            return out;
        }

        // the format packet is handed out once, before any encoded packet
        if (!mFormatFrameSent) {
            Logger.D(TAG, "receive format changed");
            mFormatFrameSent = true;
            // Flags 3 equals BUFFER_FLAG_CODEC_CONFIG | BUFFER_FLAG_KEY_FRAME, the combination
            // HWMuxer.writePacket accepts as a format packet without writing it. sideData carries
            // a copy of mInfo.
            out.flags = 3;
            out.sideData = MediaInfo.assign(mInfo);
            return out;
        }

        MediaBuffer mediaBuffer = nativeReceivePacket();
        // A null native packet ends output: state becomes 2, so every later call returns a fresh
        // buffer holding only the stream type.
        if (mediaBuffer == null) {
            Logger.E(TAG, "native receive packet error:" + nativeGetError());
            mState = 2;
            return null;
        }

        // A -1 flagged packet only ends the stream if the caller already sent EOS. This packet is
        // still returned, and the following call gets the bare EOS buffer.
        if (mediaBuffer.flags == -1 && mEOSFrameReceived) {
            Logger.D(TAG, "receive EOS packet");
            mState = 2;
        }

        Logger.D(TAG, "receive one packet:" + mediaBuffer);
        return mediaBuffer;
    }

    @Override
    public void release() {
        Logger.D(TAG, "release");
        // The surface goes before the native instance. mEOSFrameReceived is cleared so a later
        // init can accept frames again.
        if (mParams != null && mParams.getUseSurface()) {
            destroySurface();
        }
        if (mNativeInstance != 0) {
            nativeRelease();
        }
        mEOSFrameReceived = false;
        mFormatFrameSent = false;
        mState = 0;
    }

    @Override
    public boolean sendFrame(MediaBuffer frame) {

        if (mState <= 0) {
            Logger.E(TAG, "send frame failed, state:" + mState);
            return false;
        }

        if (frame == null) {
            Logger.E(TAG, "send invalid frame");
            return false;
        }

        if (mEOSFrameReceived) {
            Logger.D(TAG, "already send EOS frame, ignore");
            return false;
        }

        // An EOS frame is only recorded, not passed to the native encoder; receivePacket relies on
        // this flag to accept the native EOS packet.
        if (frame.flags == -1) {
            Logger.D(TAG, "send EOS frame");
            mEOSFrameReceived = true;
            return true;
        }

        if (mParams.getUseSurface()) {
            // update surface
            if (!updateSurface()) {
                Logger.E(TAG, "send frame failed, can not update form surface");
                mState = -1;
                return false;
            }

            // Each call has already drawn one readback into the queue. With three or more waiting,
            // the caller is asked to retry. Otherwise the oldest readback replaces the caller's
            // frame: an empty queue grows to size 1 and that buffer is taken straight back out.
            if (mSurfaceBuffer.size() >= SURFACE_BUFFER_LIMIT) {
                Logger.W(TAG, "send frame failed, retry");
                return false;
            }

            frame = mSurfaceBuffer.poll();
        }

        Logger.D(TAG, "send one frame:" + frame);
        if (nativeSendFrame(frame) < 0) {
            Logger.E(TAG, "native send frame error:" + nativeGetError());
            mState = -1;
            return false;
        }

        return true;
    }

    @Override
    public int state() {
        return mState;
    }

    @Override
    public Type type() {
        return Type.SOFTWARE;
    }
}
