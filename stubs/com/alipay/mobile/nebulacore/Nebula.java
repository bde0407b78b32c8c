// Stand-in for the H5 container core's helpers that the app calls (sessions, long press, external browser).
package com.alipay.mobile.nebulacore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

public class Nebula {

    private static volatile H5ViewProvider viewProvider;

    public static void setViewProvider(H5ViewProvider provider) {
        viewProvider = provider;
    }

    public static H5ViewProvider getViewProvider() {
        return viewProvider;
    }

    /** Opens (or finds) the session for the params and writes its id into them. */
    public static H5Session initSession(String appId, Bundle params, H5Context context) {
        if (appId != null && !params.containsKey("appId")) {
            params.putString("appId", appId);
        }
        return H5ServiceImpl.getInstance().sessionFor(params);
    }

    public static void enableLongClick(H5Page page) {
        APWebView webView = page != null ? page.getWebView() : null;
        if (webView != null) {
            webView.getView().setLongClickable(true);
        }
    }

    /** Hands the URL to the system browser. */
    public static boolean openInBrowser(H5Page page, String url, Bundle extras) {
        if (url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            H5Utils.startExtActivity(intent);
            return true;
        } catch (RuntimeException e) {
            H5Log.e("Nebula", "cannot open " + url, e);
            return false;
        }
    }
}
