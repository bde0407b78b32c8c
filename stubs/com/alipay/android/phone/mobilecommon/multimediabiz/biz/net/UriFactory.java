// Stand-in for the mPaaS multimedia SDK's UriFactory: the media cloud that turns a file id into a
// download url is not here, so no url is built.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.net;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.url.UrlRequest;

public class UriFactory {
    public static String buildGetUrl(String fileId, UrlRequest request) {
        throw new IllegalStateException("media cloud unavailable: no url for " + fileId);
    }
}
