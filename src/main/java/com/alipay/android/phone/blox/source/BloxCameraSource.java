/*
 * Wraps a device camera as a graph source node. It opens the camera through CameraCapture and
 * feeds the preview into a SurfaceTexture bound to an OES texture. It publishes up to five
 * outputs: GL frames, NV21 buffer frames (raw and object-wrapped), lifecycle events, and decoded
 * still pictures. Camera callbacks and frame-available callbacks arrive on other threads, so
 * nearly all work that touches mFunctorContext or the capture object is wrapped in a Runnable via
 * addQueueTask and only runs inside onExecute. onInitialize must run first: it decides which
 * outputs are live and creates the handler thread that startCamera hands to the SurfaceTexture.
 */
package com.alipay.android.phone.blox.source;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.data.wrapper.BloxCameraEvent;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.android.phone.blox.util.Util;
import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.FocusArea;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewFrameData;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;
import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCapture;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCaptureListener;
import com.alipay.xmedia.capture.biz.video.capture.CameraCapture;
import com.alipay.xmedia.common.biz.utils.Exif;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxCameraSource extends BloxBaseFunctor implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Values accepted by the "position" option; onSetOption maps 1 to facing 0 and 2 to facing 1,
     * and ignores any other number.
     */
    private static final int AVCaptureDevicePositionBack = 1;
    private static final int AVCaptureDevicePositionFront = 2;

    private static final String TAG = "BloxCameraSource";
    /**
     * Output and event port names; onInitialize checks each port's entry count to decide which
     * kinds of output are produced at all.
     */
    private static final String TAG_VIDEO = "VIDEO";
    private static final String TAG_BUFFER = "BUFFER";
    private static final String TAG_BUFFER_WRAP = "BUFFER_WRAP";
    private static final String TAG_EVENT = "EVENT";
    private static final String TAG_IMAGE = "IMAGE";
    private APMCameraCapture mCameraCapture;

    private CameraParam mCameraParam;

    /**
     * Generated on the GL thread the first time startCamera runs; stays 0 until then, and is
     * deleted on the GL thread in onUninitialize.
     */
    private int mTextureId = 0;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Taken from the camera info in onPreviewBegin; every non-zero value makes the emitted frames
     * mirrored in Y.
     */
    private int mFacing = 0;
    /**
     * Default until onPreviewBegin reports the real display orientation; copied onto every buffer
     * and GL frame.
     */
    private int mDisplayOrientation = 90;

    /**
     * Defaults used by obtainDefaultCameraParam and by doFocus until onPreviewBegin overwrites
     * them with the negotiated preview size.
     */
    private int mPreviewWidth = 1280;
    private int mPreviewHeight = 720;
    /**
     * Read only when obtainDefaultCameraParam builds parameters, which happens only while
     * mCameraParam is still null.
     */
    private int mPosition = 0;

    /**
     * One array refilled by getTransformMatrix for each OES frame and then handed to that frame.
     */
    private float[] mUVMatrix = new float[16];

    /**
     * All output flags are fixed in onInitialize; callbacks check them to skip building outputs
     * nobody is connected to.
     */
    private boolean mObjectOut = false;
    private boolean mBufferOut = false;
    private boolean mVideoOut = false;
    private boolean mEventOut = false;
    private boolean mImageOut = false;
    private boolean mNeedTransformMatrix = false;

    private boolean mCameraStarted = false;
    private boolean mReleased = false;
    private boolean mFirstOES = false;
    private boolean mFirstData = false;

    /**
     * A single frame object reused for every preview buffer; each onPreviewFrameData overwrites
     * its data, size and timestamp before queuing the publish task.
     */
    private NativeImageFrame mBufferOutFrame = new NativeImageFrame();

    private Handler mHandler;

    /**
     * True once the last queued buffer publish has run; a new preview buffer arriving while it is
     * false is logged and dropped, leaving the shared frame untouched.
     */
    private AtomicBoolean mBufferSend = new AtomicBoolean(true);

    private long mBufferFrameIndex = 0;
    /**
     * Identity until an input on the "FRAME_TRANSFORM" port supplies a 16-element matrix; doFocus
     * uses it to map tap points into camera space.
     */
    private float[] mOpenGLUVMatrix = new float[16];
    private float[] mScreenToOpenGLMatrix = new float[16];
    private long mCameraOpenTime = 0;
    private boolean mOESMatrixPrinted = false;
    private boolean mBufferMatrixPrinted = false;
    /**
     * Created by stopCamera whenever a capture object is released and counted down by
     * onCameraRelease; startCamera waits on it so a new camera does not open before the old one
     * reports release.
     */
    private CountDownLatch mCameraReleaseLatch;
    /**
     * SurfaceTexture timestamp in nanoseconds; converted to milliseconds before it is stamped on a
     * GL frame.
     */
    private long mSurfaceTimeStamp;

    public BloxCameraSource() {
        // The temp matrix maps (x, y) to (x, 1 - y), and that mapping is its own inverse, so
        // mScreenToOpenGLMatrix also flips y; e.g. a tap at y = 0.25 becomes 0.75.
        Matrix.setIdentityM(mOpenGLUVMatrix, 0);
        float[] tempMat = new float[16];
        Matrix.setIdentityM(tempMat, 0);
        Matrix.translateM(tempMat, 0, 0.0f,1.0f,0.0f);
        Matrix.scaleM(tempMat, 0, 1.0f, -1.0f, 1.0f);
        Matrix.invertM(mScreenToOpenGLMatrix, 0, tempMat, 0);
    }

    /**
     * Passed to takePicture; it only logs the shutter moment.
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            BloxLog.LogD(TAG, "onShutter");
        }
    };


    /**
     * Receives camera, preview, frame and picture callbacks on the capture's threads; output work
     * is handed to addQueueTask so it runs during onExecute instead.
     */
    private APMCameraCaptureListener mAPMCameraCaptureListener = new APMCameraCaptureListener() {

        @Override
        public void onCameraError(int code, String msg, CameraResult cameraResult) {
            // Error code -7 alone also stops the camera, and the stop is queued so that it runs on
            // the execute path like other capture calls.
            if (code == -7) {
                addQueueTask(new Runnable() {
                    @Override
                    public void run() {
                        stopCamera();
                    }
                });
            }

            notifyEvent(new BloxCameraEvent("CameraError", code, msg));
            BloxLog.LogD(TAG, "onCameraError \uff0c code = " + code + " msg = " + msg);
        }

        @Override
        public void onCameraOpen(CameraResult cameraResult) {
            notifyEvent(new BloxCameraEvent("CameraOpen", 0, cameraResult));
            BloxLog.LogD(TAG, "onCameraOpen");
        }

        @Override
        public void onCameraRelease() {
            BloxLog.LogD(TAG, "onCameraRelease");
            // Null when no stopCamera has released a capture since the last start, so there is
            // nothing to count down.
            if (mCameraReleaseLatch != null) {
                BloxLog.LogD(TAG, "coutDownLatch");
                mCameraReleaseLatch.countDown();
            }
        }

        @Override
        public void onPreviewBegin(PreviewResult previewResult) {
            // These values feed later GL frames, buffer frames and focus area sizing, so they must
            // be adopted before frames start arriving.
            mPreviewWidth = previewResult.previewSize.width;
            mPreviewHeight = previewResult.previewSize.height;
            mDisplayOrientation = previewResult.displayOrientation;
            mFacing = previewResult.curCameraInfo.facing;
            notifyEvent(new BloxCameraEvent("PreviewBegin", 0, previewResult));
            BloxLog.LogD(TAG, "onPreviewBegin w = " + mPreviewWidth + " h = " + mPreviewHeight + " displayOrientation = " + previewResult.displayOrientation + " orientation = " + previewResult.curCameraInfo.orientation + " facing = " + mFacing);
        }

        @Override
        public void onPreviewEnd() {
            BloxLog.LogD(TAG, "onPreviewEnd");
        }

        @Override
        public void onPreviewError(int code, String msg) {
            notifyEvent(new BloxCameraEvent("PreviewError", code, msg));
            BloxLog.LogE(TAG, "onPreviewError code = " + code + " msg = " + msg);
        }

        @Override
        public void onPreviewFrameData(PreviewFrameData previewFrameData) {
            if (!mFirstData) {
                mFirstData = true;
                BloxLog.LogD(TAG, "first onPreviewFrameData");
            }
            // Counts every preview callback, including those skipped below, so the index in drop
            // warnings is the absolute frame count.
            mBufferFrameIndex++;
            // Neither buffer port is connected, so the YUV data is not copied into the shared
            // frame.
            if (!mObjectOut && !mBufferOut) {
                return;
            }

            if (previewFrameData.mYUVData == null || previewFrameData.mYUVData.length <= 0) {
                BloxLog.LogW(TAG, "empty PreviewData");
                return;
            }

            if (!mBufferSend.get()) {
                BloxLog.LogW(TAG, "DropBufferFrame, index = " + mBufferFrameIndex);
                return;
            }
            // The shared frame is filled here on the callback thread and read later by the queued
            // task, which publishes whatever it holds when it runs.
            mBufferOutFrame.setOrientation(mDisplayOrientation);
            mBufferOutFrame.setFrameData(previewFrameData.mYUVData, previewFrameData.mPreviewSize.width, previewFrameData.mPreviewSize.height, NativeImageFrame.Format.YUV_NV21);
            mBufferOutFrame.setMirrorY(mFacing != 0);
            mBufferOutFrame.setTimeStampMs(System.currentTimeMillis());
            if (!mBufferMatrixPrinted) {
                BloxLog.LogD(TAG, " Buffer_Matrix = " + Arrays.toString(mBufferOutFrame.getUVMatrix()));
                mBufferMatrixPrinted = true;
            }

            // Cleared before queuing; the queued task sets it back when it runs, so a false value
            // at the next callback means the previous buffer was never published.
            mBufferSend.set(false);

            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mObjectOut) {
                            mFunctorContext.setOutputObject(TAG_BUFFER_WRAP, mBufferOutFrame);
                        }
                        if (mBufferOut) {
                            mFunctorContext.setOuputBufferFrame(TAG_BUFFER, mBufferOutFrame);
                        }
                    } finally {
                        mBufferSend.set(true);
                    }
                }
            });
        }

        @Override
        public void onTakenPicture(PictureResult pictureResult) {
            BloxLog.LogD(TAG, "onTakenPicture");
            try {
                notifyEvent(new BloxCameraEvent("TakenPicture", 0, pictureResult));
                notifyImageOut(pictureResult);
            } catch (Throwable e) {
                BloxLog.LogE(TAG, "onTakenPicture exception", e);
            }
        }
    };

    /**
     * Maps a normalized point in [0, 1] to the camera's area space [-1000, 1000] and builds a
     * square of side focusAreaSize * coefficient around it. Each edge is clamped separately, so
     * near a border the square shrinks instead of shifting. For example, x = 0.5, y = 0.25 and
     * size 200 give centre (0, -500) and the rectangle (-100, -600, 100, -400); x = 1.0 gives left
     * 900 and right 1000.
     */
    private Rect calculateTapArea(float x, float y, float coefficient, float focusAreaSize) {
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        int left = (int) ((x * 2000) - 1000);
        int top = (int) ((y * 2000) - 1000);

        int halfSize = areaSize / 2;
        // The clamped values are already integers, so the RectF and rounding leave them unchanged.
        RectF rectF = new RectF(clamp(left - halfSize, -1000, 1000), clamp(top - halfSize, -1000, 1000),
                clamp(left + halfSize, -1000, 1000), clamp(top + halfSize, -1000, 1000));
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Inclusive bounds: values equal to min or max are returned unchanged.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Treats point.x and point.y as normalized view coordinates and point.width as a fraction of
     * the shorter preview side. With a 1280x720 preview and width 0.1, the area size is 72, which
     * calculateTapArea then uses directly as area-space units. Does nothing when no capture
     * exists.
     */
    private void doFocus(BloxRect point) {
        if (mCameraCapture == null) {
            BloxLog.LogE(TAG, "doFocus ignored");
            return;
        }
        try {
            float viewX = point.x;
            float viewY = point.y;
            float focusSize = point.width * Math.min(mPreviewWidth, mPreviewHeight);


            float[] uvMatrix = new float[16];
            // The product applies the y flip first and then the received UV transform; with the
            // identity transform, a tap at (0.5, 0.25) becomes (0.5, 0.75).
            Matrix.multiplyMM(uvMatrix, 0, mOpenGLUVMatrix, 0, mScreenToOpenGLMatrix, 0);

            float[] resultVector = new float[4];
            float[] srcVector = new float[]{viewX, viewY, 0, 1};
            Matrix.multiplyMV(resultVector, 0, uvMatrix, 0, srcVector, 0);

            BloxLog.LogD(TAG, "uvMatrix =  " + Arrays.toString(mOpenGLUVMatrix) + " screenToOpenGLMatrix = " + Arrays.toString(mScreenToOpenGLMatrix));
            BloxLog.LogD(TAG, "srcVector =  " + Arrays.toString(srcVector) + " resultVector = " + Arrays.toString(resultVector) + " areaSize = " + focusSize);

            Rect focusRect = calculateTapArea(resultVector[0], resultVector[1], 1.0f, focusSize);
            BloxLog.LogD(TAG, "focusRect =  " + focusRect.toString());

            // Metering uses exactly the same rectangle as focus.
            Rect meteringRect = calculateTapArea(resultVector[0], resultVector[1], 1.0f, focusSize);

            List<Camera.Area> focusAreas = new ArrayList<>(1);
            List<Camera.Area> meteringAreas = new ArrayList<>(1);

            // Weight 1000 is the largest weight Camera.Area accepts; each list holds one area, so
            // the weight only matters against the camera's own defaults.
            Camera.Area area = new Camera.Area(focusRect, 1000);

            focusAreas.add(area);
            area = new Camera.Area(meteringRect, 1000);
            meteringAreas.add(area);

            FocusArea focusArea = FocusArea.create(focusAreas, meteringAreas);

            mCameraCapture.tapFocus(focusArea);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "doFocus error", e);
        }
    }

    /**
     * Latches the newest preview image into the texture on the GL thread; without a video output
     * onFrameAvailable never does this, and takePicture calls it first in that case.
     */
    private void forceUpdateSurfaceTextureOnBloxThread() {
        try {
            BloxLog.LogD(TAG, "forceUpdateSurfaceTextureOnBloxThread");
            mFunctorContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mSurfaceTexture.updateTexImage();
                }
            });
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "forceUpdateSurfaceTextureOnBloxThread exception", e);
        }

    }

    /**
     * Does nothing when no event port is connected; otherwise the event object is queued and set
     * on the port during onExecute.
     */
    private void notifyEvent(final BloxCameraEvent bloxCameraEvent) {
        if (!mEventOut) {
             return;
        }
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                mFunctorContext.setOutputObject(TAG_EVENT, bloxCameraEvent);
            }
        });
    }

    /**
     * Skips snapshot results, empty data and graphs without an image port. The JPEG bytes are
     * decoded to a bitmap on the callback thread, and only publishing the frame is queued.
     */
    private void notifyImageOut(PictureResult pictureResult) {
        if (!mImageOut || pictureResult == null ||
                pictureResult.mPictureData == null || pictureResult.isSnapshot) {
            BloxLog.LogD(TAG, "notifyImageOut ignored");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureResult.mPictureData, 0, pictureResult.mPictureData.length);
        int bitmapOritation = Exif.getOrientation(pictureResult.mPictureData);


        int oritation;
        // Any camera other than the back one produces a Y-mirrored frame.
        final boolean needMirrorY = pictureResult.facing != Camera.CameraInfo.CAMERA_FACING_BACK;

        // When the frame is mirrored and the EXIF rotation is 90 or 270, it is turned 180 further,
        // so 90 becomes 270 and 270 becomes 90; 0 and 180 are kept as they are.
        if (!needMirrorY || bitmapOritation % 180 == 0) {
            oritation = bitmapOritation;
        } else {
            oritation = (bitmapOritation + 180) % 360;
        }
        final NativeImageFrame imageFrame = new NativeImageFrame(bitmap);
        imageFrame.setOrientation(oritation);
        imageFrame.setMirrorY(needMirrorY);
        imageFrame.setTimeStampMs(System.currentTimeMillis());
        BloxLog.LogD(TAG, "notifyImageOut getImageFrame oritation = " + oritation + " bitmapOrientation = " + bitmapOritation + " mirrorY = " + needMirrorY);

        addQueueTask(new Runnable() {
            @Override
            public void run() {
                BloxLog.LogD(TAG, "notifyImageOut sendImageFrame");
                mFunctorContext.setOuputBufferFrame(TAG_IMAGE, imageFrame);
            }
        });
    }


    /**
     * Uses the current preview size for both preview and picture (1280x720 unless a preview has
     * already begun), continuous-video focus, and mPosition as the facing.
     */
    private CameraParam obtainDefaultCameraParam() {

        CameraParam.Builder builder = CameraParam.newIns();
        Size previewSize = new Size(mPreviewWidth, mPreviewHeight);
        builder.previewSize(previewSize);
        builder.pictureSize(previewSize);
        builder.focusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        builder.facing(mPosition);

        return builder.build();
    }

    /**
     * Runs as a queued task from onExecute, with the value of the "start" option as its argument.
     * The open time is recorded before the early return, so the first-frame latency is measured
     * from the latest start request.
     */
    private void startCamera(Object object) {
        BloxLog.LogD(TAG, "startCamera start");
        mCameraOpenTime = System.currentTimeMillis();
        if (mCameraStarted) {
            BloxLog.LogW(TAG, "startCamera , already started");
            return;
        }
        // A CameraParam set through "config" takes precedence; once built, the default parameters
        // are kept for later starts.
        mCameraParam = mCameraParam == null ? obtainDefaultCameraParam() : mCameraParam;

        if (mSurfaceTexture == null) {
            final int[] textures = new int[1];
            mFunctorContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // mTextureId is read right after runOnGLThread returns, so this path relies on
                    // the generation having run by then.
                    GLES20.glGenTextures(1, textures, 0);
                }
            });
            mTextureId = textures[0];
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Frame-available callbacks are delivered on the handler thread that onInitialize
            // created, which is why onInitialize must come before the first start.
            mSurfaceTexture.setOnFrameAvailableListener(BloxCameraSource.this, mHandler);
        }


        if (mCameraStarted || mCameraCapture != null) {
            stopCamera();
        }

        // give a previous camera up to one second to report its release
        if (mCameraReleaseLatch != null) {
            try {
                BloxLog.LogD(TAG, "waitLatch");
                // The result of the timed wait is ignored: after one second the new camera is
                // opened even if the release was never reported. The execute thread is blocked
                // while waiting.
                mCameraReleaseLatch.await(1000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                BloxLog.LogE(TAG, "releaseLatch exception", e);
            }
        }

        // An Activity passed as the start value becomes the capture's context; any other value
        // falls back to the application context.
        boolean activityOpertor = object instanceof Activity;

        Context context = activityOpertor ? (Activity)object : GlobalContext.getApplication();
        BloxLog.LogD(TAG, "startCamera context = " + context + " isActivity = " + activityOpertor);
        mCameraCapture = new CameraCapture(context);

        // The same SurfaceTexture is attached to the parameters on every start, and the single
        // listener is registered for all four callback kinds.
        mCameraParam.setSurfaceTexture(mSurfaceTexture);
        mCameraCapture.setCameraListener(mAPMCameraCaptureListener);
        mCameraCapture.setPreviewFrameListener(mAPMCameraCaptureListener);
        mCameraCapture.setPreviewListener(mAPMCameraCaptureListener);
        mCameraCapture.setPictureResultListener(mAPMCameraCaptureListener);

        mCameraCapture.openCamera(mCameraParam);
        mCameraCapture.startPreview();
        mCameraStarted = true;
        // Cleared once a camera has opened, so the next start only waits if a stopCamera in
        // between released a capture and created a new latch.
        mCameraReleaseLatch = null;
        BloxLog.LogD(TAG, "startCamera end");
    }

    /**
     * The warning does not return early: any remaining capture is still stopped and released, and
     * mCameraStarted ends false either way.
     */
    private void stopCamera() {
        BloxLog.LogD(TAG, "stopCamera");
        if (!mCameraStarted) {
            BloxLog.LogW(TAG, "stopCamera , already stoped");

        }
        if (mCameraCapture != null) {
            mCameraCapture.stopPreview();
            BloxLog.LogD(TAG, "newLatch");
            // A fresh latch is made for each release; onCameraRelease counts it down and the next
            // startCamera waits on it.
            mCameraReleaseLatch = new CountDownLatch(1);
            mCameraCapture.release();
            mCameraCapture = null;
        }
        mCameraStarted = false;
    }

    /**
     * When the transform port is connected and has input, this call only consumes one matrix and
     * runs no queued tasks; otherwise it drains the task queue and returns false only if the queue
     * was empty. A matrix whose length is not 16 is ignored, and an accepted array is stored by
     * reference.
     */
    @Override
    public boolean onExecute(FunctorContext context) {
        if (mNeedTransformMatrix && context.hasInputObject("FRAME_TRANSFORM", 0)) {
            Object object = context.popInputObject("FRAME_TRANSFORM", 0);
            if (object instanceof float[]) {
                float[] uvMat = (float[]) object;
                mOpenGLUVMatrix = uvMat.length == 16 ? uvMat : mOpenGLUVMatrix;
                BloxLog.LogD(TAG, "receive TransformUVMatrix = " + Arrays.toString(uvMat));
            }
        } else {
            if (isQueueEmpty()) {
                return false;
            }
            excuteQueueTask();
        }
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!mFirstOES) {
            mFirstOES = true;
            long currentTime = System.currentTimeMillis();
            long costTime = currentTime - mCameraOpenTime;
            notifyEvent(new BloxCameraEvent("FirstFrameAvailable", 0, costTime));
            BloxLog.LogD(TAG, "first onFrameAvailable");
        }
        // After onUninitialize, or with no video port, frames are not latched or published here.
        if (!mVideoOut || mReleased) {
            return;
        }

        addQueueTask(new Runnable() {
            @Override
            public void run() {
                mFunctorContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceTexture.updateTexImage();
                    }
                });
                // The timestamp and transform are read after updateTexImage because they describe
                // the image it latched.
                mSurfaceTimeStamp = mSurfaceTexture.getTimestamp();
                mSurfaceTexture.getTransformMatrix(mUVMatrix);

                NativeGLFrame nativeGLFrame = new NativeGLFrame();
                nativeGLFrame.setTextureId(mTextureId);
                nativeGLFrame.setUVMatrix(mUVMatrix);

                if (!mOESMatrixPrinted) {
                    BloxLog.LogD(TAG, " OES_Matrix = " + Arrays.toString(mUVMatrix));
                    mOESMatrixPrinted = true;
                }

                nativeGLFrame.setTimeStampMs(Util.NsToMs(mSurfaceTimeStamp));
                nativeGLFrame.setWidth(mPreviewWidth);
                nativeGLFrame.setHeight(mPreviewHeight);

                nativeGLFrame.setMirrorY(mFacing != 0);
                nativeGLFrame.setOrientation(mDisplayOrientation);
                mFunctorContext.setOuputOESGLFrame(TAG_VIDEO, nativeGLFrame);
            }
        });
    }

    /**
     * Output flags come from the port entry counts. The handler thread created here receives the
     * SurfaceTexture callbacks and is quit in onUninitialize.
     */
    @Override
    public boolean onInitialize(FunctorContext context) {
        mObjectOut = context.outputEntryNum(TAG_BUFFER_WRAP) > 0;
        mBufferOut = context.outputEntryNum(TAG_BUFFER) > 0;
        mVideoOut = context.outputEntryNum(TAG_VIDEO) > 0;
        mEventOut = context.outputEntryNum(TAG_EVENT) > 0;
        mImageOut = context.outputEntryNum(TAG_IMAGE) > 0;

        mNeedTransformMatrix = context.inputEntryNum("FRAME_TRANSFORM")> 0;

        BloxLog.LogD(TAG, "onInitialize videoOut = " + mVideoOut + " bufferOut = " + mBufferOut +
                " objectOut = " + mObjectOut);

        mReleased = false;
        HandlerThread mSurfaceTextureThread = new HandlerThread("CameraSourceThread");
        mSurfaceTextureThread.start();
        mHandler = new Handler(mSurfaceTextureThread.getLooper());
        return true;
    }

    @Override
    public void onSetOption(String key, final Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        if ("config".equals(key) && value instanceof CameraParam) {
            mCameraParam = (CameraParam) value;
        } else if ("position".equals(key) && value instanceof Number) {
            int temp = ((Number) value).intValue();
            if (temp == AVCaptureDevicePositionBack) {
                mPosition = 0;
            } else if (temp == AVCaptureDevicePositionFront) {
                mPosition = 1;
            }
        }
        if ("start".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    startCamera(value);
                }
            });
        } else if ("stop".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    stopCamera();
                }
            });
        } else if ("switch".equals(key) && mCameraCapture != null) {
            BloxLog.LogD(TAG, "switchCamera");
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "switchCamera start");
                    mCameraCapture.switchCamera();
                }
            });

        } else if ("toggle".equals(key) && mCameraCapture != null) {
            BloxLog.LogD(TAG, "toggleFlash");
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "toggleFlash start");
                    mCameraCapture.toggleFlash();
                }
            });

        } else if ("focus".equals(key) && mCameraCapture != null && value instanceof BloxRect) {
            // doFocus
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "focus start");
                    doFocus((BloxRect) value);
                }
            });
        } else if ("zoom".equals(key) && mCameraCapture != null) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing through toString accepts either a number or a numeric string; a
                        // parse failure is logged and the zoom is left unchanged.
                        float zoomValue = Float.parseFloat(value.toString());
                        BloxLog.LogD(TAG, "zoom start, zoomValue = " + zoomValue );
                        mCameraCapture.setZoom(zoomValue);
                    } catch (Throwable e) {
                        BloxLog.LogE(TAG, "can't parse to float", e);
                    }
                }
            });

        } else if ("permission".equals(key) && value instanceof Map && mCameraCapture != null) {
            // Forwarded immediately rather than queued, and only if the map holds an Integer
            // requestCode, a String[] of permissions and an int[] of grant results.
            Map<Object, Object> permissionParams = (Map<Object, Object>) value;
            Object requestCodeObj = permissionParams.get("requestCode");
            Object permissionsObj = permissionParams.get("permissions");
            Object grantResultsObj = permissionParams.get("grantResults");
            if (requestCodeObj instanceof Integer &&
                    permissionsObj instanceof String[] && grantResultsObj instanceof int[]) {
                Integer requestCode = (Integer) requestCodeObj;
                String[] permissions = (String[]) permissionsObj;
                int[] grantResults = (int[]) grantResultsObj;
                mCameraCapture.onRequestPermissionsResult((int) requestCode, permissions, grantResults);
            } else {
                BloxLog.LogE(TAG, "permission optionSet failed, value invalid");
            }

        } else if ("takePicture".equals(key) && mCameraCapture != null) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "takePicture start");
                    // Without a video output the texture is never updated per frame, so it is
                    // updated here before the picture is taken.
                    if (!mVideoOut){
                        forceUpdateSurfaceTextureOnBloxThread();
                    }
                    mCameraCapture.takePicture(mShutterCallback);
                }
            });
        } else if ("setFlashMode".equals(key) && mCameraCapture != null && value instanceof String) {
            final String flashMode = (String) value;
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "setFlashMode start");
                    mCameraCapture.setFlashMode(flashMode);
                }
            });
        } else if ("setFocusMode".equals(key) && mCameraCapture != null && value instanceof String) {
            final String focusMode = (String) value;
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    BloxLog.LogD(TAG, "setFocusMode start");
                    mCameraCapture.setFocusMode(focusMode);
                }
            });
        }
    }

    @Override
    public boolean onUninitialize(FunctorContext context) {
        mReleased = true;
        BloxLog.LogD(TAG, "onUninitialize");
        stopCamera();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
        }
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int [] textures = new int[]{mTextureId};
                GLES20.glDeleteTextures(1, textures, 0);
            }
        });

        mHandler.getLooper().quitSafely();
        return true;
    }
}
