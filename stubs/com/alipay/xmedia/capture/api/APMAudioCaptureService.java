// Stand-in for the xmedia capture SDK's APMAudioCaptureService: microphone capture.
package com.alipay.xmedia.capture.api;

public interface APMAudioCaptureService {
    void start(APMAudioConfig config, APMAudioCaptureListener listener);

    void stop();

    void release();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
