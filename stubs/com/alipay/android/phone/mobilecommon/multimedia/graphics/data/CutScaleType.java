// Stand-in for the mPaaS multimedia SDK's scale types for a loaded image.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public enum CutScaleType {
    NONE, KEEP_RATIO, AUTO_CUT_EXACTLY, SMART_CROP
}
