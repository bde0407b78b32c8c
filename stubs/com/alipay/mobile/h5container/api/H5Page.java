// Stand-in for the H5 container's page: one web page with its WebView, bridge, session and start parameters.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5Page {

    /** Asked before the page closes; false keeps the page (and its host) open. */
    interface H5PageHandler {
        boolean shouldExit();
    }

    H5Context getContext();

    Bundle getParams();

    String getUrl();

    H5PageData getPageData();

    H5Session getSession();

    H5Bridge getBridge();

    APWebView getWebView();

    View getContentView();

    H5TitleView getH5TitleBar();

    void setHandler(H5PageHandler handler);

    H5PageHandler getHandler();

    /** Sends a native event to the web page (as the bridge does). */
    void sendEvent(String eventName, JSONObject data);

    /** Closes the page unless its handler refuses; returns whether it closed. */
    boolean exitPage();

    /** The web view's page-load client, or null while the page has no web view. */
    default com.alipay.mobile.nebula.webview.APWebViewClient getAPWebViewClient() {
        return getWebView() != null ? getWebView().getWebViewClient() : null;
    }
}
