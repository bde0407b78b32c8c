// Stand-in for the mPaaS multimedia tool service: turns a page's file reference into a local path.
package com.alipay.android.phone.mobilecommon.multimedia.api;

public class APMToolService {

    /** A file:// reference loses its scheme; anything else (a plain path or a cloud id) is kept as it is. */
    public String decodeToPath(String data) {
        if (data != null && data.startsWith("file://")) {
            return data.substring("file://".length());
        }
        return data;
    }
}
