// Stand-in for the mPaaS beehive capture callback: cancelled, or the taken media.
package com.alipay.mobile.beehive.capture.service;

import com.alipay.mobile.beehive.capture.modle.MediaInfo;

public interface CaptureListener {
    void onAction(boolean isCancel, MediaInfo mediaInfo);
}
