// Stand-in for the mPaaS beehive camera service: no camera here, so every capture is cancelled.
package com.alipay.mobile.beehive.capture.service;

import android.os.Bundle;

import com.alipay.mobile.framework.app.MicroApplication;

public class CaptureService {
    public void capture(MicroApplication app, CaptureListener listener, String businessId, Bundle extras) {
        if (listener != null) {
            listener.onAction(true, null);
        }
    }
}
