// Stand-in for the xmedia capture SDK's AudioCaptureService: no microphone is driven here, so
// start reports the capture unavailable through onError and stop/release only drop the listener.
package com.alipay.xmedia.capture.biz.audio;

import android.util.Log;

import com.alipay.xmedia.capture.api.APMAudioCaptureListener;
import com.alipay.xmedia.capture.api.APMAudioCaptureService;
import com.alipay.xmedia.capture.api.APMAudioConfig;

public enum AudioCaptureService implements APMAudioCaptureService {
    INS;

    public static final int ERROR_UNAVAILABLE = -1;

    private APMAudioCaptureListener mListener;

    @Override
    public synchronized void start(APMAudioConfig config, APMAudioCaptureListener listener) {
        mListener = listener;
        Log.w("AudioCaptureService", "audio capture unavailable");
        if (listener != null) {
            listener.onError(ERROR_UNAVAILABLE, 0, "audio capture unavailable");
        }
    }

    @Override
    public synchronized void stop() {
        mListener = null;
    }

    @Override
    public synchronized void release() {
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
