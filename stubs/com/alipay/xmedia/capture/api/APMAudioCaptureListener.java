// Stand-in for the xmedia capture SDK's APMAudioCaptureListener: receives captured audio.
package com.alipay.xmedia.capture.api;

public interface APMAudioCaptureListener {
    void onAudioFrameAvailable(AudioFrame audioFrame);

    void onError(int code, int extra, String msg);
}
