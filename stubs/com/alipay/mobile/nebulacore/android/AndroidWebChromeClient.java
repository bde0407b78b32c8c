// Stand-in for the H5 container's system chrome client: forwards progress and title to the APWebChromeClient.
package com.alipay.mobile.nebulacore.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Only progress and title reach the APWebChromeClient in this stub; every other WebChromeClient
 * callback keeps the Android default, unlike the container's client, which forwards more of them.
 */
public class AndroidWebChromeClient extends WebChromeClient {

    private final APWebView webView;
    private final APWebChromeClient client;

    public AndroidWebChromeClient(APWebView webView, APWebChromeClient client) {
        this.webView = webView;
        this.client = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (client != null) {
            client.onReceivedTitle(webView, title);
        }
    }
}
