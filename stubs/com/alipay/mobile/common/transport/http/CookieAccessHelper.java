// Stand-in for the mPaaS transport's cookie access: the cookies the WebView cookie store holds
// for a gateway URL.
package com.alipay.mobile.common.transport.http;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieAccessHelper {
    public static String getCookie(String url, Context context) {
        return CookieManager.getInstance().getCookie(url);
    }
}
