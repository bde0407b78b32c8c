// Stand-in for the mPaaS multimedia SDK's image upload request: a file path or raw bytes, options and callback.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption;

public class APImageUpRequest {
    public String path;
    public byte[] fileData;
    public int width;
    public int height;
    public APImageUploadOption option;
    public APImageUploadCallback callback;
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
