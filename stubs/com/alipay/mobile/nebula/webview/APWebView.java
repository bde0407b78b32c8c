// Stand-in for the H5 container's web view abstraction; the stand-in backs it with the system WebView.
package com.alipay.mobile.nebula.webview;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

public interface APWebView {

    View getView();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    String getUrl();

    WebSettings getSettings();

    WebView.HitTestResult getHitTestResult();

    int getScrollY();

    void scrollBy(int x, int y);

    boolean canGoBack();

    void goBack();

    void reload();

    void stopLoading();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    void destroy();

    APWebViewClient getWebViewClient();

    void setWebViewClient(APWebViewClient client);

    APWebChromeClient getWebChromeClient();

    void setWebChromeClient(APWebChromeClient client);
}
