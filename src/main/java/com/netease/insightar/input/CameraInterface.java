package com.netease.insightar.input;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.netease.insightar.ar.CameraFrameReceiver;

/**
 * Base of the camera feeds (Camera1Interface, Camera2Controller): the state of the open camera, and the
 * calls that hand its size, frames, errors and closing to the engine.
 */
abstract class CameraInterface {

  static final int CAMERA_NOT_OPEND = 0;
  static final int CAMERA_OPENING = 1;
  static final int CAMERA_OPENNED = 2;
  static final int CAMERA_CLOSING = 3;
  static final int CAMERA_CLOSED = 4;

  protected String tag = CameraInterface.class.getSimpleName();
  protected volatile int cameraState = CAMERA_NOT_OPEND;

  // CameraCharacteristics.LENS_FACING_FRONT (0) or LENS_FACING_BACK (1)
  protected int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
  // sensor orientation for the engine: 1 = 0, 3 = 90, 2 = 180, 4 = 270 degrees
  protected int sensorOrientation;
  protected int imageFormat;
  protected int previewWidth;
  protected int previewHeight;
  protected float fovX;

  protected boolean continuousFocusEnabled;
  protected boolean autoFocusOn;

  // frame statistics of the Camera1 feed
  protected int frameCount;
  protected double firstFrameTime;
  // frame statistics of the Camera2 feed
  protected volatile int imageCount;
  protected double fpsWindowStartTime;
  // maps the Camera2 sensor time to wall-clock seconds from the first frame on
  protected int timestampBaseCount;
  protected double firstFrameSystemTime;
  protected double firstFrameTimestamp;

  /** The engine's camera input that this feed hands the camera and its frames to. */
  final CameraFrameReceiver receiver = new CameraFrameReceiver();

  protected void initCamera() {
  }

  /** Starts a new session: facing from isFront, frame statistics and focus state reset. 0 when it may go on. */
  public int startCamera(Context context, int maxHeight, float aspectRatio, boolean isFront) {
    lensFacing = isFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
    frameCount = 0;
    imageCount = 0;
    timestampBaseCount = 0;
    continuousFocusEnabled = false;
    autoFocusOn = false;
    return 0;
  }

  public int stopCamera() {
    return 0;
  }

  public void setContinuousFocus() {
  }

  public void setManualFocus(float depthInMeters) {
  }

  protected void focusOnCenterArea() {
  }

  public void cancelAutoFocus(float distance) {
  }

  public void openAutoFocus() {
  }

  /** Auto-exposure lock; a feed that supports it overrides this. */
  public void lockAE() {
  }

  public abstract float getCameraAperture();

  public abstract float getISO();

  public abstract float getExposureDuration();

  public float getFOVX() {
    return fovX;
  }

  public int getWidth() {
    return previewWidth;
  }

  public int getHeight() {
    return previewHeight;
  }

  public int getImagePixelFormat() {
    return imageFormat;
  }

  public int getCameraOrientation() {
    return sensorOrientation;
  }

  //***************** To the engine ********************************

  protected void onCameraOpenedNative(float fovX, int width, int height, int format, int orientation) {
    receiver.onCameraOpened(fovX, width, height, format, orientation);
  }

  protected void onCameraChangedNative(float fovX, int width, int height, int format, int orientation) {
    receiver.onCameraOpened(fovX, width, height, format, orientation);
  }

  protected void onFrameDataNative(byte[] data, double timestamp) {
    receiver.onFrame(data, timestamp);
  }

  protected void onCameraErrorNative(int code) {
    receiver.onCameraError(code);
  }

  protected void onCameraDisconnectedNative() {
    receiver.onCameraDisconnected();
  }
}
