/*
 * Runs a legacy android.hardware.Camera preview and feeds its NV21 frames to native code.
 * startCamera checks permission, then posts the whole open sequence to a dedicated handler thread:
 * it opens the device, picks a preview size, adjusts the horizontal field of view and reports
 * either opened or an error code through the native callbacks. Each preview frame goes to
 * onFrameDataNative with a timestamp in seconds, through one callback buffer that is queued again
 * after every frame. stopCamera and lockAE post to the same thread, so they run after any pending
 * open. The focus methods share mParameters and the continuousFocusEnabled flag with that open
 * sequence.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Camera1Interface extends CameraInterface implements Camera.PreviewCallback {

  // camera textures
  private SurfaceTexture mTexture;

  // camera image buffer
  private byte[] mImageBuffer = null;

  private Camera mCameraDevice;
  private Camera.Parameters mParameters;

  /**
   * Holds the arrival times of at most the last 30 frames, in seconds; its oldest entry becomes
   * firstFrameTime.
   */
  private ArrayList<Double> mFrameTimes = new ArrayList<Double>();
  
  /**
   * Created by the first startCamera and kept for later starts; opening, stopping and exposure
   * locking all run on this thread's looper, so they execute in the order they were posted.
   */
  private Handler mCameraHandler = null;

  private HandlerThread mHandlerThread = null;

  private class SizeAreaComparator implements Comparator<Camera.Size> {
	  @Override
	  public int compare(Camera.Size lhs, Camera.Size rhs) {
	      // Areas are multiplied as long so large sizes cannot overflow int, and signum reduces
	      // the difference to -1, 0 or 1.
	      return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
	  }
  }

  // Largest size that is a multiple of 640x480, within the height limit and close to the aspect ratio
  private Camera.Size pickPreviewSize(List<Camera.Size> sizes, int maxHeight, float aspect_ratio) {
      float preferedRadios = aspect_ratio;
      List<Camera.Size> useableSize = new ArrayList<>();
      for (Camera.Size s : sizes) {
          // A size qualifies only if both sides are exact multiples of 640x480, its height is at
          // least 480 and at most maxHeight.
          if (s.height % 480 == 0 && s.width % 640 == 0 && s.height <= maxHeight && s.height >= 480) {
              // Compares height²·aspect with width·height: for 1280x960 at aspect 4/3, cur is
              // 960·960·1.333 ≈ 1228800 and right is 1228800, so dif is 0 and the size is kept; a
              // tolerance of under 10 area units accepts only near-exact ratios.
              int cur = (int)(s.height * s.height * preferedRadios);
              int right = s.width * s.height;
              int dif = Math.abs(cur - right);
              if (dif < 10) {
                  useableSize.add(s);
              }
          }
      }
      if (useableSize.size() < 1) {
          return null;
      }

      // Among qualifying sizes, the one with the largest pixel area wins; null tells the caller to
      // fall back to 640x480.
      return Collections.max(useableSize, new SizeAreaComparator());
  }

  /**
   * A single SurfaceTexture is created per instance and reused as the preview target by every
   * start.
   */
  Camera1Interface() {
    super();
    tag = Camera1Interface.class.getSimpleName();
    if (mTexture == null) {
      mTexture = new SurfaceTexture(10);
    }
    cameraState = CameraInterface.CAMERA_NOT_OPEND;
  }

  @Override
  protected void initCamera() {
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (mCameraDevice == null) {
      return;
    }

    // Milliseconds scaled to seconds, e.g. 1500 ms gives 1.5.
    double arcore_t = System.currentTimeMillis() * 0.001;
    onFrameDataNative(data, arcore_t);
    // The single buffer is handed back to the camera after native code has read it, so the next
    // frame is not written while this one is in use.
    mCameraDevice.addCallbackBuffer(mImageBuffer);
    frameCount++;
    mFrameTimes.add(System.currentTimeMillis() * 0.001);
    // The list is trimmed after adding, so it stays at 30 entries: after 40 frames it holds frames
    // 11 to 40, and firstFrameTime is the time of frame 11.
    if (mFrameTimes.size()>30) {
  	  mFrameTimes.remove(0);
    }
    firstFrameTime = (double)mFrameTimes.get(0);
  }

  //***************** Exported Functions ********************************

  @Override
  public int startCamera(final Context context, final int maxHeight, final float aspectRatio, boolean isFront) {
    // A nonzero code from the base class is returned unchanged, and no camera work is posted.
    int code = super.startCamera(context, maxHeight, aspectRatio, isFront);
    if (code != 0) {
      return code;
    }
    mFrameTimes.clear();
    cameraState = CameraInterface.CAMERA_OPENING;
    // Orientation codes: 4 (270 degrees) for front, 3 (90 degrees) for back.
    sensorOrientation = isFront ? 4 : 3;
    // Permission is checked on the calling thread before any handler exists; error 2 is both sent
    // to native code and returned.
    if (!ArUtils.hasPermission(context, Manifest.permission.CAMERA)) {
      Logger2.error(tag, "PERMMISION ERR");
      cameraState = CameraInterface.CAMERA_CLOSED;
      onCameraErrorNative(2);
      return 2;
    }
    if (mCameraHandler == null) {
      mHandlerThread = new HandlerThread("CameraHandlerThread");
      mHandlerThread.start();
      mCameraHandler = new Handler(mHandlerThread.getLooper());
    }
    // startCamera returns 0 once this task is posted; whether the open succeeds is reported later,
    // only through onCameraOpenedNative or onCameraErrorNative.
    mCameraHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // When Camera.open throws, only error 1 is reported and opening stops there.
          mCameraDevice = Camera.open(lensFacing == 0 ? 1 : 0);
        } catch (Exception e) {
          Logger2.error(tag, "ERR_CAMERA_OPEN_FAIL :\n" + e.getMessage());
          cameraState = CameraInterface.CAMERA_CLOSED;
          onCameraErrorNative(1);
          return;
        }
        if (mCameraDevice == null) {
          Logger2.error(tag, "ERR_CAMERA_OPEN_FAIL null");
          cameraState = CameraInterface.CAMERA_CLOSED;
          onCameraErrorNative(4);
          return;
        }

        // Reads the device's private mHasPermission field by reflection; if the field is false,
        // error 2 is reported, but if it cannot be read at all the exception is swallowed and
        // opening continues.
        try {
          Field f = mCameraDevice.getClass().getDeclaredField("mHasPermission");
          f.setAccessible(true);
          if (!(boolean) f.get(mCameraDevice)) {
            Logger2.error(tag, "ERR_CAMERA_OPEN_FAIL:no permission");
            onCameraErrorNative(2);
            cameraState = CameraInterface.CAMERA_CLOSED;
            return;
          }
        } catch (Exception e) {
        }

        // From here on a failure releases the device and clears mCameraDevice before reporting
        // error 4, so stopCamera later finds nothing to tear down.
        try {
          mParameters = mCameraDevice.getParameters();
        } catch (Exception e) {
          Logger2.error(tag, "ERR_CAMERA_OPEN_FAIL getParameters");
          cameraState = CameraInterface.CAMERA_CLOSED;
          onCameraErrorNative(4);
          mCameraDevice.release();
          mCameraDevice = null;
          return;
        }
        if (mParameters == null) {
          {
            cameraState = CameraInterface.CAMERA_CLOSED;
            onCameraErrorNative(4);
            mCameraDevice.release();
            mCameraDevice = null;
            return;
          }
        }

        mParameters.setPreviewFormat(ImageFormat.NV21);
        imageFormat = ImageFormat.NV21;

        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        
        // Finds the largest supported size by area, which serves as the full-sensor reference for
        // the field-of-view scaling below.
        int maxArea=1;
        Camera.Size sizeMax=sizes.get(0);
        for (Camera.Size size : sizes) {
			int curArea = size.width*size.height;
			if (curArea > maxArea) {
				sizeMax = size;
				maxArea = curArea;
			}
		}
        
        Camera.Size sel_size = pickPreviewSize(sizes, maxHeight, aspectRatio);
        if (sel_size == null) {
          previewWidth = 640;
          previewHeight = 480;
        } else {
          previewWidth = sel_size.width;
          previewHeight = sel_size.height;
        }

        // setContinuousFocus runs inside this try because it may call setParameters itself; its
        // RuntimeException is then handled like a failed setParameters.
        try {
          mParameters.setPreviewSize(previewWidth, previewHeight);

          setContinuousFocus();

          mParameters.setRecordingHint(true);

          mCameraDevice.setParameters(mParameters);
        } catch (RuntimeException e) {
          Logger2.error(tag, "ERR_CAMERA_OPEN_FAIL setParameters:" + e.getMessage());
          cameraState = CameraInterface.CAMERA_CLOSED;
          onCameraErrorNative(4);
          mCameraDevice.release();
          mCameraDevice = null;
          return;
        }

        // Parameters are read back, so the buffer size and the reported dimensions use the values
        // the device accepted, not the ones requested.
        mParameters = mCameraDevice.getParameters();
        previewWidth = mParameters.getPreviewSize().width;
        previewHeight = mParameters.getPreviewSize().height;

        fovX = mParameters.getHorizontalViewAngle();
        float fov_y = mParameters.getVerticalViewAngle();

        // Scale the horizontal field of view when the preview is cropped relative to the largest sensor size
        double scrWidth = (double) previewWidth;
        double scrHeight = (double) previewHeight;
        double srcWidth = (double) sizeMax.width;
        double srcHeight = (double) sizeMax.height;
        double r = Math.toRadians(fovX / 2.0f);
        double r_y = Math.toRadians(fov_y / 2.0f);
        // When the preview is narrower than the largest size, the half-angle tangent is scaled by
        // the aspect ratio: preview 640x480 (1.333) against 1920x1080 (1.778) with fovX 60° gives
        // tan 30° · 0.75 ≈ 0.433, atan ≈ 23.4°, so fovX becomes about 46.8°. In the other cases
        // fovX keeps the device value.
        if (scrWidth / scrHeight < srcWidth / srcHeight) {
          double tan_y = Math.tan(r) * (scrWidth / scrHeight) / (srcWidth / srcHeight);
          fovX = (float) Math.toDegrees(Math.atan(tan_y)) * 2;
        } else if (scrWidth / scrHeight > srcWidth / srcHeight) {
          float t_x = (float) Math.toDegrees(Math.atan(Math.tan(r_y) * (srcWidth / srcHeight) / (scrWidth / scrHeight)));
        }

        cameraState = CameraInterface.CAMERA_OPENNED;
        // Native code learns the dimensions and FOV before the buffer is allocated and the preview
        // starts.
        onCameraOpenedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());

        // NV21 uses 12 bits per pixel, so 1280x960 needs 1280·960·3/2 = 1843200 bytes.
        mImageBuffer = new byte[previewWidth * previewHeight * 3 / 2];
        mCameraDevice.addCallbackBuffer(mImageBuffer);

        try {
          mCameraDevice.setPreviewTexture(mTexture);
        } catch (IOException e) {
          Logger2.warn(tag, "--camera setPreviewTexture failed");
        }

        // A failure here reports error 1 after onCameraOpenedNative has already been sent.
        try {
          mCameraDevice.setPreviewCallbackWithBuffer(Camera1Interface.this);
          mCameraDevice.startPreview();
        } catch (Exception e) {
          Logger2.warn(tag, "--camera startPreview failed:" + e.getLocalizedMessage());
          onCameraErrorNative(1);
        }
      }
    });
    
    return 0;
  }

  @Override
  public int stopCamera() {

    // The base class is called first, and the method returns 1 whether or not teardown was posted.
    super.stopCamera();

    if (mCameraHandler == null) {
      return 1;
    }
    
    // Teardown runs on the camera thread, so a pending open finishes first; if no device was
    // opened nothing happens and onCameraDisconnectedNative is not called.
    mCameraHandler.post(new Runnable() {
        @Override
        public void run() {
                    if (mCameraDevice == null) {
                            return;
                    }
                    try {
                            // Preview is stopped and callbacks and the texture are detached before
                            // release; an IOException from setPreviewTexture is only printed, and
                            // release still follows.
                            mCameraDevice.stopPreview();
                            mCameraDevice.setPreviewCallback(null);
                            mCameraDevice.addCallbackBuffer(null);
                            mCameraDevice.setPreviewTexture(null);
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
                    mCameraDevice.release();
                    mCameraDevice = null;
                    cameraState = CameraInterface.CAMERA_CLOSED;
                    onCameraDisconnectedNative();
            }
        });
    
    
    return 1;
  }
  
  @Override
  public void setContinuousFocus() {
      if (mCameraDevice == null) {
        return;
      }
      if (mParameters == null) {
        mParameters = mCameraDevice.getParameters();
      }
      // The flag makes this a one-way switch: it is set even when continuous video focus is
      // unsupported, so later calls return early until setManualFocus clears it.
      if (continuousFocusEnabled) {
        return;
      }
      List<String> modes = mParameters.getSupportedFocusModes();
      if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        mCameraDevice.setParameters(mParameters);
      }
      continuousFocusEnabled = true;
    }

  @Override
  public void setManualFocus(float depthInMeters) {
      if (mCameraDevice == null) {
        return;
      }
      if (mParameters == null) {
        mParameters = mCameraDevice.getParameters();
      }
      // Acts only while the flag is set, so it pairs with setContinuousFocus; the flag is cleared
      // only after a focus mode was actually applied.
      if (!continuousFocusEnabled) {
        return;
      }

      List<String> modes = mParameters.getSupportedFocusModes();
      // Tries "manual", then fixed, then macro; nothing is done when none of them is supported.
      if (modes.contains("manual")) {
        mParameters.setFocusMode("manual");
      } else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
      } else if (modes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
      } else {
        return;
      }

      mCameraDevice.setParameters(mParameters);
      continuousFocusEnabled = false;
    }

  @Override
  public float getCameraAperture() {
    // This camera path reports 0 for aperture, ISO and exposure duration.
    return 0;
  }

  @Override
  public float getISO() {
    return 0;
  }

  @Override
  public float getExposureDuration() {
    return 0;
  }

  @Override
  public void lockAE() {
    // Before the first startCamera there is no handler, so the call is logged and dropped.
    if (mCameraHandler == null) {
      Logger2.debug(tag, "-ar- lockAE() Failed : Camera Handler is null");
      return;
    }
    mCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                    boolean flag = false;
                    // Reads the lock from the cached mParameters; if reading throws, the lock is
                    // treated as off and setting it is still attempted.
                    try {
                       flag = mParameters.getAutoExposureLock();
                    } catch (Exception e) {
                       Logger2.debug(tag, "-ar- lockAE() Failed : getAutoExposureLock() error ");
                       flag = false;
                    }
                    
                    if (flag) {
                        return;
                    }

                    try {
                      mParameters.setAutoExposureLock(true);
                      mCameraDevice.setParameters(mParameters);
                      // Reloads the cache so later reads of mParameters include the new lock.
                      mParameters = mCameraDevice.getParameters();
                    } catch (Exception e) {
                      e.printStackTrace();
                      Logger2.debug(tag, "-ar- lockAE() Failed");
                    }        
            }
    });
  }

  

}
