/*
 * Drives one Android camera2 device for an AR pipeline and feeds its frames to native code.
 * startCamera picks a camera and a preview size from the device characteristics, then opens the
 * camera on a private handler thread. The device, session and image callbacks finish setup in
 * order: image reader, native open notice, a capture request with supported processing features
 * turned off, then a repeating preview request. Each image is packed from its planes into one
 * 2*width*height byte array and passed to native code with a timestamp rebased to wall-clock
 * seconds. A one-permit semaphore is held while an open or close is in flight, so stopCamera and
 * the device callbacks pass it back and forth; failures reach native code as integer codes rather
 * than exceptions.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.stats.EventTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Holds its state across start and stop cycles: capability flags, focus state and the chosen
 * camera id stay in the fields until the next configureCamera or callback overwrites them.
 */
@TargetApi(VERSION_CODES.LOLLIPOP)
class Camera2Controller extends CameraInterface {

    /**
     * Obtained in configureCamera; startCamera uses it to open the camera and focusOnCenterArea
     * uses it to reread the characteristics.
     */
    private CameraManager cameraManager;
    /**
     * Every 600th image callback posts a garbage collection request to the background thread.
     */
    private static final int IMAGE_GC_INTERVAL = 600;
    /**
     * Handler on backgroundThread; the device, session, capture and image callbacks are all
     * delivered on it. It is null after stopBackgroundThread.
     */
    private Handler backgroundHandler;
    /**
     * Id of the camera that configureCamera matched, used for openCamera and for the focus-region
     * lookup.
     */
    private String cameraId;
    private CameraCaptureSession captureSession;

    /**
     * Single permit. startCamera takes it before openCamera and the device callbacks give it back;
     * stopCamera takes it before closing the device and onClosed gives it back. Each release is
     * guarded by availablePermits() < 1, so the count stays at most one when several callbacks
     * fire for the same open.
     */
    private Semaphore cameraOpenLock = new Semaphore(1);
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    private CameraDevice cameraDevice;

    /**
     * Destination for every packed frame, sized 2*width*height by createImageReader. The same
     * array is handed to native code for every frame, so its contents are overwritten by the next
     * image.
     */
    private byte[] frameBuffer;
    /**
     * Staging buffer of the same length: planes are written at fixed offsets, then the buffer is
     * flipped and drained into frameBuffer. While it is null the image listener drops frames.
     */
    private ByteBuffer frameByteBuffer;

    /**
     * Armed in onOpened; fires a single error if no image has been counted 2500 ms after the
     * device opened.
     */
    private TimerTask focusTimeoutTask;

    /**
     * Lens minimum focus distance in diopters, or -1 when the characteristics do not report it.
     * cancelAutoFocus sets a manual distance only when this is above zero, because camera2 reports
     * zero for a fixed-focus lens.
     */
    private float minFocusDistance = -1.f;
    /**
     * The capability flags from here down are filled by readCameraCapabilities and checked by
     * createPreviewSession, which turns off each feature whose flag is true.
     */
    private boolean colorAberrationSupported = false;
    private boolean antibandingSupported = false;
    private boolean effectsSupported = false;
    private boolean videoStabilizationSupported = false;
    private boolean distortionCorrectionSupported = false;
    private boolean edgeModeSupported = false;
    private boolean hotPixelModeSupported = false;
    private boolean hotPixelMapSupported = false;
    private boolean opticalStabilizationSupported = false;
    private boolean testPatternSupported = false;
    private boolean shadingModeSupported = false;
    private boolean lensShadingMapSupported = false;
    private boolean faceDetectSupported = false;
    private boolean oisDataSupported = false;
    /**
     * Number of AF metering regions the camera accepts; zero makes focusOnCenterArea return
     * without doing anything.
     */
    private int maxAfRegions = 0;
    /**
     * Set once focusOnCenterArea has sent an AF trigger start, so openAutoFocus knows to send a
     * cancel before going back to continuous focus.
     */
    private boolean afTriggered = false;

