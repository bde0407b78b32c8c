// Stand-in for the mPaaS multimedia SDK's VideoDeviceWrapper: the device config that allows hard
// decoding of live video is not here, so it is off.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.video;

public class VideoDeviceWrapper {
    public static boolean isLivePlayHardDecode() {
        return false;
    }
}
