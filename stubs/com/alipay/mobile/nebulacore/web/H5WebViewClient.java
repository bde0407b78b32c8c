// Stand-in for the H5 container's page-load handling: page events to plugins, the app's error and SSL providers;
// a failed load takes the page's loading view away.
package com.alipay.mobile.nebulacore.web;

import android.net.http.SslError;
import android.os.Bundle;

import com.alipay.mobile.nebula.provider.H5HttpErrorRouterProvider;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

public class H5WebViewClient implements APWebViewClient {

    private final H5PageImpl page;

    public H5WebViewClient(H5PageImpl page) {
        this.page = page;
    }

    @Override
    public void onPageStarted(APWebView webView, String url) {
        page.onPageStarted(url);
    }

    @Override
    public void onPageFinished(APWebView webView, String url, long pageSize) {
        page.onPageFinished(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(APWebView webView, String url) {
        return false;
    }

    @Override
    public void onReceivedError(APWebView webView, int errorCode, String description, String failingUrl) {
        page.hideLoadingView();
        MPH5ErrorPageView errorPage = H5Utils.getProvider(MPH5ErrorPageView.class.getName());
        Bundle info = new Bundle();
        info.putString("original_desc", description);
        if (errorPage != null && errorPage.enableShowErrorPage(page, webView, failingUrl, errorCode, description,
            failingUrl, info, null)) {
            errorPage.errorPageCallback(page, webView, failingUrl, errorCode, description, failingUrl, info, null);
        }
    }

    @Override
    public void onReceivedHttpError(APWebView webView, int statusCode, String url) {
        H5HttpErrorRouterProvider router = H5Utils.getProvider(H5HttpErrorRouterProvider.class.getName());
        if (router != null) {
            router.enableRoute(webView, page, statusCode, url);
        }
    }

    /** Without the app's handler a certificate error stops the load. */
    @Override
    public void onReceivedSslError(APWebView webView, APSslErrorHandler handler, SslError error) {
        H5ReceivedSslErrorHandler sslHandler = H5Utils.getProvider(H5ReceivedSslErrorHandler.class.getName());
        if (sslHandler != null) {
            sslHandler.onReceivedSslError(webView, handler, error);
        } else {
            handler.cancel();
        }
    }
}
