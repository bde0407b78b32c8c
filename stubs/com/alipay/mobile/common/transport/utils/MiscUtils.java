// Stand-in for the mPaaS transport's URL helpers: the top domain (last two host labels) of a URL.
package com.alipay.mobile.common.transport.utils;

import android.net.Uri;

public class MiscUtils {
    public static String getTopDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        String[] labels = host.split("\\.");
        return labels.length <= 2 ? host : labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
