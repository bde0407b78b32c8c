// Stand-in for the mPaaS multimedia SDK's Falcon image compressor (a native library): not
// available here, so it throws and callers take their own fallback.
package com.alipay.android.phone.mobilecommon.multimedia.utils;

import android.graphics.Bitmap;

public class FalconImageProxy {
    public static byte[] CompressImageBitmapDefaultNoChange(Bitmap bitmap, int flags) {
        throw new UnsupportedOperationException("Falcon compressor unavailable");
    }
}
