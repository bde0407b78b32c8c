// Stand-in for the xmedia capture SDK's CameraCapture: no camera device is driven here, so
// opening reports a camera error ("camera unavailable") and release reports the release.
package com.alipay.xmedia.capture.biz.video.capture;

import android.content.Context;
import android.hardware.Camera;

import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.FocusArea;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCapture;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCaptureListener;

public class CameraCapture implements APMCameraCapture {
    public static final int ERROR_UNAVAILABLE = -1;
    private APMCameraCaptureListener mCameraListener;
    private APMCameraCaptureListener mPreviewListener;

    public CameraCapture(Context context) {
    }

    @Override
    public void setCameraListener(APMCameraCaptureListener listener) {
        mCameraListener = listener;
    }

    @Override
    public void setPreviewFrameListener(APMCameraCaptureListener listener) {
    }

    @Override
    public void setPreviewListener(APMCameraCaptureListener listener) {
        mPreviewListener = listener;
    }

    @Override
    public void setPictureResultListener(APMCameraCaptureListener listener) {
    }

    @Override
    public void openCamera(CameraParam param) {
        if (mCameraListener != null) {
            mCameraListener.onCameraError(ERROR_UNAVAILABLE, "camera unavailable", null);
        }
    }

    @Override
    public void startPreview() {
        // Preview always fails here with onPreviewError, so onPreviewBegin and preview frames
        // never arrive.
        if (mPreviewListener != null) {
            mPreviewListener.onPreviewError(ERROR_UNAVAILABLE, "camera unavailable");
        }
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void release() {
        if (mCameraListener != null) {
            mCameraListener.onCameraRelease();
        }
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void toggleFlash() {
    }

    @Override
    public void setZoom(float zoom) {
    }

    @Override
    public void tapFocus(FocusArea focusArea) {
    }

    /**
     * No picture is taken and the picture listener was dropped, so onTakenPicture is never called
     * by this stub.
     */
    @Override
    public void takePicture(Camera.ShutterCallback shutterCallback) {
    }

    @Override
    public void setFlashMode(String flashMode) {
    }

    @Override
    public void setFocusMode(String focusMode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