    /**
     * Passed with every repeating request. It only logs sequence events and failures; frame data
     * reaches the class through the ImageReader listener instead.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request
                , CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request
                , TotalCaptureResult result) {
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                                     long timestamp, long frameNumber) {

        }

        @TargetApi(VERSION_CODES.LOLLIPOP)
        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session
                , int sequenceId) {
            Logger2.error(tag, "--CaptureSession.Capture onCaptureSequenceAborted");
        }

        @Override
        public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request,
                                        Surface target, long frameNumber) {
            Logger2.error(tag, "--CaptureSession.Capture onCaptureBufferLost");
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId,
                                               long frameNumber) {
            Logger2.info(tag, "--CaptureSession.Capture onCaptureSequenceCompleted");
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                    CaptureFailure failure) {

            Logger2.info(tag, "--CaptureSession.Capture onCaptureFailed");
        }
    };

    /**
     * Callbacks for the single-surface session requested by createPreviewSession.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {

            Logger2.info(tag, "--CaptureSession.State onConfigured");
            // The device can be closed or fail before the session finishes configuring, in which
            // case nothing is started.
            if (null == cameraDevice) {

                cameraState = CAMERA_NOT_OPEND;
                return;
            }

            // stopCamera sets CLOSING before closing the session, so a configuration that
            // completes late is ignored rather than starting a repeating request on a device being
            // shut down.
            if (cameraState != CAMERA_CLOSING && cameraState != CAMERA_CLOSED) {
                captureSession = session;
                try {

                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    // Kept in previewRequest so the aperture, exposure and ISO getters read the
                    // values of the running request.
                    previewRequest = previewRequestBuilder.build();
                    session.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);

                    // The state reaches opened only here, after frames have been requested; the
                    // timeout task from onOpened reports its error only in this state.
                    cameraState = CAMERA_OPENNED;
                    autoFocusOn = true;
                } catch (final Exception e) {

                    e.printStackTrace();
                    cameraState = CAMERA_CLOSED;

                    Logger2.error(tag, "--camera setRepeatingRequest Error:" + Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

            Logger2.error(tag, "--CaptureSession.State onConfigureFailed");

            // Detaching the listener and dropping the builder makes the focus methods, which all
            // return on a null builder, do nothing until a new session is built.
            if (cameraState != CAMERA_CLOSING && cameraState != CAMERA_CLOSED) {
                if (previewRequestBuilder != null) {
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        previewRequestBuilder.removeTarget(imageReader.getSurface());
                    }

                    previewRequestBuilder = null;
                }
            }
        }

        @TargetApi(VERSION_CODES.LOLLIPOP)
        @Override
        public void onClosed(CameraCaptureSession session) {

            Logger2.info(tag, "--CaptureSession.State onClosed");
            // Same cleanup as a failed configuration; clearing captureSession also makes the focus
            // methods and closeCaptureSession skip it afterwards.
            if (previewRequestBuilder != null) {
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                    previewRequestBuilder.removeTarget(imageReader.getSurface());
                }

                previewRequestBuilder = null;
            }
            captureSession = null;
        }
    };
    /**
     * Built in createPreviewSession, changed in place by the focus methods, and set to null when
     * the session fails to configure or closes.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest previewRequest;
    /**
     * Device callbacks. Each of them gives back the permit that startCamera or stopCamera took,
     * once its guard allows.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {

            Logger2.info(tag, "CameraDevice.State onOpened:" + device);

            cameraDevice = device;
            // A task left from an earlier open is cancelled so only one timeout is pending.
            if (focusTimeoutTask != null) {
                focusTimeoutTask.cancel();
            }

            // reports an error if no frame has arrived shortly after opening
            focusTimeoutTask = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the timer thread and reads imageCount and cameraState there; the
                    // error is raised only if the session reached opened and still no image
                    // callback was counted.
                    if (imageCount == 0 && cameraState == CAMERA_OPENNED) {

                        onCameraErrorNative(3);
                    }
                }
            };
            // Schedules a single run 2500 ms from now on a new Timer.
            new Timer().schedule(focusTimeoutTask, 2500);

            // Order matters here: the reader and frame buffers must exist before
            // createPreviewSession takes the reader's surface, and native code learns field of
            // view, size, format and orientation before the first frame can arrive.
            createImageReader();
            onCameraOpenedNative(getFOVX(), getWidth()
                    , getHeight(), getImagePixelFormat(), getCameraOrientation());
            createPreviewSession();
            // Gives back the permit startCamera took before openCamera; until then stopCamera
            // returns without closing anything.
            if (cameraOpenLock.availablePermits() < 1) {

                cameraOpenLock.release();
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {

            Logger2.error(tag, "CameraDevice.State  onDisconnected");
            // The reader is freed first so no further images are copied while the device is being
            // torn down.
            releaseImageReader();
            if (focusTimeoutTask != null) {
                focusTimeoutTask.cancel();
                focusTimeoutTask = null;
            }

            device.close();
            cameraDevice = null;
            if (cameraOpenLock.availablePermits() < 1) {

                cameraOpenLock.release();
            }

            cameraState = CAMERA_CLOSED;
            // Native code is told of the disconnect only after the device is closed and the state
            // is already closed.
            onCameraDisconnectedNative();
        }

        @Override
        public void onError(CameraDevice device, int error) {

            Logger2.error(tag, "CameraDevice.State onError:" + error);
            releaseImageReader();
            if (cameraDevice != null) {
                cameraDevice.close();
            }

            cameraDevice = null;
            // Unlike the disconnect path, an error also stops the background thread, so only a
            // later startCamera brings up a new one.
            stopBackgroundThread();
            if (cameraOpenLock.availablePermits() < 1) {

                cameraOpenLock.release();
            }

            cameraState = CAMERA_CLOSED;
            // Maps the camera2 StateCallback codes: 1 (ERROR_CAMERA_IN_USE), 2
            // (ERROR_MAX_CAMERAS_IN_USE) and 3 (ERROR_CAMERA_DISABLED) become 4; 4
            // (ERROR_CAMERA_DEVICE) and 5 (ERROR_CAMERA_SERVICE) become 1; anything else becomes
            // 5. A disabled camera is thus reported to native code as 4.
            switch (error) {
                case 1:
                case 2:
                case 3:
                    error = 4;
                    break;
                case 4:
                case 5:
                    error = 1;
                    break;
                default:
                    error = 5;
            }

            onCameraErrorNative(error);
        }

        @Override
        public void onClosed(CameraDevice device) {

            Logger2.info(tag, "CameraDevice.State onClosed");

            // Reached after cameraDevice.close() in stopCamera; the release here returns the
            // permit that stopCamera acquired.
            releaseImageReader();
            if (cameraOpenLock.availablePermits() < 1) {

                cameraOpenLock.release();
            }

            cameraDevice = null;
            cameraState = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }
    };
    /**
     * Runs on the background handler for each image the reader produces.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener =
            new ImageReader.OnImageAvailableListener() {

                // Sliding window of the latest 30 arrival times in seconds; its oldest entry is
                // published as fpsWindowStartTime.
                private ArrayList<Double> frameTimes = new ArrayList<>();

                // Packs the Y plane into bytes [0, w*h) and each chroma plane into a fixed slot
                // after it, so every branch ends at 2*w*h. For 640x480 with pixel stride 2, Y
                // takes 307200 bytes, U starts at 307200, V at 460800, and the end is 614400. The
                // branch depends on whether the Y plane carries row padding and on the format the
                // listener chose.
                private void copyImageToBuffer(final Image image, int format) {

                    Image.Plane[] planes = image.getPlanes();
                    int frameSize = image.getWidth() * image.getHeight();
                    int offset = 0;
                    // A Y buffer capacity of exactly w*h means the rows carry no padding, so each
                    // plane can be bulk-copied as a whole.
                    if (planes[0].getBuffer().capacity() == frameSize) {

                        ((Buffer) frameByteBuffer).clear();
                        if (format == ImageFormat.YUV_420_888) {

                            // Resetting the position after each put places the next plane at its
                            // fixed offset no matter how many bytes the previous plane held.
                            frameByteBuffer.put(planes[0].getBuffer());
                            offset += frameSize;
                            ((Buffer) frameByteBuffer).position(offset);
                            frameByteBuffer.put(planes[1].getBuffer());
                            // With pixel stride 2 each chroma slot is 2*frameSize/4 bytes; 640x480
                            // gives 153600.
                            offset += planes[1].getPixelStride() * frameSize / 4;
                            ((Buffer) frameByteBuffer).position(offset);
                            frameByteBuffer.put(planes[2].getBuffer());
                            offset += frameSize * planes[2].getPixelStride() / 4;
                            ((Buffer) frameByteBuffer).position(offset);
                            ((Buffer) frameByteBuffer).flip();
                            // Flip sets the limit to the final offset, 2*w*h, which equals
                            // frameBuffer's length, so get fills the array exactly.
                            frameByteBuffer.get(frameBuffer);
                        } else {

                            // Path for the value 56 that the listener assigns when the chroma
                            // pixel stride is 1; each chroma plane also gets a frameSize/2 slot.
                            frameByteBuffer.put(planes[0].getBuffer());
                            offset += frameSize;
                            ((Buffer) frameByteBuffer).position(offset);
                            frameByteBuffer.put(planes[1].getBuffer());
                            offset += frameSize / 2;
                            ((Buffer) frameByteBuffer).position(offset);
                            frameByteBuffer.put(planes[2].getBuffer());
                            offset += frameSize / 2;
                            ((Buffer) frameByteBuffer).position(offset);
                            ((Buffer) frameByteBuffer).flip();
                            frameByteBuffer.get(frameBuffer);
                        }

                        ((Buffer) frameByteBuffer).rewind();
                    } else if (format == ImageFormat.YUV_420_888) {

                        // plane rows are padded to a multiple of 512 bytes
                        ((Buffer) frameByteBuffer).clear();
                        int width = image.getWidth();
                        int height = image.getHeight();
                        // The width rounded up to the next multiple of 512: width 1440 gives 1536,
                        // width 1024 stays 1024.
                        int rowStride = 512 * (width / 512 + (width % 512 == 0 ? 0 : 1));
                        ByteBuffer byteBuffer = planes[0].getBuffer();

                        // For each row, setting the limit and then the position makes the put read
                        // exactly the first width bytes and skip the padding.
                        for (int row = 0; row < height; ++row) {

                            int start = rowStride * row;
                            ((Buffer) byteBuffer).limit(start + width);
                            ((Buffer) byteBuffer).position(start);
                            frameByteBuffer.put(byteBuffer);
                        }

                        offset += frameSize;
                        ((Buffer) frameByteBuffer).position(offset);
                        // Interleaved chroma rows are treated as width bytes wide, with height/2
                        // rows per plane.
                        int chromaWidth = image.getWidth();
                        int chromaHeight = image.getHeight() / 2;
                        int chromaStride = 512 * (chromaWidth / 512 + (chromaWidth % 512 == 0 ? 0 : 1));
                        byteBuffer = planes[1].getBuffer();

                        for (int row = 0; row < chromaHeight; ++row) {

                            int start = chromaStride * row;
                            ((Buffer) byteBuffer).limit(start + chromaWidth - 1);
                            ((Buffer) byteBuffer).position(start);
                            // Each row copies width-1 bytes and then skips one destination byte,
                            // so a row still occupies width bytes; for width 1440, 1439 bytes are
                            // copied and the position advances by 1440.
                            frameByteBuffer.put(byteBuffer);
                            ((Buffer) frameByteBuffer).position(frameByteBuffer.position() + 1);
                        }

                        // height/2 rows of width bytes make frameSize/2, so this offset lands
                        // exactly where the next plane's rows begin.
                        offset += frameSize / 2;
                        ((Buffer) frameByteBuffer).position(offset);
                        byteBuffer = planes[2].getBuffer();

                        for (int row = 0; row < chromaHeight; ++row) {

                            int start = chromaStride * row;
                            ((Buffer) byteBuffer).limit(start + chromaWidth - 1);
                            ((Buffer) byteBuffer).position(start);
                            frameByteBuffer.put(byteBuffer);
                            ((Buffer) frameByteBuffer).position(frameByteBuffer.position() + 1);
                        }

                        offset += frameSize / 2;
                        ((Buffer) frameByteBuffer).position(offset);
                        ((Buffer) frameByteBuffer).flip();
                        frameByteBuffer.get(frameBuffer);
                    } else {

                        ((Buffer) frameByteBuffer).clear();
                        // Same row-padded Y copy as the YUV_420_888 branch above.
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int rowStride = 512 * (width / 512 + (width % 512 == 0 ? 0 : 1));
                        ByteBuffer byteBuffer = planes[0].getBuffer();

                        for (int row = 0; row < height; ++row) {

                            int start = rowStride * row;
                            ((Buffer) byteBuffer).limit(start + width);
                            ((Buffer) byteBuffer).position(start);
                            frameByteBuffer.put(byteBuffer);
                        }

                        offset += frameSize;
                        ((Buffer) frameByteBuffer).position(offset);
                        // Planar chroma planes are width/2 by height/2, each with its own 512
                        // rounding: width 1440 gives chromaWidth 720 and chromaStride 1024.
                        int chromaWidth = image.getWidth() / 2;
                        int chromaHeight = image.getHeight() / 2;
                        int chromaStride = 512 * (chromaWidth / 512 + (chromaWidth % 512 == 0 ? 0 : 1));
                        byteBuffer = planes[1].getBuffer();

                        for (int row = 0; row < chromaHeight; ++row) {

                            int start = chromaStride * row;
                            ((Buffer) byteBuffer).limit(start + chromaWidth);
                            ((Buffer) byteBuffer).position(start);
                            frameByteBuffer.put(byteBuffer);
                        }

                        // A planar chroma plane writes frameSize/4 bytes, but its slot advances by
                        // frameSize/2, so the layout keeps the same 2*w*h total as the other
                        // branches.
                        offset += frameSize / 2;
                        ((Buffer) frameByteBuffer).position(offset);
                        byteBuffer = planes[2].getBuffer();

                        for (int row = 0; row < chromaHeight; ++row) {

                            int start = chromaStride * row;
                            ((Buffer) byteBuffer).limit(start + chromaWidth);
                            ((Buffer) byteBuffer).position(start);
                            frameByteBuffer.put(byteBuffer);
                        }

                        offset += frameSize / 2;
                        ((Buffer) frameByteBuffer).position(offset);
                        ((Buffer) frameByteBuffer).flip();
                        frameByteBuffer.get(frameBuffer);
                    }
                }

                @Override
                public void onImageAvailable(ImageReader reader) {

                    // Counting happens before any early return, so imageCount includes callbacks
                    // whose frames were dropped; the timeout task and the GC interval both use
                    // this count.
                    imageCount++;
                    frameTimes.add(System.currentTimeMillis() * 0.001);
                    if (frameTimes.size() > 30) {
                        frameTimes.remove(0);
                    }
                    fpsWindowStartTime = frameTimes.get(0);

                    // Both buffers are missing before the first createImageReader, and
                    // frameByteBuffer is missing after releaseImageReader; the image is then left
                    // in the reader without being acquired.
                    if (frameByteBuffer == null) return;
                    if (frameBuffer == null) return;
                    final Image image = reader.acquireNextImage();
                    if (image == null) {
                        return;
                    }

                    // The format read from the image is replaced by 56 when the chroma pixel
                    // stride is 1, which selects the planar path in copyImageToBuffer.
                    int format = image.getFormat();

                    // chroma planes are not interleaved
                    if (image.getPlanes()[1].getPixelStride() == 1) {
                        format = 56;
                    }

                    // startCamera resets imageFormat to YUV_420_888, so the first frame whose
                    // format differs sends one change notice; native code hears of the new format
                    // before receiving a frame in it.
                    if (format != imageFormat) {

                        imageFormat = format;
                        onCameraChangedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
                    }

                    copyImageToBuffer(image, format);
                    // Image timestamps are in nanoseconds and are converted to seconds here.
                    double timestamp = (double) image.getTimestamp() * 1e-9;
                    // Closed as soon as the planes are copied, so the reader's queue of at most 7
                    // images does not fill.
                    image.close();
                    // The first frame fixes the base, and later frames are sent as timestamp -
                    // firstFrameTimestamp + firstFrameSystemTime. If the first image has sensor
                    // time 100.000 s and wall time 5000.000 s, an image at 100.033 s is sent as
                    // 5000.033.
                    if (timestampBaseCount <= 0) {
                        firstFrameSystemTime = System.currentTimeMillis() * 0.001;
                        firstFrameTimestamp = timestamp;
                        timestampBaseCount++;
                    }
                    if (timestampBaseCount > 0) {
                        double timestamp0 = timestamp + firstFrameSystemTime - firstFrameTimestamp;
                        onFrameDataNative(frameBuffer, timestamp0);
                    }
                    // With an interval of 600, callbacks 600, 1200 and so on post a collection
                    // request to the background handler instead of running it inline.
                    if (imageCount % IMAGE_GC_INTERVAL == 0) {
                        // periodically request a garbage collection
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger2.debug(tag, "gc when imgCount % " + IMAGE_GC_INTERVAL + " == 0");
                                    Runtime.getRuntime().gc();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };

    Camera2Controller() {
        // Sets the inherited tag used by every log line in this class.
        tag = Camera2Controller.class.getSimpleName();
    }

    /**
     * Returns 0 once a camera matched and the preview size, FOV and capabilities are set; 4 if the
     * camera ids cannot be listed; 1 if reading characteristics fails or no camera matches. The
     * first id in list order with the wanted facing and a stream map wins.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int configureCamera(Context context, int maxHeight, float aspectRatio) {

        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        String[] availableCameras;
        try {
            availableCameras = cameraManager.getCameraIdList();
        } catch (Exception e) {

            e.printStackTrace();
            Logger2.error(tag, "camera getCameraIdList Error:" + Log.getStackTraceString(e));
            return 4;
        }

        for (String cam : availableCameras) {

            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cam);
            } catch (Exception e) {

                e.printStackTrace();
                Logger2.error(tag, "camera get Camera Characteristics Error:" + Log.getStackTraceString(e));
                return 1;
            }

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            boolean has = false;
            // lensFacing 1 accepts any camera not reported as front-facing, and any other value
            // accepts front-facing ones; a camera with no facing value matches either way.
            switch (lensFacing) {

                case 1:
                    has = facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT;
                    break;
                default:
                    has = facing == null || facing == CameraCharacteristics.LENS_FACING_FRONT;
            }

            if (has) {
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) continue;
                int orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // Sensor rotation in degrees becomes a code: 0 gives 1, 90 gives 3, 180 gives 2
                // and 270 gives 4; any other value leaves sensorOrientation as it was.
                switch (orientation) {

                    case 0:
                        sensorOrientation = 1;
                        break;
                    case 90:
                        sensorOrientation = 3;
                        break;
                    case 180:
                        sensorOrientation = 2;
                        break;
                    case 270:
                        sensorOrientation = 4;
                        break;
                    default:
                }

                Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Sizes are taken for YUV_420_888, the format the reader is created with.
                Size[] outputSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                Size previewSize = chooseOutputSize(outputSizes, maxHeight, aspectRatio);
                reportSupportedSizes(outputSizes);
                // When no listed size passes chooseOutputSize, 640x480 is used without checking it
                // against the list.
                if (previewSize == null) {
                    previewWidth = 640;
                    previewHeight = 480;
                } else {

                    previewWidth = previewSize.getWidth();
                    previewHeight = previewSize.getHeight();
                }

                double previewAspect = 1.0 * previewWidth / previewHeight;
                float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

                SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                double sensorAspect = 1.0 * physicalSize.getWidth() / physicalSize.getHeight();
                double sensorWidth = physicalSize.getWidth();
                // When the sensor is wider than the preview, only a central part of its width is
                // seen, so the width is scaled by previewAspect/sensorAspect. A 6.4x3.6 mm sensor
                // (1.778) with a 640x480 preview (1.333) gives 4.8 mm.
                if (sensorAspect - previewAspect > 0) {

                    sensorWidth = physicalSize.getWidth() * previewAspect / sensorAspect;
                }

                // Horizontal FOV is 2*atan(width/(2*focal)) in degrees, using the first listed
                // focal length; 4.8 mm at a 4.0 mm focal length gives about 61.9 degrees.
                fovX = (float) (Math.toDegrees(Math.atan(sensorWidth / (focalLengths[0] * 2.0F))) * 2.0);
                Float minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                minFocusDistance = minFocus == null ? -1.f : minFocus;
                // Any computed value above 80 degrees is replaced with 60.
                if (fovX > 80.) {
                    fovX = 60;
                }

                Logger2.info(tag, "camera params:" + previewWidth + "," + previewHeight +
                        " | " + fovX + "," + orientation + "," + imageFormat);

                // Capabilities are read for the chosen camera only, then its id is stored for
                // openCamera.
                readCameraCapabilities(characteristics);
                cameraId = cam;
                return 0;
            }
        }

        return 1;
    }

    /**
     * Sends one analytics event listing the sizes separated by spaces, such as "1280*720 640*480";
     * a null or empty array sends an empty string.
     */
    private void reportSupportedSizes(Size[] sizes) {

        String suportedSize = "";

        if (sizes != null && sizes.length > 0) {

            for (Size size : sizes) {

                suportedSize += size.getWidth() + "*" + size.getHeight() + " ";
            }
        }

        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("SupportedSize", suportedSize.trim());
        EventTracker.onEvent(null, "ar_camera_preview_supported_size", null, "相机预览尺寸", params);
    }

