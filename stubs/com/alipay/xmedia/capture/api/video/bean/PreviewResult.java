// Stand-in for the xmedia capture SDK's PreviewResult: the started preview's size, display
// orientation and camera info.
package com.alipay.xmedia.capture.api.video.bean;

import android.hardware.Camera;

public class PreviewResult {
    public Size previewSize;
    public int displayOrientation;
    public Camera.CameraInfo curCameraInfo;
}
