// Stand-in for the H5 container's start-parameter checks of an app page.
package com.alipay.mobile.nebula.appcenter.apphandler;

import android.os.Bundle;

public class H5AppHandler {

    /** Whether the start parameters already name the page (url) and its app (appId). */
    public static boolean hasCheckParam(Bundle params) {
        return params != null && params.containsKey("url") && params.containsKey("appId");
    }
}
