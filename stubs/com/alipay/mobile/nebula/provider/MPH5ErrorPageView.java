// Stand-in for the H5 container's error-page provider of a page that failed to load.
package com.alipay.mobile.nebula.provider;

import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APWebView;

public interface MPH5ErrorPageView {

    boolean enableShowErrorPage(H5Page page, APWebView webView, String failingUrl, int errorCode, String description,
                                String originalFailingUrl, Bundle originalResponseInfo, Object errorObject);

    boolean usePopulateErrorPage(View errorView, String originalFailingUrl, int errorCode, String originalDesc,
                                 Bundle originalResponseInfo, int closeBtnVisibility);

    String populateErrorPage(View errorView, String originalFailingUrl, int errorCode, String originalDesc);

    void errorPageCallback(H5Page h5page, APWebView webView, String failingUrl, int errorCode, String originalDesc,
                           String originalFailingUrl, Bundle originalResponseInfo, Object errorObject);
}
