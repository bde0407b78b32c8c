// Stand-in for the mPaaS multimedia SDK's VideoUtils: maps a touch on the view to the video frame;
// the SDK's native libraries are not loaded here.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.graphics.Point;

public class VideoUtils {
    public static void loadLibrariesOnce() {
    }

    public static Point calculatePoint(int x, int y, int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        return new Point(x * videoWidth / viewWidth, y * videoHeight / viewHeight);
    }
}
