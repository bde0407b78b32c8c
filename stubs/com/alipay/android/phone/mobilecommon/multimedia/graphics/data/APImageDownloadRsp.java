// Stand-in for the mPaaS multimedia SDK's image download response: the source it was for and
// the downloaded image's bytes.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageDownloadRsp {
    public String source;
    public byte[] imageData;
}
