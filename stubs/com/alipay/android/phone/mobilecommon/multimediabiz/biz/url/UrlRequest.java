// Stand-in for the mPaaS multimedia SDK's UrlRequest: the kind of download url asked for and the
// business it is for.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.url;

public class UrlRequest {
    public final int type;
    public String bizId;

    public UrlRequest(int type) {
        this.type = type;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    @Override
    public String toString() {
        return "UrlRequest{type=" + type + ", bizId=" + bizId + "}";
    }
}
