// Stand-in for the H5 container's web view: an APWebView over the system WebView.
package com.alipay.mobile.nebulacore.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandler;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mobile.nebulacore.android.AndroidWebChromeClient;
import com.alipay.mobile.nebulacore.android.MPAndroidWebChromeClientProvider;

public class H5WebViewImpl implements APWebView {

    private final WebView webView;
    private APWebViewClient client;
    private APWebChromeClient chromeClient;

    @SuppressLint("SetJavaScriptEnabled")
    public H5WebViewImpl(Context context) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new Adapter());
        setWebChromeClient(null);
    }

    /** The system WebView behind this one. */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public WebSettings getSettings() {
        return webView.getSettings();
    }

    @Override
    public WebView.HitTestResult getHitTestResult() {
        return webView.getHitTestResult();
    }

    @Override
    public int getScrollY() {
        return webView.getScrollY();
    }

    @Override
    public void scrollBy(int x, int y) {
        webView.scrollBy(x, y);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public APWebViewClient getWebViewClient() {
        return client;
    }

    @Override
    public void setWebViewClient(APWebViewClient client) {
        this.client = client;
    }

    @Override
    public APWebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    /** Uses the app's chrome client provider where one is set. */
    @Override
    public void setWebChromeClient(APWebChromeClient client) {
        this.chromeClient = client;
        MPAndroidWebChromeClientProvider provider = H5Utils.getProvider(MPAndroidWebChromeClientProvider.class.getName());
        WebChromeClient chrome = provider != null ? provider.generateAndroidWebChromeClient(this, client)
            : new AndroidWebChromeClient(this, client);
        webView.setWebChromeClient(chrome);
    }

    /** Hands the system WebView's callbacks to the APWebViewClient. */
    private final class Adapter extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (client != null) {
                client.onPageStarted(H5WebViewImpl.this, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (client != null) {
                client.onPageFinished(H5WebViewImpl.this, url, 0L);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client != null && client.shouldOverrideUrlLoading(H5WebViewImpl.this, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            H5ResourceHandler handler = H5Utils.getProvider(H5ResourceHandler.class.getName());
            return handler != null ? handler.shouldInterceptRequest(request.getUrl().toString()) : null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (client != null && request.isForMainFrame()) {
                client.onReceivedError(H5WebViewImpl.this, error.getErrorCode(),
                    String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (client != null && request.isForMainFrame()) {
                client.onReceivedHttpError(H5WebViewImpl.this, response.getStatusCode(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            APSslErrorHandler apHandler = new APSslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            };
            if (client != null) {
                client.onReceivedSslError(H5WebViewImpl.this, apHandler, error);
            } else {
                handler.cancel();
            }
        }
    }
}