    /**
     * First pass keeps sizes whose height is a multiple of 480 within [480, maxHeight], whose
     * width is a multiple of 640, and whose width equals (int)(height*aspectRatio). With
     * aspectRatio 4f/3f and maxHeight 960, 640x480 and 1280x960 pass.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size chooseOutputSize(Size[] sizes, int maxHeight, float aspectRatio) {

        List<Size> targetSizes = new ArrayList<>();

        for (Size size : sizes) {

            if (size.getHeight() % 480 == 0) {

                if (size.getWidth() % 640 == 0) {

                    if (size.getHeight() > maxHeight) continue;
                    if (size.getHeight() < 480) continue;

                    int expectedWidth = (int) (size.getHeight() * aspectRatio);
                    if (size.getWidth() == expectedWidth) {
                        targetSizes.add(size);
                    }
                }
            }
        }

        // With fewer than two first-pass matches, 16:9 sizes are added as well; heights must be
        // multiples of 360 within [360, 720], so only 640x360 and 1280x720 can pass.
        if (targetSizes.size() < 2) {

            for (Size size : sizes) {

                if (size.getHeight() % 360 == 0) {

                    if (size.getWidth() % 640 == 0) {

                        if (size.getHeight() > 720) continue;
                        if (size.getHeight() < 360) continue;
                        float wideAspect = 1.7777778f;
                        int expectedWidth = (int) (size.getHeight() * wideAspect);
                        if (size.getWidth() == expectedWidth) {
                            targetSizes.add(size);
                        }
                    }
                }
            }
        }

        // The candidate with the most pixels wins, so 1280x960 (1228800) beats 640x480; an empty
        // list gives null, which configureCamera replaces with 640x480.
        if (targetSizes.size() < 1) return null;
        return Collections.max(targetSizes, new SizeComparator());
    }

    /**
     * Orders sizes by pixel count, which is all chooseOutputSize needs to pick the largest.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    private class SizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    @Override
    protected void focusOnCenterArea() {

        if (autoFocusOn) {
            if (previewRequestBuilder == null) {
                return;
            }

            if (captureSession == null) {
                return;
            }

            if (maxAfRegions == 0) {
                return;
            }

            try {
                Logger2.info(tag, "focusOnCenterArea");

                // Repeating is stopped before the builder is changed, then restarted with the
                // newly built request.
                captureSession.stopRepeating();

                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

                // The characteristics are read again on each call to get the active pixel array
                // bounds.
                Rect sensorRect = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                // The region is centred on the active array, 600 wide and 300 tall. For a
                // 4000x3000 array this gives left 1700, right 2300, top 1350 and bottom 1650.
                sensorRect.left = sensorRect.right / 2 - 300;
                sensorRect.right = sensorRect.left + 600;
                sensorRect.top = sensorRect.bottom / 2 - 150;
                sensorRect.bottom = sensorRect.top + 300;

                MeteringRectangle[] aeecRegions = new MeteringRectangle[1];
                MeteringRectangle aeRegion = new MeteringRectangle(sensorRect, MeteringRectangle.METERING_WEIGHT_MAX);

                aeecRegions[0] = aeRegion;
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, aeecRegions);
                CaptureRequest request = previewRequestBuilder.build();
                captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                // Recorded so openAutoFocus sends a trigger cancel later.
                afTriggered = true;
                autoFocusOn = false;

            } catch (final Exception e) {

                e.printStackTrace();
                Logger2.error(tag, "camera focusOnCenterArea Error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void cancelAutoFocus(float distance) {

        if (autoFocusOn && previewRequestBuilder != null && captureSession != null) {

            if (minFocusDistance > 0.f) {
                try {
                    captureSession.stopRepeating();
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 1.f / distance);
                    CaptureRequest request = previewRequestBuilder.build();
                    captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                    autoFocusOn = false;
                } catch (final Exception e) {

                    e.printStackTrace();
                    Logger2.error(tag, "camera cancleAutoFocus Error:" + Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void openAutoFocus() {

        if (!autoFocusOn) {

            if (previewRequestBuilder == null) {
                return;
            }

            if (captureSession == null) {
                return;
            }

            try {
                captureSession.stopRepeating();
                // A cancel is sent only when focusOnCenterArea left a trigger start in the
                // builder.
                if (afTriggered) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                    afTriggered = false;
                }
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                CaptureRequest request = previewRequestBuilder.build();
                captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                autoFocusOn = true;
            } catch (final Exception e) {

                e.printStackTrace();
                Logger2.error(tag, "camera openAutoFocus Error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public float getCameraAperture() {

        if (previewRequest != null) {
            try {
                return previewRequest.get(CaptureRequest.LENS_APERTURE);
            } catch (Exception e) {
                return 0.f;
            }
        }
        return -1.f;
    }

    @Override
    public float getExposureDuration() {

        // Same -1 and 0 cases as the aperture getter, with the requested exposure time scaled by
        // valueDefault.
        if (previewRequest != null) {

            float valueDefault = 1e-8f;
            try {
                return previewRequest.get(CaptureRequest.SENSOR_EXPOSURE_TIME) * valueDefault;
            } catch (Exception e) {
                return 0.f;
            }
        }
        return -1.f;
    }

    @Override
    public float getISO() {
        if (previewRequest != null) {
            try {
                return previewRequest.get(CaptureRequest.SENSOR_SENSITIVITY);
            } catch (Exception e) {
                return 0.f;
            }
        }
        return -1.f;
    }

    @Override
    public void lockAE() {
        super.lockAE();
    }

    @Override
    public int startCamera(final Context context, final int videoHeight, final float videoMaxFps, final boolean testFinalARCoreVersion) {

        super.startCamera(context, videoHeight, videoMaxFps, testFinalARCoreVersion);
        cameraState = CAMERA_OPENING;
        if (!ArUtils.hasPermission(context, Manifest.permission.CAMERA)) {

            Logger2.error(tag, "ERR_CAMERA_PERMISION");
            cameraState = CAMERA_CLOSED;
            onCameraErrorNative(2);
            return 0;
        }

        captureSession = null;
        // Reset before configuring so the reader is created as YUV_420_888 and createImageReader
        // allocates the frame buffers.
        imageFormat = ImageFormat.YUV_420_888;
        // The thread must be running before openCamera, whose callbacks are posted to
        // backgroundHandler.
        startBackgroundThread();
        int cf = configureCamera(context, videoHeight, videoMaxFps);
        if (cf != 0) {
            stopBackgroundThread();
            cameraState = CAMERA_CLOSED;
            onCameraErrorNative(4);
            return cf;
        }

        int lret = 2;
        try {
            // Waits up to 2500 ms for an earlier open or close to give the permit back; on success
            // the permit stays held until a device callback releases it.
            if (cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                cameraManager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
                lret = 0;
            } else {

                cameraState = CAMERA_CLOSED;
                lret = 3;
            }
        } catch (SecurityException e) {

            e.printStackTrace();
            Logger2.error(tag, "camera open Error1:\n" + Log.getStackTraceString(e));
            cameraState = CAMERA_CLOSED;
        } catch (CameraAccessException e) {

            e.printStackTrace();
            Logger2.error(tag, "camera open CameraAccessException:\n" + Log.getStackTraceString(e));
            cameraState = CAMERA_CLOSED;
            lret = 4;
        } catch (Exception e) {

            e.printStackTrace();
            Logger2.error(tag, "camera open Error:\n" + Log.getStackTraceString(e));
            cameraState = CAMERA_CLOSED;
            lret = 1;
        }

        // On any open failure the permit is returned and the thread stopped, so the next
        // startCamera starts from a clean lock.
        if (lret != 0) {

            if (cameraOpenLock.availablePermits() < 1) {

                cameraOpenLock.release();
            }

            onCameraErrorNative(lret);
            stopBackgroundThread();
        }
        return 0;
    }

    private void closeCaptureSession() {

        if (captureSession != null) {

            try {
                captureSession.abortCaptures();
                captureSession.stopRepeating();
                captureSession.close();
            } catch (CameraAccessException e) {

                e.printStackTrace();
                Logger2.error(tag, "camera capture destroy repeat session error:" + Log.getStackTraceString(e));
            } catch (IllegalStateException e) {

                e.printStackTrace();
                Logger2.error(tag, "camera capture destroy repeat session error:" + Log.getStackTraceString(e));
                captureSession = null;
            }
        }
    }

    @Override
    public int stopCamera() {

        super.stopCamera();
        if (cameraOpenLock.availablePermits() < 1) return 0;
        cameraState = CAMERA_CLOSING;
        Logger2.info(tag, "stopCamera mCameraDevice:" + cameraDevice);
        if (null == cameraDevice) return 0;

        Logger2.info(tag, "stopCamera stopCameraPreviewSession");
        closeCaptureSession();

        try {

            cameraOpenLock.acquire();
            cameraDevice.close();
        } catch (Exception e) {

            e.printStackTrace();
            Logger2.error(tag, "camera insight_ar_close Error." + Log.getStackTraceString(e));
            cameraOpenLock.release();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createPreviewSession() {

        if (null == cameraDevice) {

            cameraState = CAMERA_NOT_OPEND;
            return;
        }

        if (cameraState != CAMERA_CLOSING && cameraState != CAMERA_CLOSED) {

            try {
                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                if (colorAberrationSupported) {
                    previewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                            CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_OFF);
                    Logger2.info(tag, "COLOR_CORRECTION_ABERRATION_MODE_OFF");
                }
                if (antibandingSupported) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                            CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF);
                    Logger2.info(tag, "CONTROL_AE_ANTIBANDING_MODE_OFF");
                }
                if (effectsSupported) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE,
                            CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                    Logger2.info(tag, "CONTROL_EFFECT_MODE_OFF");
                }
                if (videoStabilizationSupported) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                    Logger2.info(tag, "CONTROL_VIDEO_STABILIZATION_MODE_OFF");
                }
                disableDistortionCorrection(previewRequestBuilder);
                if (edgeModeSupported) {
                    previewRequestBuilder.set(CaptureRequest.EDGE_MODE,
                            CaptureRequest.EDGE_MODE_OFF);
                    Logger2.info(tag, "EDGE_MODE_OFF");
                }
                if (hotPixelModeSupported) {
                    previewRequestBuilder.set(CaptureRequest.HOT_PIXEL_MODE,
                            CaptureRequest.HOT_PIXEL_MODE_OFF);
                    Logger2.info(tag, "HOT_PIXEL_MODE_OFF");
                }
                if (opticalStabilizationSupported) {
                    previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                    Logger2.info(tag, "LENS_OPTICAL_STABILIZATION_MODE_OFF");
                }
                if (testPatternSupported) {
                    previewRequestBuilder.set(CaptureRequest.SENSOR_TEST_PATTERN_MODE,
                            CaptureRequest.SENSOR_TEST_PATTERN_MODE_OFF);
                    Logger2.info(tag, "SENSOR_TEST_PATTERN_MODE_OFF");
                }
                if (shadingModeSupported) {
                    previewRequestBuilder.set(CaptureRequest.SHADING_MODE,
                            CaptureRequest.SHADING_MODE_OFF);
                    Logger2.info(tag, "SHADING_MODE_OFF");
                }
                if (faceDetectSupported) {
                    previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                            CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                    Logger2.info(tag, "STATISTICS_FACE_DETECT_MODE_OFF");
                }
                if (hotPixelMapSupported) {
                    previewRequestBuilder.set(CaptureRequest.STATISTICS_HOT_PIXEL_MAP_MODE, false);
                    Logger2.info(tag, "STATISTICS_HOT_PIXEL_MAP_MODE_false");
                }

                if (lensShadingMapSupported) {
                    previewRequestBuilder.set(CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE,
                            CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE_OFF);
                    Logger2.info(tag, "STATISTICS_LENS_SHADING_MAP_MODE_OFF");
                }
                disableOisDataMode(previewRequestBuilder);
            } catch (final Exception e) {

                cameraState = CAMERA_CLOSED;
                e.printStackTrace();
                Logger2.error(tag, "camera createCaptureRequest Error:" + Log.getStackTraceString(e));
                return;
            }

            // The session is created with the same single surface the request targets, so the
            // repeating request only feeds the reader.
            final List<Surface> list = Collections.singletonList(imageReader.getSurface());

            previewRequestBuilder.addTarget(imageReader.getSurface());
            try {
                cameraDevice.createCaptureSession(list, sessionStateCallback, backgroundHandler);
            } catch (final Exception e) {

                cameraState = CAMERA_CLOSED;
                e.printStackTrace();
                Logger2.error(tag, "camera createCaptureSession Error:" + Log.getStackTraceString(e));
            }
        }
    }

    private void disableDistortionCorrection(CaptureRequest.Builder builder) {

        if (!distortionCorrectionSupported) {
            return;
        }
        if (builder != null) {

            if (Build.VERSION.SDK_INT >= 28) {

                previewRequestBuilder.set(CaptureRequest.DISTORTION_CORRECTION_MODE, CaptureRequest.DISTORTION_CORRECTION_MODE_OFF);
                Logger2.info(tag, "DISTORTION_CORRECTION_MODE_OFF");
            }
        }
    }

    private void readCameraCapabilities(CameraCharacteristics characteristics) {

        if (characteristics == null) {
            return;
        }

        if (characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES) != null) {
            colorAberrationSupported = true;
        }
        if (characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES) != null) {
            antibandingSupported = true;
        }
        if (characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS) != null) {
            effectsSupported = true;
        }
        if (characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) != null) {
            videoStabilizationSupported = true;
        }

        distortionCorrectionSupported = isDistortionCorrectionSupported(characteristics);

        if (characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) != null) {
            edgeModeSupported = true;
        }
        if (characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) != null) {
            opticalStabilizationSupported = true;
        }
        if (characteristics.get(CameraCharacteristics.SENSOR_AVAILABLE_TEST_PATTERN_MODES) != null) {
            testPatternSupported = true;
        }

        shadingModeSupported = isShadingSupported(characteristics);

        if (characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) != null) {
            faceDetectSupported = true;
        }

        if (characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES) != null) {
            hotPixelMapSupported = true;
        }

        Integer maxAF = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxAF != null) {
            maxAfRegions = maxAF;
        }

        lensShadingMapSupported = isLensShadingMapSupported(characteristics);

        oisDataSupported = isOisDataModeSupported(characteristics);
    }

    private void disableOisDataMode(CaptureRequest.Builder builder) {
        // STATISTICS_OIS_DATA_MODE exists only from API 28, so it is set only there and only when
        // the camera reported OIS data modes.
        if (!oisDataSupported)
            return;
        if (builder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            previewRequestBuilder.set(CaptureRequest.STATISTICS_OIS_DATA_MODE, CaptureRequest.STATISTICS_OIS_DATA_MODE_OFF);
            Logger2.info(tag, "STATISTICS_OIS_DATA_MODE_OFF");
        }
    }

    private boolean isOisDataModeSupported(CameraCharacteristics characteristics) {
        // Below API 28 the OIS data key does not exist, so support is reported as false.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }

        int[] supportOisDataModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_OIS_DATA_MODES);
        return supportOisDataModes != null;
    }

    private boolean isLensShadingMapSupported(CameraCharacteristics characteristics) {
        // Reads SHADING_AVAILABLE_MODES, a key that exists from API 23, and treats its presence as
        // support.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }

        int[] supportLensShadingMapModes = characteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES);
        return supportLensShadingMapModes != null;
    }

    private boolean isShadingSupported(CameraCharacteristics characteristics) {
        // Reads the same SHADING_AVAILABLE_MODES key as the lens shading check, also from API 23.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }

        int[] supportShadingModes = characteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES);
        return supportShadingModes != null;
    }

    private boolean isDistortionCorrectionSupported(CameraCharacteristics characteristics) {
        // Below API 28 the distortion key does not exist, and a missing mode list counts as
        // unsupported.
        if (characteristics == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }

        int[] supportedCorrectionModes = characteristics.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES);
        if (supportedCorrectionModes == null) {
            Logger2.info(tag, "DISTORTION_CORRECTION_MODE off not support");
            return false;
        }

        return true;
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    private void createImageReader() {

        imageReader = ImageReader.newInstance(previewWidth,
                previewHeight, imageFormat, 7);
        imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);

        if (imageFormat == ImageFormat.YUV_420_888) {
            int frameBufferLen = previewWidth * previewHeight * 2;
            frameBuffer = new byte[frameBufferLen];
            frameByteBuffer = ByteBuffer.allocate(frameBufferLen);
        }
    }

    @SuppressLint("NewApi")
    private void releaseImageReader() {

        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }

        if (frameByteBuffer != null) {
            ((Buffer) frameByteBuffer).clear();
            frameByteBuffer = null;
        }
    }

    private void stopBackgroundThread() {

        if (backgroundThread != null) {
            backgroundThread.quit();
        }
        backgroundHandler = null;
        backgroundThread = null;
    }

    private void startBackgroundThread() {

        if (backgroundThread != null) stopBackgroundThread();
        backgroundThread = new HandlerThread("Camera2");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }
}
