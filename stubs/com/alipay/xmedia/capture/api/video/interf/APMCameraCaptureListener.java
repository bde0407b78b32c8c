// Stand-in for the xmedia capture SDK's camera listener: camera, preview, frame and picture
// events.
package com.alipay.xmedia.capture.api.video.interf;

import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewFrameData;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;

public interface APMCameraCaptureListener {
    void onCameraError(int code, String msg, CameraResult cameraResult);

    void onCameraOpen(CameraResult cameraResult);

    void onCameraRelease();

    void onPreviewBegin(PreviewResult previewResult);

    void onPreviewEnd();

    void onPreviewError(int code, String msg);

    void onPreviewFrameData(PreviewFrameData previewFrameData);

    void onTakenPicture(PictureResult pictureResult);
}
