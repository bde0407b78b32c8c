// Stand-in for the H5 container's app centre: turns a page's start parameters into the URL it loads.
package com.alipay.mobile.nebulacore.appcenter.center;

import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl;

public class H5AppCenter {

    /**
     * Puts the full URL into params "url": an empty url takes the app's entry page, and a path is taken
     * relative to the app's host; a URL with a scheme is kept.
     */
    public static void setupPage(Bundle params, boolean hasCheckParam, boolean preload) {
        if (params == null) {
            return;
        }
        String url = params.getString("url");
        String appId = params.getString("appId");
        AppInfo info = appId != null ? H5AppProviderImpl.getInstance().getAppInfo(appId) : null;
        if ((url == null || url.isEmpty()) && info != null) {
            url = info.main_url;
        }
        if (url != null && Uri.parse(url).getScheme() == null && info != null && info.vhost != null) {
            String host = info.vhost.endsWith("/") ? info.vhost.substring(0, info.vhost.length() - 1) : info.vhost;
            url = host + (url.startsWith("/") ? url : "/" + url);
        }
        if (url != null) {
            params.putString("url", url);
        }
    }
}
