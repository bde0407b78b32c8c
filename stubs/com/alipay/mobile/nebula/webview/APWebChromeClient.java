// Stand-in for the H5 container's chrome callbacks (progress, title) of an APWebView.
package com.alipay.mobile.nebula.webview;

public interface APWebChromeClient {

    void onProgressChanged(APWebView webView, int newProgress);

    void onReceivedTitle(APWebView webView, String title);
}
