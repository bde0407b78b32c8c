// Stand-in for the xmedia capture SDK's APMCameraCapture: camera control.
package com.alipay.xmedia.capture.api.video.interf;

import android.hardware.Camera;

import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.FocusArea;

public interface APMCameraCapture {
    void setCameraListener(APMCameraCaptureListener listener);

    void setPreviewFrameListener(APMCameraCaptureListener listener);

    void setPreviewListener(APMCameraCaptureListener listener);

    void setPictureResultListener(APMCameraCaptureListener listener);

    void openCamera(CameraParam param);

    void startPreview();

    void stopPreview();

    void release();

    void switchCamera();

    void toggleFlash();

    void setZoom(float zoom);

    void tapFocus(FocusArea focusArea);

    void takePicture(Camera.ShutterCallback shutterCallback);

    void setFlashMode(String flashMode);

    void setFocusMode(String focusMode);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
