// Stand-in for the H5 container's page-load callbacks of an APWebView.
package com.alipay.mobile.nebula.webview;

public interface APWebViewClient {

    void onPageStarted(APWebView webView, String url);

    void onPageFinished(APWebView webView, String url, long pageSize);

    boolean shouldOverrideUrlLoading(APWebView webView, String url);

    void onReceivedError(APWebView webView, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(APWebView webView, int statusCode, String url);

    void onReceivedSslError(APWebView webView, APSslErrorHandler handler, android.net.http.SslError error);

    /** The requests the page made, kept by the client for reuse; null where none are kept (as here). */
    default java.util.Map<String, Object> getRequestMap() {
        return null;
    }
}
