/*
 * Exercises the Camera1 and Camera2 frame feeds under Robolectric shadows. Each test starts a
 * feed, idles the loopers, and checks what the feed's receiver saw: open state, size, format,
 * orientation and frames. It then stops the feed and checks the release. Class-wide shadows supply
 * view angles, filled YUV planes for reader images, and an empty abortCaptures on the capture
 * session; one test adds a shadow that makes Camera.open throw. The idle helper pumps every looper
 * twice, so that work one looper posts to another also runs.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import com.netease.insightar.ar.CameraFrameReceiver;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR SDK's camera frame feeds. The first commit gives them no Java caller (the native engine
 * creates them), so each is driven directly: open, preview frames reach the engine, stop releases the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraFeedTest.ViewAngles.class, CameraFeedTest.YuvPlanes.class, CameraFeedTest.Session.class})
public class CameraFeedTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void camera1FeedsNv21FramesToTheEngineAndReleasesOnStop() {
        Camera1Interface feed = new Camera1Interface();
        // startCamera returns 0 at once. The open itself is queued on the feed's camera handler
        // thread, which idle() then runs.
        assertEquals(0, feed.startCamera(app, 720, 4f / 3, true));
        idle();
        Camera camera = ReflectionHelpers.getField(feed, "mCameraDevice");
        CameraFrameReceiver engine = feed.receiver;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(engine.opened);
        assertEquals(640, engine.width);
        assertEquals(480, engine.height);
        assertEquals(ImageFormat.NV21, engine.format);
        assertEquals(4, engine.orientation);

        // An NV21 frame is width*height*3/2 bytes: 640*480*3/2 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 9);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, engine.frameCount);
        // The receiver's latest frame must hold exactly the bytes handed to the preview callback,
        // all 9s.
        assertArrayEquals(frame, engine.getLatestFrame().buffer.array());
        // Counts the buffers the feed has handed to the camera through addCallbackBuffer; two are
        // expected after one frame.
        assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());

        feed.stopCamera();
        // Stopping also goes through the loopers, so idle() runs before the release and the closed
        // receiver are checked.
        idle();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(engine.opened);
    }

    @Test
    public void camera1StoppedBeforeItsQueuedOpenRunsIsReleasedOnceOpened() {
        Camera1Interface feed = new Camera1Interface();
        feed.startCamera(app, 720, 4f / 3, true);
        // The first start and stop run to completion, so the feed's camera handler exists to be
        // read below.
        idle();
        feed.stopCamera();
        idle();
        // The next session is stopped while its open still waits on the camera thread.
        ShadowLooper cameraThread = shadowOf(((Handler) ReflectionHelpers.getField(feed, "mCameraHandler")).getLooper());
        // Pausing the camera thread's looper holds the queued open until after stopCamera, so the
        // stop overtakes the open.
        cameraThread.pause();
        feed.startCamera(app, 720, 4f / 3, true);
        feed.stopCamera();
        cameraThread.unPause();
        idle();
        // Once the held open finally runs, the feed must be left with no device and a closed
        // receiver, so a camera opened late is not kept.
        assertNull(ReflectionHelpers.getField(feed, "mCameraDevice"));
        assertFalse(feed.receiver.opened);
    }

    @Test
    @Config(shadows = CameraFeedTest.InUse.class)
    public void camera1ReportsOnlyTheOpenErrorWhenTheCameraIsInUse() {
        Camera1Interface feed = new Camera1Interface();
        // startCamera still returns 0 because the open fails later on the camera thread. The
        // failure reaches the receiver as error code 1, and the state is left at CAMERA_CLOSED.
        assertEquals(0, feed.startCamera(app, 720, 4f / 3, true));
        idle();
        assertEquals(1, feed.receiver.errorCode);
        assertEquals(CameraInterface.CAMERA_CLOSED, feed.cameraState);
    }

    @Test
    public void camera2PicksA16by9SizeWhenFewFourThirdsFitAndFeedsYuvFramesUntilStopped() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics chars = Shadow.extract(back);
        chars.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        chars.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        chars.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        chars.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Registers four YUV_420_888 output sizes, two 16:9 (1920x1080, 1280x720) and two 4:3
        // (640x480, 320x240), for the feed to choose from.
        for (Size s : new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)}) {
            sizes.addOutputSize(ImageFormat.YUV_420_888, s);
        }
        chars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        Camera2Controller feed = new Camera2Controller();
        CameraFrameReceiver engine = feed.receiver;
        // Asks for 1080 at 4:3. The chosen size reaches the receiver only after idle() runs the
        // open.
        assertEquals(0, feed.startCamera(app, 1080, 4f / 3, false));
        idle();
        // Only 640x480 is 4:3, so the 16:9 sizes up to 720 join and the largest wins.
        assertTrue(engine.opened);
        assertEquals(1280, engine.width);
        assertEquals(720, engine.height);
        assertEquals(3, engine.orientation);
        assertEquals(CameraInterface.CAMERA_OPENNED, feed.cameraState);

        // Locking and posting a canvas on the reader's surface makes the shadow reader queue one
        // image, whose planes come from the YuvPlanes shadow.
        Surface surface = ((ImageReader) ReflectionHelpers.getField(feed, "imageReader")).getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        idle();
        assertEquals(1, engine.frameCount);
        ByteBuffer frame = engine.getLatestFrame().buffer;
        // The frame holds 1280*720*2 = 1843200 bytes. The 921600 luma bytes of 7 come first, so
        // index 1280*720 is the first chroma byte, 8.
        assertEquals(1280 * 720 * 2, frame.capacity());
        assertEquals(7, frame.get(0));
        assertEquals(8, frame.get(1280 * 720));

        feed.stopCamera();
        idle();
        assertFalse(engine.opened);
        assertEquals(CameraInterface.CAMERA_CLOSED, feed.cameraState);
        // Stopping clears the feed's image reader field as well as closing the receiver.
        assertNull(ReflectionHelpers.getField(feed, "imageReader"));
    }

    // Two passes over every looper: tasks that a later looper's work posts to a looper already
    // idled in the first pass still run.
    private static void idle() {
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Camera.open fails as it does while another app holds the camera. */
    @Implements(Camera.class)
    public static class InUse extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The camera's view angles, which Camera1 reads for the field of view. */
    @Implements(Camera.Parameters.class)
    public static class ViewAngles extends ShadowCamera.ShadowParameters {
        @Implementation
        protected float getHorizontalViewAngle() {
            // Fixed angles of 60 by 45 degrees give the feed definite values to read.
            return 60f;
        }

        @Implementation
        protected float getVerticalViewAngle() {
            return 45f;
        }
    }

    /** YUV planes for the reader's images: luma 7, chroma 8, chroma interleaved (pixel stride 2). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class YuvPlanes extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // For 1280x720, size is 921600. The luma plane holds that many 7s at pixel stride 1.
            // Each chroma plane holds size/2 - 1 = 460799 bytes of 8 at pixel stride 2, the length
            // of interleaved chroma planes.
            int size = getWidth() * getHeight();
            return new Image.Plane[]{plane(size, 1, 7), plane(size / 2 - 1, 2, 8), plane(size / 2 - 1, 2, 8)};
        }

        private static Image.Plane plane(int length, final int pixelStride, int value) {
            byte[] bytes = new byte[length];
            Arrays.fill(bytes, (byte) value);
            final ByteBuffer buffer = ByteBuffer.wrap(bytes);
            return new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
    }

    /** The capture session as the shadow builds it has no abort machinery; aborting has nothing in flight. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected void abortCaptures() {
        }
    }
}
