// Stand-in for the mPaaS multimedia SDK's image download response: the source it was for.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageDownloadRsp {
    public String source;
    public byte[] imageData;
    private APImageRetMsg retmsg;

    public APImageRetMsg getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(APImageRetMsg retmsg) {
        this.retmsg = retmsg;
    }
}
